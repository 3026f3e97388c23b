package com.cocos.game.googlePay;

/**
 * One store product as the game receives it in GoogleGoods.all (written by Gson).
 */
public class ProductInfo {
    private final String productId;
    private final String name;
    private final String price;

    public ProductInfo(String productId, String name, String price) {
        this.productId = productId;
        this.name = name;
        this.price = price;
    }
}
