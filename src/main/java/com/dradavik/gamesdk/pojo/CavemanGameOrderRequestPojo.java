/*
 * Holds an order's game order id, googleToken and package name, all starting empty, plus a request
 * counter starting at 20 that decrementAndGet lowers.
 */
package com.dradavik.gamesdk.pojo;

import java.util.concurrent.atomic.AtomicInteger;

public class CavemanGameOrderRequestPojo {
    private String gameOrder = "";
    private String googleToken = "";
    private String packageName = "";
    /**
     * AtomicInteger lets several threads decrement without losing updates; no method here resets
     * it, so after 20 calls decrementAndGet returns 0 and then keeps going negative.
     */
    private AtomicInteger requestTimes = new AtomicInteger(20);

    public int decrementAndGet() {
        return requestTimes.decrementAndGet();
    }

    public String getGameOrder() {
        return gameOrder;
    }

    public String getGoogleToken() {
        return googleToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setGameOrder(String gameOrder) {
        this.gameOrder = gameOrder;
    }

    public void setGoogleToken(String googleToken) {
        this.googleToken = googleToken;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "CavemanGameOrderRequestPojo{" +
                "gameOrder='" + gameOrder + '\'' +
                ", googleToken='" + googleToken + '\'' +
                ", packageName='" + packageName + '\'' +
                ", requestTimes=" + requestTimes.get() +
                '}';
    }
}
