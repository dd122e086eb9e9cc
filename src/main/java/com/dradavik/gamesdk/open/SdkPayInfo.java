/*
 * Serializable bundle for a purchase request: server, role, goods name and SKU, currency type and
 * amount, an order identifier and an extra parameter. String fields default to empty, except
 * currencyType and currencyAmount, which start null. SDK_PAY_INFO_TAG is a constant key string for
 * an instance.
 */
package com.dradavik.gamesdk.open;

import java.io.Serializable;

/**
 * Because it is Serializable, every field must stay a serializable type. With no serialVersionUID
 * declared, changing the fields changes the computed one and breaks reading instances serialized
 * before the change.
 */
public class SdkPayInfo implements Serializable {

    public static final String SDK_PAY_INFO_TAG = "SDK_PAY_INFO_TAG";
    private String gameServer = "";    // 区服
    private String roleName = "";      // 角色名称
    private String roleId = "";        // 角色id

    private String goodsName = "";    // 商品名称
    private String skuId = "";        // 商品SKU

    private String currencyType;    // 货币类型
    /**
     * Held as a string, not a number, so no rounding or formatting is applied here.
     */
    private String currencyAmount;    // 货币金额
    private String cpOrderSn = "";     // 订单标识
    private String ext = "";           // 扩展参数

    public String getCpOrderSn() {
        return cpOrderSn;
    }

    public String getCurrencyAmount() {
        return currencyAmount;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getExt() {
        return ext;
    }

    public String getGameServer() {
        return gameServer;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setCpOrderSn(String cpOrderSn) {
        this.cpOrderSn = cpOrderSn;
    }

    public void setCurrencyAmount(String currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }
}
