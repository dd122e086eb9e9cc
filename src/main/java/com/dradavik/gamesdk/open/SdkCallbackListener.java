package com.dradavik.gamesdk.open;

/**
 * 回调函数
 */
public interface SdkCallbackListener<T> {

    /**
     * 回调函数
     * @param code 返回码
     * @param data 返回的数据
     */
    void callback(int code, T data);

}
