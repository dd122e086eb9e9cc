package com.facebook;

// Stand-in for the Facebook SDK's FacebookException: an SDK failure with its message.
public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
