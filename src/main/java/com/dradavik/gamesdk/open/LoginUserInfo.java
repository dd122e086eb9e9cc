/*
 * Carries the result of a login: a user ID and session on success, or an error message on failure,
 * all defaulting to empty strings. getLoginUserInfo builds one from UserManager's current user ID
 * and session token, and isValid reports whether both are non-empty.
 */
package com.dradavik.gamesdk.open;

import android.text.TextUtils;

import manager.UserManager;

public class LoginUserInfo {
  private String userID = "";      // 游戏帐号对应的ID
  private String session = "";     // 登陆验证Session
  private String errorMsg = "";    // 登陆失败相关错误信息

  public LoginUserInfo() {

  }

  public LoginUserInfo(String userID, String session) {
    this.userID = userID;
    this.session = session;
  }

  /**
   * The error constructor leaves userID and session empty, so isValid on such an instance is
   * false.
   */
  public LoginUserInfo(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  public static LoginUserInfo getLoginUserInfo() {
    LoginUserInfo userInfo = new LoginUserInfo();
    userInfo.setUserID(UserManager.getInstance().getUserId());
    userInfo.setSession(UserManager.getInstance().getSessionToken());
    return userInfo;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  public String getSession() {
    return session;
  }

public String getUserID() {
    return userID;
  }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a setter passed null also makes this false;
     * errorMsg is not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(userID) && !TextUtils.isEmpty(session);
    }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  public void setSession(String session) {
    this.session = session;
  }

  public void setUserID(String userID) {
    this.userID = userID;
  }

  @Override 
  public String toString() {
    return "LoginUserInfo{" +
        "userID='" + userID + '\'' +
        ", session='" + session + '\'' +
        ", errorMsg='" + errorMsg + '\'' +
        '}';
  }
}
