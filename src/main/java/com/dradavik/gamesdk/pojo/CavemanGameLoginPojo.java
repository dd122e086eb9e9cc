/*
 * Carries the fields of a login result: user id and name, access token, game user token, user
 * flag, expiry and registration type. Each field has a getter and setter named after its
 * snake_case field.
 */
package com.dradavik.gamesdk.pojo;

public class CavemanGameLoginPojo {
    /**
     * The two possible user_flag values; nothing in this class checks that user_flag actually
     * holds either of them.
     */
    public static final int USER_FLAG_REG = 1;
    public static final int USER_FLAG_LOGIN = 2;
    /**
     * The string fields start as empty strings, so their getters return "" rather than null unless
     * a setter is given null. The int fields default to 0 until set.
     */
    private String user_id = "";
    private String user_name = "";
    private String access_token = "";
    private String game_user_token = "";
    private int user_flag;
    private int expires_in;
    private int reg_type;

    public String getAccess_token() {
        return access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public String getGame_user_token() {
        return game_user_token;
    }

    public int getReg_type() {
        return reg_type;
    }

    public int getUser_flag() {
        return user_flag;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public void setGame_user_token(String game_user_token) {
        this.game_user_token = game_user_token;
    }

    public void setReg_type(int reg_type) {
        this.reg_type = reg_type;
    }

    public void setUser_flag(int user_flag) {
        this.user_flag = user_flag;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
