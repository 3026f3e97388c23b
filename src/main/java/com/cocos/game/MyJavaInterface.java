/*
 * Static entry points that the Cocos JavaScript side calls into Android, plus callbacks back to
 * it. Ad requests go to one shared MaxAdUtils or MaxUtilsInsert instance, and their results come
 * back through getMaxAdReward and getInterstitialAdReward as strings evaluated on the game thread.
 * Purchases and product queries go to AppActivity, with comma-separated ids split into arrays.
 * Revenue and user events are sent to Adjust, Firebase Analytics and Facebook. Small ad revenues
 * accumulate in SharedPreferences until they reach a threshold, so initLocalStorage must run
 * before that path. The vibration helpers pick the API that matches the device's Android version.
 */
package com.cocos.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.cocos.game.googlePay.GoogleBillHelper;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

import org.json.JSONException;

public class MyJavaInterface {

    /**
     * File name and key of the SharedPreferences entry that holds the ad revenue sum not yet
     * reported.
     */
    private static final String PREFS_NAME = "local_storage";
    private static final String KEY_FIREBASE_VALUE = "firebase_value";
    /**
     * Null until initLocalStorage assigns it; setFirebaseValue and getFirebaseValue dereference it
     * directly.
     */
    private static SharedPreferences prefs;
    /**
     * One instance of each ad class for the whole process, so preload and show calls act on the
     * same ad objects.
     */
    private static final MaxAdUtils maxAdUtils = new MaxAdUtils();
    private static final MaxUtilsInsert maxUtilsInsert = new MaxUtilsInsert();
    public static String allGoodsJSON = "";
    /**
     * Holds the payment data from the latest bugGoods call; each purchase overwrites it.
     */
    public static String qxPayData = "";


    private final GoogleBillHelper billProxy = new GoogleBillHelper();

//**************************************max代码===============

    //获取max广告奖励,处理数据加入积分
    public static void getMaxAdReward(final String data) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the game thread; data is the comma-joined string built in
                // MaxAdUtils.onUserRewarded.
                CocosJavascriptJavaBridge.evalString(EmitSting.ToString("MaxAd.onRewardEnd", data));

            }
        });
    }

    //max广告播放奖励广告
    public static void getMaxAd() {
        System.out.println("ad-MAX--" + " cocos调用max激励奖励");
        // Shows the rewarded ad if it is ready; otherwise MaxAdUtils starts a load and nothing
        // plays on this call.
        maxAdUtils.showRewardAd();
    }

    //**************************************插屏来奖励代码===============
    public static void getInterstitialAdReward(final String data) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("ad-MAX--" + "插屏广告结束");
                // Same pattern as getMaxAdReward, but under its own event name so the game can
                // tell interstitial closes apart from rewarded ones.
                CocosJavascriptJavaBridge.evalString(EmitSting.ToString("MaxAd.onRewardEndInsertAd", data));
            }
        });
    }

    //max广告播放插屏广告
    public static void getMaxInterstitialAd() {
        System.out.println("ad-MAX--" + " cocos调用max插屏广告");
        maxUtilsInsert.showAd();
    }

    //**************************************virpay代码===============
    //    调用响应的支付接口
    public static void bugGoods(String allIds, String PayData) throws JSONException {
        System.out.println("String: " + allIds + ", 我们的支付信息 " + PayData);
        Log.d("MyJavaInterface", "cocos调用安卓--成功");
        qxPayData = PayData;
        // Ids arrive comma-separated, so "a,b" becomes ["a", "b"]; String.split drops trailing
        // empty entries, so "a," gives ["a"].
        AppActivity.triggerGooglePlayPurchase(allIds.split(","));
    }

    //    将当前应用下所有的商品信息上报
    public static void pushAllGoodsToCocos(final List<String> allGoods) {

        String allGoodsJson = new Gson().toJson(allGoods);
        System.out.println("支付--所有的商品为--" + allGoodsJson);

        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(EmitSting.ToString("GoogleGoods.all", allGoods.toString()));
            }
        });


    }

    //    调用响应的查询接口
    public static void queryAllGoods(String allGoods) {
        System.out.println("支付--所有的商品为--" + 1 + allGoods);
        // Uses the same comma split as bugGoods.
        AppActivity.triggerQueryAllGoods(allGoods.split(","));
    }

    //**************************************bugly代码===============

    //    设置bugly用户id
    public static void setBugLyUserId(String user_id) {
        System.out.println("bugly--设置用户id-" + user_id);
    }

    //**************************************adjust代码===============

    //    上报adjust事件---广告
    public static void adjustSendEventAD(String currency, String publisher_platform ,String ad_revenue_unit, String ad_revenue_placement,String value) {
        System.out.println("adjustSendEvent事件--广告-" + value + "----" + currency +"----"+ publisher_platform+"----"+ ad_revenue_unit+"----"+ ad_revenue_placement);
        // Stays 0.0 when value cannot be parsed, so the revenue is still reported, as zero.
        double doubleValue = 0.0;
        try {
            doubleValue = Double.parseDouble(value);
            System.out.println("转换后的double值为: " + doubleValue);
        } catch (NumberFormatException e) {
            System.out.println("输入的字符串无法转换为有效的double值");
            e.printStackTrace();
        }

        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        // The currency comes from the caller here, while the payment event fixes it to USD.
        adRevenue.setRevenue(doubleValue,currency);
        adRevenue.setAdRevenueNetwork(publisher_platform);
        adRevenue.setAdRevenueUnit(ad_revenue_unit);
        adRevenue.setAdRevenuePlacement(ad_revenue_placement);
        Adjust.trackAdRevenue(adRevenue);
    }

    //    上报adjust事件---支付
    public static void adjustSendEventPay(String eventKey, String value1 ,String sku) {
        System.out.println("adjustSendEvent事件--支付-" + value1 + "----" + eventKey + "----" + value1+"----"+sku);
        // eventKey is used directly as the Adjust event token.
        AdjustEvent adRevenue = new AdjustEvent(eventKey);
        double doubleValue = 0.0;
        try {
            doubleValue = Double.parseDouble(value1);
            System.out.println("转换后的double值为: " + doubleValue);
        } catch (NumberFormatException e) {
            System.out.println("输入的字符串无法转换为有效的double值");
            e.printStackTrace();
        }
        // An unparsable value1 leaves the revenue at 0.0 instead of aborting the event.
        adRevenue.setRevenue(doubleValue, "USD");
        adRevenue.setProductId(sku);
        Adjust.trackEvent(adRevenue);
    }

    //    上报adjust事件---自定义事件
    public static void adjustSendEvent(String eventKey, String value1) {
        System.out.println("battleData-" + eventKey + "------------" + value1);
        String eventToken = eventKey;
        AdjustEvent adRevenue = new AdjustEvent(eventToken);
        Adjust.trackEvent(adRevenue);

    }

    //**************************************firebase代码===============

    //    上报firebase事件---广告
    public static void fireBaseSendEventAD(String eventKey, String value1, String value2, String value3, String value4) {
        // value4 is parsed without a catch, so non-numeric text throws NumberFormatException
        // before any event is logged.
        System.out.println("fireBase--上报广告---" + eventKey + "----" + value1);
        Bundle bundle = new Bundle();

        //币种
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        //标识广告来自哪个发布平台
        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "applovin_max_sdk");
        //聚合去广告源
        bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, value1);
        //发布平台广告位名称或id
        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, value3);
        //定义广告展示的收益（以美元为单位
        double doubleValue = Double.parseDouble(value4);

        bundle.putDouble(FirebaseAnalytics.Param.VALUE, doubleValue);

        // The same bundle is logged under three names: the standard ad_impression event and two
        // custom events.
        AppActivity.MyFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);

        AppActivity.MyFirebaseAnalytics.logEvent("Ad_Impression_Revenue", bundle);
        AppActivity.MyFirebaseAnalytics.logEvent("QX_AD",bundle);


        //上报total_ads_revenue
        double value = getFirebaseValue() + Double.parseDouble(value4);
        // The pending total is the stored sum plus this impression. With 0.004 stored, an
        // impression of 0.003 gives 0.007, which is kept. Another 0.005 then makes 0.012, which is
        // reported, and the store resets to 0.
        System.out.println("fireBase--本地存储的值" + Double.toString(value));
        // 0.01 is the reporting threshold, so an impression worth 0.01 or more on its own is
        // reported at once, together with whatever was pending.
        if (value >= 0.01) {
            Bundle bundle1 = new Bundle();
            bundle1.putString(FirebaseAnalytics.Param.CURRENCY, "USD");// 货币
            bundle1.putDouble(FirebaseAnalytics.Param.VALUE, value); // 使用价值参数

            AppActivity.MyFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", bundle1);
            // Resetting after the report means each revenue is counted in only one
            // Total_Ads_Revenue_001 event.
            setFirebaseValue(0.0);
        } else {
            setFirebaseValue(value);
        }
    }

    //1. 在类中定义初始化方法
    public static void initLocalStorage(Context context) {
        // Must be called with a Context before any ad revenue report, since prefs is assigned only
        // here.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    //    2. 存储 double 数据
    public static void setFirebaseValue(double value) {
        // Stored as a float, so the sum keeps about 7 significant digits; apply writes to disk
        // asynchronously, but later reads see the new value at once.
        prefs.edit()
                .putFloat(KEY_FIREBASE_VALUE, (float) value)  // 存储时转换为float
                .apply();
    }

    // 3. 读取 double 数据
    public static double getFirebaseValue() {
        // Returns 0.0 when nothing has been stored yet.
        return prefs.getFloat(KEY_FIREBASE_VALUE, 0.0f);
    }

    //    上报firebase事件---支付
    public static void fireBaseSendEventPay(String eventKey, String value1, String value2) {
        System.out.println("fireBase--上报支付---" + value2 + "----" + value1);
        Bundle bundle = new Bundle();
        //币种
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        //物品id值
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, value2);
        // value1 is parsed unguarded, so a non-numeric price throws before the purchase is logged.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(value1));

        AppActivity.MyFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
        // The same bundle is logged both as the standard purchase event and as a custom event.
        AppActivity.MyFirebaseAnalytics.logEvent("QX_Pay", bundle);
    }


    //    上报firebase事件---注册
    public static void fireBaseRegister(String eventKey) {
        System.out.println("fireBase--上报注册---" + eventKey);
        Bundle bundle = new Bundle();
        // The user id is set before logging so the sign-up event is attributed to it.
        AppActivity.MyFirebaseAnalytics.setUserId(eventKey); // 上报用户ID
        AppActivity.MyFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    //    上报firebase事件---登录
    public static void fireBaseLogin(String eventKey) {
        System.out.println("fireBase--上报登录---" + eventKey);
        Bundle bundle = new Bundle();
        AppActivity.MyFirebaseAnalytics.setUserId(eventKey); // 上报用户ID
        AppActivity.MyFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    //**************************************FaceBook代码===============
    //    上报FaceBook事件--- 自定义事件
    public static void faceBooklogEventLogin(String value1) {
        System.out.println("facebook事件--自定义事件-" + value1);
        // value1 is the Facebook event name itself.
        AppActivity.FBlogger.logEvent(value1);
    }

    //    上报FaceBook事件---支付
    public static void faceBookLogEventPay(String eventKey, String value1) {
        System.out.println("facebook事件--支付-" + value1 + "----" + eventKey);
        // new BigDecimal(value1) throws NumberFormatException on non-numeric text before anything
        // is logged; the currency is always USD.
        Bundle bundle = new Bundle();
        // The content id is the fixed string "product", not the purchased item.
        bundle.putString("fb_content_id", "product"); // 商品 ID，可以是自定义字符串，如 SKU

        // Create BigDecimal from your price
        BigDecimal bigDecimal = new BigDecimal(value1);

        AppActivity.FBlogger.logPurchase(bigDecimal, Currency.getInstance("USD"), bundle);
    }

    // 获取震动器
    private static Vibrator getVibrator(Context context) {
        // Returns null for a missing context; both vibration methods check for null before use.
        if (context == null) {
            return null;
        }

        // API 31 and above get the vibrator through VibratorManager; older versions read it
        // straight from the vibrator service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12及以上
            VibratorManager vibratorManager =
                    (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            return vibratorManager.getDefaultVibrator();
        } else { // Android 12以下
            return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    //    max提前加载插屏广告
    public static void preloadedInterstitialAd() {
        System.out.println("ad-MAX--" + " 预先加载");
        // Builds and loads a new interstitial on the shared instance, replacing any previous ad
        // object.
        maxUtilsInsert.createAd();
    }

    //    max提前加载激励广告
    public static void preloadedMaxad() {
        System.out.println("ad-MAX--" + " 预先加载");
        // Starts a load on the shared rewarded ad instance, whose ad object MaxAdUtils keeps in a
        // static field.
        maxAdUtils.createRewardedAd();
    }

    /**
     * 开始震动
     *
     * @param milliseconds 震动持续时间(毫秒)
     */
    public static void startVibrate(int milliseconds) {
        System.out.println("震动" + milliseconds);
        try {
            Context context = AppActivity.getInstance();
            Vibrator vibrator = getVibrator(context);

            // Devices without vibration hardware skip the call entirely.
            if (vibrator != null && vibrator.hasVibrator()) {
                // API 26 and above use a one-shot VibrationEffect at default amplitude; older
                // versions use the plain duration overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(milliseconds);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the call from the game always returns
            // normally.
            e.printStackTrace();
        }
    }

    /**
     * 停止震动
     */
    public static void stopVibrate() {
        try {
            // 获取 Context
            Context context = AppActivity.getInstance();
            Vibrator vibrator = getVibrator(context);

            if (vibrator != null) {
                // Stops whatever vibration is currently running.
                vibrator.cancel();
            }
        } catch (Exception e) {
            // As in startVibrate, failures are only printed.
            e.printStackTrace();
        }
    }
}
