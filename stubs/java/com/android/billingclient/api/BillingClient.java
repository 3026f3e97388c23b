// Stand-in for Google Play Billing (a billing service, not rebuilt here): connects at once, knows
// the products of products.json, never sells (every purchase flow ends unpaid, as if the user
// cancelled) and consumes what it is asked to.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingStandIn";
    private static final ProductDetails[] STORE_PRODUCTS = storeProducts();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports OK at once and on the calling thread in this stub, unlike Play Billing, which binds
     * to the Play Store service and answers later.
     */
    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        Log.i(TAG, "connected");
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return connected;
    }

    public void endConnection() {
        connected = false;
        Log.i(TAG, "connection ended");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails details : STORE_PRODUCTS) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                if (details.getProductId().equals(product.productId)) {
                    found.add(details);
                }
            }
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    /**
     * Shows no purchase screen in this stub: it always posts USER_CANCELED with a null purchase
     * list, whatever the product.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            Log.i(TAG, "billing flow launched for " + item.productDetails.getProductId()
                    + ", obfuscated account id " + params.obfuscatedAccountId);
        }
        new Handler(Looper.getMainLooper()).post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "not paid"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Log.i(TAG, "consumed " + params.purchaseToken);
        listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static ProductDetails[] storeProducts() {
        try (Reader reader = new InputStreamReader(
                BillingClient.class.getResourceAsStream("products.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, ProductDetails[].class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing in this stub, unlike Play Billing, where it turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
