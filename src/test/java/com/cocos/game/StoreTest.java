package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cocos.game.googlePay.GoogleBillHelper;
import com.cocos.game.googlePay.GoogleBillingManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public class StoreTest extends GameTestBase {
    private static final String BILLING = "BillingStandIn";

    @Test
    public void launchConnectsTheStoreAndAsksTheGameForItsGoods() {
        // Resetting the static flag first makes the assertion prove that this launch set it.
        AppActivity.payOk = false;
        launch();
        assertTrue(AppActivity.payOk);
        assertEquals(List.of("cc.game.emit(\"GoogleGoods.getAllGood\", \"\")"), statements("GoogleGoods.getAllGood"));
    }

    @Test
    public void queryAllGoodsSendsTheProductsTheStoreKnows() {
        launch();
        MyJavaInterface.queryAllGoods("coins_100,no_ads,no_such_item");
        List<String> all = statements("GoogleGoods.all");
        assertEquals(1, all.size());
        // The product array travels as one string argument, so its inner quotes appear escaped
        // inside cc.game.emit.
        assertEquals("cc.game.emit(\"GoogleGoods.all\", \"["
                + "{\\\"productId\\\":\\\"coins_100\\\",\\\"name\\\":\\\"100 Coins\\\",\\\"price\\\":\\\"$0.99\\\"}, "
                + "{\\\"productId\\\":\\\"no_ads\\\",\\\"name\\\":\\\"Remove Ads\\\",\\\"price\\\":\\\"$2.99\\\"}]\")",
                all.get(0));
    }

    @Test
    public void bugGoodsLaunchesTheFlowAndTheUnpaidStoreAnswersCancel() throws Exception {
        launch();
        MyJavaInterface.bugGoods("coins_500", "order-7");
        assertEquals(List.of("billing flow launched for coins_500, obfuscated account id order-7"), flows());
        idle();
        assertEquals(List.of("cc.game.emit(\"GoogleGoods.buyCallBack\", \"cancel\")"), statements("GoogleGoods.buyCallBack"));
    }

    @Test
    public void bugGoodsWithAnIdTheStoreLacksLaunchesNothing() throws Exception {
        launch();
        // An empty id and an id the store lacks both start no flow, and no callback arrives even
        // after idle().
        MyJavaInterface.bugGoods("", "order-8");
        MyJavaInterface.bugGoods("no_such_item", "order-9");
        idle();
        assertEquals(List.of(), flows());
        assertEquals(List.of(), statements("GoogleGoods.buyCallBack"));
    }

    @Test
    public void aPaidPurchaseIsLoggedThenConsumedOnSchedule() throws Exception {
        launch();
        MyJavaInterface.bugGoods("coins_100", "order-10");
        idle();
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"coins_100\",\"purchaseToken\":\"token-1\"}";
        Purchase purchase = new Purchase(json, "sig-1");
        BillingResult paid = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        storeListener().onPurchasesUpdated(paid, Collections.singletonList(purchase));

        assertEquals(1, statements("GoogleGoods.buyOrderLog").size());
        assertTrue(statements("GoogleGoods.buyOrderLog").get(0).contains("token-1"));
        assertTrue(GoogleBillHelper.getPurchasedItems().contains(purchase));
        // Consumption happens later, not at once, so the test polls up to 10 seconds of real time
        // for a second buyCallBack, the first being the earlier cancel.
        long end = System.currentTimeMillis() + 10_000;
        while (statements("GoogleGoods.buyCallBack").size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        List<String> callBacks = statements("GoogleGoods.buyCallBack");
        // The success callback is the signature, a run of dashes, then the purchase JSON with its
        // quotes escaped.
        assertEquals("cc.game.emit(\"GoogleGoods.buyCallBack\", \"sig-1--------------------"
                + json.replace("\"", "\\\"") + "\")", callBacks.get(callBacks.size() - 1));
        assertTrue(logged(BILLING).contains("consumed token-1"));
        // Consuming also takes the purchase off the helper's list of purchased items.
        assertFalse(GoogleBillHelper.getPurchasedItems().contains(purchase));
    }

    private static List<String> flows() {
        return logged(BILLING).stream().filter(m -> m.startsWith("billing flow launched")).toList();
    }

    // The store's answer goes to the listener that the app gave the billing client.
    private static PurchasesUpdatedListener storeListener() throws Exception {
        Field field = BillingClient.class.getDeclaredField("purchasesUpdatedListener");
        field.setAccessible(true);
        return (PurchasesUpdatedListener) field.get(GoogleBillingManager.getInstance().getBillingClient());
    }
}
