/*
 * Holds a user ID and whether Google and Facebook accounts are bound to it, with plain getters and
 * setters. A new instance starts with an empty ID and both flags false, and toString prints all
 * three fields.
 */
package com.dradavik.gamesdk.open;

public class BindUserInfo {
	private String userID = "";        // 绑定用户ID
	private boolean isGoogleBind = false;    // 用于判断该用户是否绑定过google帐号
	private boolean isFacebookBind = false;  // 用于判断该用户是否绑定过facebook帐号

	public String getUserID() {
		return userID;
	}

	public boolean isFacebookBind() {
		return isFacebookBind;
	}

	public boolean isGoogleBind() {
		return isGoogleBind;
	}


	public void setFacebookBind(boolean facebookBind) {
		isFacebookBind = facebookBind;
	}

	public void setGoogleBind(boolean googleBind) {
		isGoogleBind = googleBind;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}


	@Override
	public String toString() {
		return "BindUserInfo{" +
				"userID='" + userID + '\'' +
				", isGoogleBind=" + isGoogleBind +
				", isFacebookBind=" + isFacebookBind +
				'}';
	}
}
