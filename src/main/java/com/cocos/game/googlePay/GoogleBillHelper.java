/*
 * Drives one-time Google Play purchases for the Cocos game: it queries product details, launches
 * the purchase sheet, and queues finished purchases for consumption, reporting results to game
 * script through strings run on the game thread. The static purchasedItems list and timer are
 * shared by every caller. onConsumeAsync adds to the list, and the timer started by
 * checkAndScheduleConsume keeps calling manuallyConsumeUnsuccessfulOrders. Each consume callback
 * removes its purchase when Play answers OK, ITEM_NOT_OWNED or ITEM_ALREADY_OWNED, and the timer
 * is cancelled once the list empties. The query and consume methods need GoogleBillingManager to
 * have a connected client and return doing nothing until it does.
 */
package com.cocos.game.googlePay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.cocos.game.EmitSting;
import com.cocos.game.MyJavaInterface;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GoogleBillHelper {

    public static final String TAG = GoogleBillHelper.class.getSimpleName();
    /**
     * Created lazily by checkAndScheduleConsume, then cancelled and set back to null once the
     * queue empties, so a later call starts a fresh one; null means no consumption loop is
     * running.
     */
    private static Timer timer;
    /**
     * Read and changed from the timer thread and from billing callbacks; entries leave only
     * through the consume callbacks in manuallyConsumeUnsuccessfulOrders.
     */
    private static List<Purchase> purchasedItems = new ArrayList<>(); // Purchases that still need to be consumed


    /**
     * Schedules a repeating task on the shared timer that first runs after delay milliseconds,
     * then about period milliseconds after each run. Each call adds another task to the same
     * timer, so two calls give two loops until the timer is cancelled. Example: delay 1000 and
     * period 5000 check after one second, then roughly every five seconds.
     */
    public static void checkAndScheduleConsume(GoogleBillingListener billingListener, long delay, long period) {
        Log.e(TAG, "支付--调用手动消费");

        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // An empty queue makes the tick do nothing; the task keeps firing until a consume
                // callback cancels the timer.
                if (!getPurchasedItems().isEmpty()) {
                    Log.e(TAG, "支付--调用手动消费--循环执行");
                    // There are unsuccessful orders, start manual consumption
                    manuallyConsumeUnsuccessfulOrders(billingListener);
                }
            }
        }, delay, period);

    }

    public static List<Purchase> getPurchasedItems() {
        return purchasedItems;
    }

    /**
     * Sends one asynchronous consume request per queued purchase and leaves the outcome to each
     * callback; nothing is removed here. If the client is not connected the whole pass is skipped
     * and the purchases wait for the next call.
     */
    public static void manuallyConsumeUnsuccessfulOrders(GoogleBillingListener billingListener) {
        if (!(GoogleBillingManager.getInstance().isReady())) {
            Log.e(TAG, "Billing client is not ready, cannot manually consume orders.");
            return;
        }

        final BillingClient billingClient = GoogleBillingManager.getInstance().getBillingClient();
        // Iterates over a snapshot because the callbacks remove entries from purchasedItems; a
        // purchase queued after the copy waits for the next pass.
        List<Purchase> purchasesCopy = new ArrayList<>(purchasedItems);
        for (Purchase purchase : purchasesCopy) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                    // OK means Play consumed the purchase: the listener hears of it, the game
                    // receives the purchase, and only then is the entry dropped.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // With no listener the callback returns before removing the purchase, so
                        // it stays queued for later passes.
                        if (billingListener == null) {
                            Log.e(TAG, "Payment-manual consumption faile dcode : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
                            return;
                        }
                        billingListener.onConsumeSus(purchaseToken);
                        System.out.println("支付--直接发货--4--token--");

                        new PurchaseRecord(purchase.getSignature(), purchase.getOriginalJson());

                        // Signature and original purchase JSON are joined by a fixed run of
                        // hyphens, so a receiver can split the two on that separator.
                        String jsonString = purchase.getSignature() + "--------------------" + purchase.getOriginalJson();
                        // Posts to the game thread so the script call inside BuyCallBackRunnable
                        // runs there rather than on the billing callback thread.
                        CocosHelper.runOnGameThread(new BuyCallBackRunnable(jsonString));

                        // Removes by the purchase captured for this request, not by the token Play
                        // passed back.
                        purchasedItems.remove(purchase);
                        System.out.println("支付--手动消费--code--成功");

                        // Check the size of purchasedItems
                        if (getPurchasedItems().isEmpty()) {
                            // Cancelling and nulling the timer ends the loop; the next
                            // checkAndScheduleConsume builds a new Timer, since a cancelled one
                            // cannot take tasks.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                Log.d(TAG, "定时器已成功取消，因为所有未消费订单已处理完毕。");
                            }
                        }


                    } else {

                        // These two codes drop the purchase from the queue without telling the
                        // listener or the game, so it is not retried.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                                || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            purchasedItems.remove(purchase);
                            // Check the size of purchasedItems
                            if (getPurchasedItems().isEmpty()) {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                    Log.d(TAG, "定时器已成功取消，因为所有未消费订单已处理完毕。");
                                }
                            }
                            return;
                        }

                        // Any other code leaves the purchase queued, so the next pass sends a
                        // fresh consume request for it.
                        Log.e(TAG, "Payment-manual consumption failed --  2 --- code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
                    }
                }
            };


            // Responses arrive later on a billing callback, so several consume requests can be in
            // flight at once.
            billingClient.consumeAsync(consumeParams, listener);
        }

    }

    //查询商品
    public static void onQueryALLSkuDetailsAsync(GoogleBillingListener billingListener, String skuType, String[] skuItemArray) {
        // Builds one query holding every id in skuItemArray, all of skuType, and on success sends
        // the game a list of JSON strings, one per returned product, through
        // MyJavaInterface.pushAllGoodsToCocos.
        System.out.println("支付--查询商品---1" + Arrays.toString(skuItemArray));
        // A null or empty id array, or a client that is not connected, ends the call with no
        // request and no callback.
        if ((skuItemArray == null) || (skuItemArray.length == 0)
                || !(GoogleBillingManager.getInstance().isReady()))
            return;
        //设置需要查询的商品的Id和类型。
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Example: ids {"a","b"} give two Product entries of the same type in one request.
        for (String item : skuItemArray) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(item)
                            .setProductType(skuType)
                            .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // A failed query or a null listener sends nothing to the game; the listener serves
                // only as a gate here and is never called.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || billingListener == null) return;
                System.out.println("支付--查询到的数据---all" + String.valueOf(productDetailsList));
                List<String> goods = new ArrayList<>();
                for (ProductDetails productInfo : productDetailsList) {
                    String productId = productInfo.getProductId();
                    String name = productInfo.getName();
                    // Takes the locale-formatted price of the product's one-time purchase offer.
                    String price = productInfo.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    ProductInfo product = new ProductInfo(productId, name, price); // 创建商品对象

                    System.out.println("支付--查询到的数据---信息 : " + productInfo.getName() + productInfo.getProductId() + productInfo.getOneTimePurchaseOfferDetails());
                    Gson gson = new Gson();
                    // Each ProductInfo becomes its own JSON string, so the game gets a list of
                    // separate objects rather than one array.
                    String json = gson.toJson(product);
                    goods.add(json);
                    System.out.println("支付--查询到的数据---信息 : " + json);
                }
                // Called once per response with all products; an empty result still pushes an
                // empty list.
                MyJavaInterface.pushAllGoodsToCocos(goods);
            }
        };


        GoogleBillingManager.getInstance().getBillingClient().queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);

    }


    //查询商品
    public static void onQuerySkuDetailsAsync(GoogleBillingListener billingListener, String skuType, String[] skuItemArray) {
        // Sends the same request as onQueryALLSkuDetailsAsync but hands the raw ProductDetails
        // list to billingListener.onProductDetailsSus instead of building JSON for the game.
        System.out.println("支付--查询商品---1" + Arrays.toString(skuItemArray));
        if ((skuItemArray == null) || (skuItemArray.length == 0)
                || !(GoogleBillingManager.getInstance().isReady()))
            return;
        //设置需要查询的商品的Id和类型。
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String item : skuItemArray) {
            System.out.println("支付--遍历商品---" + item);
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(item)
                            .setProductType(skuType)
                            .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // On OK with no listener the result is dropped silently; other codes are only
                // logged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (billingListener != null) {
                        System.out.println("支付--查询商品" + String.valueOf(productDetailsList));
                        billingListener.onProductDetailsSus(productDetailsList);
                    }
                } else {
                    Log.e("TAG", "开始进行初始化支付--6---code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
                }
            }
        };


        GoogleBillingManager.getInstance().getBillingClient().queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);

    }


    /**
     * Queues the purchase for the timer-driven consumption loop and sends its original JSON to the
     * game as GoogleGoods.buyOrderLog; no consume request is made here. When the client is not
     * connected the purchase is neither queued nor reported.
     */
    public void onConsumeAsync(GoogleBillingListener billingListener, Purchase purchase) {
        System.out.println("支付--支付结果--1--" + purchase);
        if (!(GoogleBillingManager.getInstance().isReady()))
            return;

        // Goes into the static queue shared by every instance, so consumption happens only while a
        // checkAndScheduleConsume timer is running.
        purchasedItems.add(purchase);
        System.out.println("支付--支付结果--2--signature--" + purchase.getSignature());

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(EmitSting.ToString("GoogleGoods.buyOrderLog", purchase.getOriginalJson()));
            }
        });

    }


    /**
     * Launches the Play purchase sheet for a single product; the purchase outcome arrives later
     * through the manager's purchase listener, not here.
     */
    public void onOpenGooglePlay(GoogleBillingListener billingListener, Activity activity, ProductDetails productDetails) {
        System.out.println("支付--查询商品--3" + productDetails);
        if (productDetails == null)
            return;

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        //定义一个BillingFlowParams来启动Google Play计费流，它包含产品详细信息参数。
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(MyJavaInterface.qxPayData)
                .setProductDetailsParamsList(productDetailsParamsList).build();
        // Uses the client without an isReady check, so it relies on createClient having run; the
        // account id attached to the flow comes from MyJavaInterface.qxPayData.
        BillingResult billingResult = GoogleBillingManager.getInstance().getBillingClient().launchBillingFlow(activity, billingFlowParams);

        System.out.println("支付--查询商品--4---" + billingResult.getResponseCode());
        // The listener becomes the manager's receiver of purchase updates only when the launch
        // itself returns OK, so a failed launch never replaces the current one.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            GoogleBillingManager.getInstance().setBillingListener(billingListener);
        }

    }

}
