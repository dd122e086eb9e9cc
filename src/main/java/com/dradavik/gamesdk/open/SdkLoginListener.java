/*
 * Receives login results as a code with a LoginUserInfo, and logout results as a code with a
 * message.
 */
package com.dradavik.gamesdk.open;

public interface SdkLoginListener {

    void onLogin(int code, LoginUserInfo userInfo);

    void onLogout(int code, String msg);
}
