/*
 * Callback contract that delivers Google Play Billing results: purchase updates, consumed purchase
 * tokens and fetched product details.
 */
package com.cocos.game.googlePay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GoogleBillingListener {
    /**
     * 购买回调监听接口
     * BillingResult billingResult 状态码
     * List<Purchase> purchases 购买的商品
     */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

    /**
     * Passes only the purchase token, with no BillingResult, so implementations match the consumed
     * purchase by token.
     */
    void onConsumeSus(String purchaseToken);

    /**
     * 查询商品的详细信息 --查询所有的商品
     */
    void onProductDetailsSus(List<ProductDetails> skuDetailsList);
}
