package com.google.android.gms.common.api;

// Stand-in for Google Play services' CommonStatusCodes: only the text for a status code. This
// stand-in names no codes, so every text ends with the code itself.
public class CommonStatusCodes {

    public static String getStatusCodeString(int statusCode) {
        return "unknown status code: " + statusCode;
    }
}
