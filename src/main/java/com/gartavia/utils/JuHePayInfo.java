/*
 * One purchase request passed to IContainer.doChannelPay. The order id is the game's own;
 * MainActivity builds it as "game" plus epoch milliseconds. Price and ids are strings:
 * MainActivity sends product "gold_60", named "60元宝", at price "6".
 */
package com.gartavia.utils;

/** One purchase the game asks the channel to take. */
public class JuHePayInfo {
    private String juHeOrderId;
    private String productId;
    private String productName;
    private String productPrice;

    public String getJuHeOrderId() {
        return juHeOrderId;
    }

    public void setJuHeOrderId(String juHeOrderId) {
        this.juHeOrderId = juHeOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }
}
