/*
 * Converts strings to and from Base64 text with Android's Base64 in NO_WRAP mode, so encoded
 * output has no line breaks. The one-argument forms use UTF-8, and an empty or null charset also
 * falls back to UTF-8.
 */
package util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {

    public static String decodeBase64(String str) {
        return decodeBase64(str, "UTF-8");
    }

    public static String encodeBase64(String str) {
        return encodeBase64(str, "");
    }

    public static String decodeBase64(String str, String charset) {
        String result;
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        // Malformed Base64 makes decode throw IllegalArgumentException, which is not caught. Only
        // an unknown charset is turned into an empty result.
        byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
        try {
            result = new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    public static String encodeBase64(String str, String charset) {
        String result;
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        try {
            // An unsupported charset name gives an empty string instead of an error. A null str
            // throws from getBytes.
            result = Base64.encodeToString(str.getBytes(charset), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
}
