package com.dradavik.gamesdk.open;

/**
 * Cancelling and failing both arrive through onPayFailed, and only the message tells them apart.
 */
public interface SDKPayListener {

    /**
     * 支付取消，支付失败
     * @param message  失败信息
     */
    void onPayFailed(String message);

    /**
     * 支付成功
     */
    void onPayFinish();


}
