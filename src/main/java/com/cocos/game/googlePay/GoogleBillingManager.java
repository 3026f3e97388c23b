/*
 * Holds one process-wide BillingClient for Google Play purchases and the listener that receives
 * its purchase updates. createClient must run before the other members are useful: it builds the
 * client from the application context, forwards purchase updates to the current listener when one
 * is set, reports a user cancel to the game as GoogleGoods.buyCallBack with "cancel", and starts
 * the connection. A successful connection sets AppActivity.payOk and, after a two-second pause,
 * asks the game for its goods through GoogleGoods.getAllGood; a disconnect clears the flag.
 */
package com.cocos.game.googlePay;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cocos.game.AppActivity;
import com.cocos.game.EmitSting;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.List;

public class GoogleBillingManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GoogleBillingManager instance;
    //账单客户端
    private BillingClient billingClient;
    /**
     * Null until setBillingListener is called, so purchase updates before then reach no listener.
     */
    private GoogleBillingListener billingListener;

    private GoogleBillingManager() {
        // 防止外部实例化
    }

    /**
     * Checks once without locking and again inside the lock, so two threads racing on the first
     * call still create only one instance.
     */
    public static GoogleBillingManager getInstance() {
        if (instance == null) {
            synchronized (GoogleBillingManager.class) {
                if (instance == null) {
                    instance = new GoogleBillingManager();
                }
            }
        }
        return instance;
    }


    //开始为谷歌账单连接做准备
    //检查是否设置或已连接
    private void startConn() {
        // Needs billingClient already built; it is only called from createClient right after the
        // assignment.
        System.out.println("开始进行初始化支付--4");
        // Skips a second connection attempt when the client already reports ready.
        if (isReady()) return;

        System.out.println("开始进行初始化支付--5");

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only OK is handled; any other setup result leaves payOk unchanged and asks
                // nothing of the game.
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    System.out.println("开始进行初始化支付--连接成功");
                    AppActivity.payOk =true;
                    try {
                        // Holds the setup callback thread for two seconds before asking the game
                        // for its goods; an interrupt during the pause is rethrown unchecked.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }

                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString(EmitSting.ToString("GoogleGoods.getAllGood", ""));
                        }
                    });


                }
            }


            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("开始进行初始化支付--连接失败");
                 // Clears the flag only; no reconnection is attempted here.
                 AppActivity.payOk =false;
            }
        });
    }


    // 调用此方法进行初始化谷歌支付
    // 与上下文相关
    public void createClient(Context context) {
        System.out.println("开始进行初始化支付");
        // A null context leaves billingClient unset, so isReady stays false and every helper query
        // returns early.
        if (context == null) return;
        System.out.println("开始进行初始化支付--2");
        /**
         * 创建账单客户端和一个PurchasesUpdatedListener(此参数是启动流后必需的)。
         ***/
        billingClient =
                BillingClient.newBuilder(context.getApplicationContext())
                        .enablePendingPurchases()
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                                // The listener is told first for every result code, including
                                // errors and cancels; the branches below only log or notify the
                                // game.
                                if (billingListener != null) {
                                    billingListener.onPurchasesUpdated(billingResult, list);
                                }
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                    System.out.println("支付--成功");
                                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                    System.out.println("支付--取消");
                                    // A cancel is also sent to the game as buyCallBack with the
                                    // literal string cancel, run on the game thread.
                                    CocosHelper.runOnGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CocosJavascriptJavaBridge.evalString(EmitSting.ToString("GoogleGoods.buyCallBack", "cancel"));
                                        }
                                    });

                                }
                            }
                        }).build();
        //然后开始设置连接
        System.out.println("开始进行初始化支付--3");
        startConn();
    }


    //连接tingzhi
    public void endConn() {
        // Does nothing when no client was built; the ended client stays referenced.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    //控制是否顺利连接的状态
    public boolean isReady() {
        // True only when a client exists and reports an active connection; GoogleBillHelper checks
        // this before querying or consuming.
        return billingClient != null && billingClient.isReady();

    }

    public void setBillingListener(GoogleBillingListener billingListener) {
        this.billingListener = billingListener;
    }


}
