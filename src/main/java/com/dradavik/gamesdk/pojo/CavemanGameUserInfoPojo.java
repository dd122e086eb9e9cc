/*
 * Holds a user's id, name, email, login_type and the is_bind_facebook and is_bind_google flags,
 * each with a plain getter and setter. The int constants name login types and the bound flag
 * value, but nothing in the class checks its fields against them.
 */
package com.dradavik.gamesdk.pojo;

public class CavemanGameUserInfoPojo {
    /**
     * 绑定标识，1表示已绑定
     */
    public static final int BIND_TAG = 1;
    //谷歌
    public static final int GOOGLE = 3;
    //邮箱
    public static final int EMAIL = 1;
    //游客
    public static final int GUEST = 2;
    //脸书
    public static final int FACEBOOK = 4;

    /**
     * The strings default to null and the ints to 0 until set, so callers must handle null from
     * the string getters.
     */
    private String user_id;
    private String user_name;
    private String email;
    private int is_bind_facebook;
    private int login_type;
    private int is_bind_google;

    public String getEmail() {
        return email;
    }

    public int getIs_bind_facebook() {
        return is_bind_facebook;
    }

    public int getIs_bind_google() {
        return is_bind_google;
    }

    public int getLogin_type() {
        return login_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIs_bind_facebook(int is_bind_facebook) {
        this.is_bind_facebook = is_bind_facebook;
    }

    public void setIs_bind_google(int is_bind_google) {
        this.is_bind_google = is_bind_google;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
