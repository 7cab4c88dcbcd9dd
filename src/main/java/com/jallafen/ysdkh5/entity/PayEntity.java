/*
 * Carries one payment's amount, game order id and product name to JDCore.createOrder. createOrder
 * URL-encodes the two strings and sends money as a plain number.
 */
package com.jallafen.ysdkh5.entity;

/**
 * H5 支付数据
 */
public class PayEntity {
    // 金额，单位：分
    private int money;
    // 游戏订单号
    private String orderId;
    // 商品名称
    private String productName;

    public int getMoney() {
        return money;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }
}
