/*
 * Holds an order number and an amount as strings, both starting empty, so the getters return ""
 * until set.
 */
package com.dradavik.gamesdk.pojo;

public class CavemanGameOrderResponsePojo {
    public static final String MONEY_TAG = "-1";
    private String order_sn = "";
    private String money = "";

    public String getMoney() {
        return money;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }
}
