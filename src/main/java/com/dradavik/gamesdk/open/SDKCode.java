/*
 * Integer result codes passed to SDK callbacks, grouped by tens. 0 to 2 are generic success,
 * failure and cancel; 10 and 11 are exit and continue; 20 and 21 are notice dialog cancel and
 * confirm; 30 and 31 are QUESTION_SHOW and QUESTION_HIDE; 40 to 42 are bind failure and success.
 */
package com.dradavik.gamesdk.open;

/**
 * 返回码
 */
public final class SDKCode {

    /**
     * 操作成功
     */
    public static final int SUCCESS = 0;

    /**
     * 操作失败
     */
    public static final int FAILURE = 1;

    /**
     * 取消
     */
    public static final int CANCLE = 2;


    /**
     * 游戏退出
     */
    public static final int EXIT_GAME = 10;

    /**
     * 继续游戏
     */
    public static final int EXIT_CANCLE = 11;

    /**
     * 通知弹框的返回码
     */
    public static final int COMM_ALERT_CANCEL = 20;
    public static final int COMM_ALERT_CONFIRM= 21;

    public static final int QUESTION_SHOW= 30;
    public static final int QUESTION_HIDE= 31;

    public static final int BIND_FAILURE= 40;
    /**
     * google 绑定返回的code
     */
    public static final int BIND_GOOGLE_SUCCESS= 41;

    /**
     * facebook 绑定返回的code
     */
    public static final int BIND_FACEBOOK_SUCCESS= 42;
}
