package com.cocos.game.googlePay;

/**
 * A consumed purchase: the store's signature and the purchase's original JSON.
 */
public class PurchaseRecord {
    private final String signature;
    private final String originalJson;

    public PurchaseRecord(String signature, String originalJson) {
        this.signature = signature;
        this.originalJson = originalJson;
    }
}
