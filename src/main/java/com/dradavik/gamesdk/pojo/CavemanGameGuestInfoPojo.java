/*
 * Holds a guest account's user ID, user token and session token as plain fields; isInvalid reports
 * whether the three are all present.
 */
package com.dradavik.gamesdk.pojo;

import android.text.TextUtils;

public class CavemanGameGuestInfoPojo {
    private String userID;
    private String userToken;
    private String sessionToken;

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * True when any of the three is null or empty, since TextUtils.isEmpty treats both alike; a
     * new instance stays invalid until all three setters have been given non-empty strings.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(userID) || TextUtils.isEmpty(userToken) || TextUtils.isEmpty(sessionToken);
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String toString() {
        return "CavemanGameGuestInfoPojo{" +
                "userID='" + userID + '\'' +
                ", userToken='" + userToken + '\'' +
                ", sessionToken='" + sessionToken + '\'' +
                '}';
    }
}
