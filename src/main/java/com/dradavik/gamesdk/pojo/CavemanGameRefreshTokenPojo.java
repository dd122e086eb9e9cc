package com.dradavik.gamesdk.pojo;

/**
 * Answer to a token refresh: the new access token.
 */
public class CavemanGameRefreshTokenPojo {
    /**
     * Starts empty rather than null.
     */
    private String access_token = "";

    public String getAccess_token() {
        return access_token;
    }
}
