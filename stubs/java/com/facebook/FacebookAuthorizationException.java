package com.facebook;

// Stand-in for the Facebook SDK's FacebookAuthorizationException: a login the provider refused.
public class FacebookAuthorizationException extends FacebookException {

    private static final long serialVersionUID = 1L;

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
