package com.google.android.gms.common.api;

// Stand-in for Google Play services' ApiException: a failed call with its status code.
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    /**
     * The real constructor takes a Status, not an int.
     */
    public ApiException(int statusCode) {
        super(statusCode + ": " + CommonStatusCodes.getStatusCodeString(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
