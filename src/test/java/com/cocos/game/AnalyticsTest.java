/*
 * Checks that each analytics bridge in MyJavaInterface produces the expected lines under the
 * Adjust, Firebase and Facebook log tags, read back in call order through logged. Firebase ad
 * revenue builds up in the local_storage preferences and is sent as a total once it reaches one
 * cent. The file also checks vibration through Robolectric's vibrator shadow, and that the Bugly
 * user id is only printed to standard output.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.os.VibratorManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;

public class AnalyticsTest extends GameTestBase {
    /**
     * Log tags that logged() filters on, one per analytics library.
     */
    private static final String ADJUST = "AdjustStandIn";
    private static final String FIREBASE = "FirebaseStandIn";
    private static final String FACEBOOK = "FacebookStandIn";

    @Test
    public void adjustAdRevenueIsTrackedAndANonNumberCountsAsZero() {
        MyJavaInterface.adjustSendEventAD("USD", "AppLovin", "unit-1", "home", "0.5");
        // A value that cannot be parsed is tracked as revenue 0.0 and throws no exception.
        MyJavaInterface.adjustSendEventAD("USD", "AppLovin", "unit-1", "home", "abc");
        assertEquals(List.of(
                "trackAdRevenue source=applovin_max_sdk revenue=0.5 currency=USD network=AppLovin unit=unit-1 placement=home",
                "trackAdRevenue source=applovin_max_sdk revenue=0.0 currency=USD network=AppLovin unit=unit-1 placement=home"),
                logged(ADJUST));
    }

    @Test
    public void adjustPaymentAndCustomEventsAreTracked() {
        MyJavaInterface.adjustSendEventPay("tok-pay", "4.99", "coins_100");
        MyJavaInterface.adjustSendEvent("tok-level", "7");
        // A custom event carries no revenue, currency or product, so all three print as null.
        assertEquals(List.of(
                "trackEvent token=tok-pay revenue=4.99 currency=USD productId=coins_100",
                "trackEvent token=tok-level revenue=null currency=null productId=null"),
                logged(ADJUST));
    }

    @Test
    public void firebaseAdRevenueAddsUpAndIsSentFromOneCent() {
        // launch runs AppActivity.onCreate, which sets up the Firebase logger and local storage
        // that these calls need.
        AppActivity app = launch();
        SharedPreferences store = app.getSharedPreferences("local_storage", Context.MODE_PRIVATE);
        // Each ad value is logged under three event names with the same parameters.
        MyJavaInterface.fireBaseSendEventAD("ad", "AppLovin", "x", "unit-1", "0.004");
        assertEquals(List.of(
                "logEvent ad_impression {ad_platform=applovin_max_sdk, ad_source=AppLovin, ad_unit_name=unit-1, currency=USD, value=0.004} userId=null",
                "logEvent Ad_Impression_Revenue {ad_platform=applovin_max_sdk, ad_source=AppLovin, ad_unit_name=unit-1, currency=USD, value=0.004} userId=null",
                "logEvent QX_AD {ad_platform=applovin_max_sdk, ad_source=AppLovin, ad_unit_name=unit-1, currency=USD, value=0.004} userId=null"),
                logged(FIREBASE));
        // The running sum is stored as a float, so the 1e-7 tolerance absorbs float rounding.
        assertEquals(0.004f, store.getFloat("firebase_value", -1), 1e-7);
        MyJavaInterface.fireBaseSendEventAD("ad", "AppLovin", "x", "unit-1", "0.003");
        assertEquals(0.007f, store.getFloat("firebase_value", -1), 1e-7);
        // 0.004 + 0.003 = 0.007 is still below one cent, so no total event has been sent.
        assertFalse(logged(FIREBASE).stream().anyMatch(m -> m.contains("Total_Ads_Revenue_001")));
        MyJavaInterface.fireBaseSendEventAD("ad", "AppLovin", "x", "unit-1", "0.005");
        List<String> events = logged(FIREBASE);
        // 0.007 + 0.005 = 0.012 reaches one cent, so the total is logged. Only a prefix is matched
        // because the printed float carries extra digits.
        assertTrue(events.get(events.size() - 1).startsWith("logEvent Total_Ads_Revenue_001 {currency=USD, value=0.0120000"));
        // Sending the total resets the stored sum to zero.
        assertEquals(0f, store.getFloat("firebase_value", -1), 0);
    }

    @Test
    public void firebasePaymentSignUpAndLoginAreLogged() {
        launch();
        MyJavaInterface.fireBaseSendEventPay("pay", "4.99", "coins_100");
        // Each setUserId comes before its event, and the later events carry that id.
        MyJavaInterface.fireBaseRegister("user-1");
        MyJavaInterface.fireBaseLogin("user-2");
        assertEquals(List.of(
                "logEvent purchase {currency=USD, item_id=coins_100, value=4.99} userId=null",
                "logEvent QX_Pay {currency=USD, item_id=coins_100, value=4.99} userId=null",
                "setUserId user-1",
                "logEvent sign_up {} userId=user-1",
                "setUserId user-2",
                "logEvent login {} userId=user-2"),
                logged(FIREBASE));
    }

    @Test
    public void facebookEventsAreLoggedAndABadPriceSendsNothing() {
        launch();
        MyJavaInterface.faceBooklogEventLogin("level_up");
        MyJavaInterface.faceBookLogEventPay("pay", "4.99");
        // A price that cannot be parsed throws NumberFormatException out of the bridge and logs
        // nothing, which leaves only two Facebook entries.
        assertThrows(NumberFormatException.class, () -> MyJavaInterface.faceBookLogEventPay("pay", "x"));
        assertEquals(List.of("logEvent level_up", "logPurchase 4.99 USD Bundle[{fb_content_id=product}]"), logged(FACEBOOK));
    }

    @Test
    public void vibrationStartsForTheGivenTimeAndStops() {
        AppActivity app = launch();
        // The vibrator is reached through VibratorManager, which exists from Android API 31.
        Vibrator vibrator = ((VibratorManager) app.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
        ShadowVibrator shadow = shadowOf(vibrator);
        MyJavaInterface.startVibrate(200);
        assertTrue(shadow.isVibrating());
        // The shadow records the requested duration in milliseconds.
        assertEquals(200, shadow.getMilliseconds());
        MyJavaInterface.stopVibrate();
        assertFalse(shadow.isVibrating());
    }

    @Test
    public void buglyUserIdIsOnlyPrinted() {
        // printed captures standard output. The trailing newline shows one println line, and no
        // log tag receives anything.
        assertEquals("bugly--设置用户id-u-1\n", printed(() -> MyJavaInterface.setBugLyUserId("u-1")));
    }
}
