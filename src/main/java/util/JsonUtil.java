/*
 * Wraps one shared Gson built with serializeNulls, so null fields appear as JSON nulls in toJson
 * output. It also adds an org.json conversion that returns null instead of throwing on bad input.
 */
package util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class JsonUtil {
    private static Gson gson = new GsonBuilder().serializeNulls().create();

    public static String toJson(Object object) {
        String result = null;
        try {
            result = gson.toJson(object);
        } catch (JsonSyntaxException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (gson != null) {
            // Parse errors from Gson are not caught, so malformed input throws to the caller.
            return gson.fromJson(json, classOfT);
        }
        return null;
    }

    public static JSONObject toJsonObject(String jsonStr) {
        // Null input returns null directly, and any parse failure is printed and also yields null.
        if (jsonStr == null) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
