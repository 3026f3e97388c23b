/*
 * Runs as the app's Android entry activity. onCreate stores the static instance, then sets up the
 * helpers, the Firebase and Facebook loggers and the billing client. The static bridge methods let
 * the game start purchases, product queries and Google sign-in and sign-out through that stored
 * instance, so onCreate must run before any of them. Billing callbacks come back here: an OK
 * purchase update consumes each purchase and schedules the repeating consume check, and a
 * product-details answer opens the purchase flow for the first product. Activity results go to
 * GoogleUtils, and onDestroy ends the billing connection.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cocos.game.googlePay.GoogleBillHelper;
import com.cocos.game.googlePay.GoogleBillingListener;
import com.cocos.game.googlePay.GoogleBillingManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/**
 * The app's start: Android creates it, and it joins the helpers, the loggers and the store.
 */
public class AppActivity extends Activity implements GoogleBillingListener {
    private static final String TAG = "AppActivity";
    /** Delay and period of the timer that consumes purchases still waiting, in milliseconds. */
    private static final long CONSUME_DELAY = 1000;
    private static final long CONSUME_PERIOD = 2000;

    /**
     * Set in onCreate and read by every bridge method, so it is null until the first onCreate, and
     * each later onCreate replaces it.
     */
    private static AppActivity instance;
    /**
     * Both loggers are public statics that onCreate assigns, so they are null until the activity
     * has been created.
     */
    public static FirebaseAnalytics MyFirebaseAnalytics;
    public static AppEventsLogger FBlogger;
    public static boolean payOk = false;

    /**
     * One helper per activity, used for consuming purchases and opening the purchase flow; queries
     * go through the helper's static methods instead.
     */
    private final GoogleBillHelper billHelper = new GoogleBillHelper();

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the Init calls below, so they and any bridge call can already reach the
        // activity through getInstance.
        instance = this;
        Helper.Init(this);
        GoogleUtils.getInstance().Init(this);
        MyJavaInterface.initLocalStorage(this);
        MyFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FBlogger = AppEventsLogger.newLogger(this);
        GoogleBillingManager.getInstance().createClient(this);
    }

    // Bridge: the game buys the first of these products.
    public static void triggerGooglePlayPurchase(String[] productIds) {
        GoogleBillHelper.onQuerySkuDetailsAsync(instance, BillingClient.ProductType.INAPP, productIds);
    }

    // Bridge: the game asks for the details of these products.
    public static void triggerQueryAllGoods(String[] productIds) {
        GoogleBillHelper.onQueryALLSkuDetailsAsync(instance, BillingClient.ProductType.INAPP, productIds);
    }

    // Bridge: Google sign-in; the answer comes back through onActivityResult.
    public static void loginGoogle() {
        GoogleUtils.getInstance().loginGoogle();
    }

    // Bridge: Google sign-out.
    public static void logOutGoogle() {
        GoogleUtils.getInstance().logOutGoogle();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK response code, or an OK result with a null list, returns before anything is
        // consumed or scheduled.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            billHelper.onConsumeAsync(this, purchase);
        }
        // Runs after the loop on every successful update: a first check after 1000 ms, then one
        // every 2000 ms.
        GoogleBillHelper.checkAndScheduleConsume(this, CONSUME_DELAY, CONSUME_PERIOD);
    }

    @Override
    public void onConsumeSus(String purchaseToken) {
        Log.d(TAG, "consumed " + purchaseToken);
    }

    @Override
    public void onProductDetailsSus(List<ProductDetails> skuDetailsList) {
        // An empty list passes null, because calling get(0) would throw IndexOutOfBoundsException;
        // when several products arrive, only the first is used.
        billHelper.onOpenGooglePlay(this, this, skuDetailsList.isEmpty() ? null : skuDetailsList.get(0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so the sign-in started by loginGoogle gets its result.
        GoogleUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Helper.OnStop();
    }

    @Override
    protected void onDestroy() {
        // The billing connection is ended before super.onDestroy, while the static instance still
        // points at this activity.
        GoogleBillingManager.getInstance().endConn();
        super.onDestroy();
    }
}
