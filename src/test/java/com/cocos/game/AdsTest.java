/*
 * Robolectric tests of the rewarded and interstitial ad flows. The game calls into
 * MyJavaInterface, ad loads finish on the main looper, and the tests read back the statements sent
 * to the game for each event. They count load requests from the ad library's log tag and advance
 * the paused main-looper clock to check retry timing. The tests rely on the GameTestBase helpers
 * launch, idle, statements and logged.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class AdsTest extends GameTestBase {
    /**
     * The comma-separated payload that the reward event is expected to carry. It is compared as
     * one exact string.
     */
    private static final String REWARDED_FIELDS = "USD,StandInNetwork,standin-YOUR_REWARDED_AD_UNIT_ID,YOUR_REWARDED_AD_UNIT_ID,0.0125";

    @Test
    public void aPreloadedRewardedAdRewardsTheGame() {
        launch();
        MyJavaInterface.preloadedMaxad();
        // idle runs the main-looper tasks that are already due, so the load callback has arrived
        // before the assertion.
        idle();
        assertEquals(List.of("cc.game.emit(\"MaxAd.adHasLoad\", \"maxAdOk\")"), statements("MaxAd.adHasLoad"));
        MyJavaInterface.getMaxAd();
        // No idle is needed here, because showing the loaded ad delivers the reward statement at
        // once.
        assertEquals(List.of("cc.game.emit(\"MaxAd.onRewardEnd\", \"" + REWARDED_FIELDS + "\")"), statements("MaxAd.onRewardEnd"));
    }

    @Test
    public void showingWithNoReadyAdLoadsANewOneAndGivesNoReward() {
        launch();
        MyJavaInterface.preloadedMaxad();
        idle();
        MyJavaInterface.getMaxAd();
        MyJavaInterface.getMaxAd(); // the closed ad's reload has not come back yet
        assertEquals(1, statements("MaxAd.onRewardEnd").size());
        idle();
        // Three loads in all: the preload, plus two more that the shows started once the looper
        // ran.
        assertEquals(3, statements("MaxAd.adHasLoad").size());
        assertEquals(1, statements("MaxAd.onRewardEnd").size());
    }

    @Test
    public void showingBeforeAnyPreloadLoadsAnAdInstead() throws Exception {
        launch();
        // Reflection clears the static rewardedAd, so getMaxAd finds no ad object at all.
        Field rewarded = MaxAdUtils.class.getDeclaredField("rewardedAd");
        rewarded.setAccessible(true);
        rewarded.set(null, null); // as at a fresh start
        MyJavaInterface.getMaxAd();
        new MaxUtilsInsert().showAd();
        idle();
        // Two load requests, one from each show, but only one adHasLoad statement, so only one of
        // those loads reports under that event.
        assertEquals(2, loads());
        assertEquals(1, statements("MaxAd.adHasLoad").size());
        assertEquals(List.of(), statements("MaxAd.onRewardEnd"));
    }

    @Test
    public void aPreloadedInterstitialReportsWhenItCloses() {
        launch();
        MyJavaInterface.preloadedInterstitialAd();
        idle();
        MyJavaInterface.getMaxInterstitialAd();
        assertEquals(List.of("cc.game.emit(\"MaxAd.onRewardEndInsertAd\", "
                        + "\"USD,StandInNetwork,standin-YOUR_INTERSTITIAL_AD_UNIT_ID,YOUR_INTERSTITIAL_AD_UNIT_ID,0.0125\")"),
                statements("MaxAd.onRewardEndInsertAd"));
    }

    @Test
    public void aFailedInterstitialLoadIsRetriedWithBackOffThatALoadResets() {
        // No launch is needed: the interstitial is built and driven directly.
        MaxUtilsInsert interstitial = new MaxUtilsInsert();
        interstitial.createAd();
        idle();
        interstitial.onAdLoadFailed("YOUR_INTERSTITIAL_AD_UNIT_ID", null);
        interstitial.onAdLoadFailed("YOUR_INTERSTITIAL_AD_UNIT_ID", null);
        // Failures do not reload at once; each retry waits on the looper clock.
        assertEquals(1, loads());
        advance(1999);
        assertEquals(1, loads());
        advance(1);
        assertEquals(2, loads()); // first retry after 2 s
        advance(1999);
        assertEquals(2, loads());
        advance(1);
        assertEquals(3, loads()); // second retry after 4 s
        // This failure comes after two retries have run.
        interstitial.onAdLoadFailed("YOUR_INTERSTITIAL_AD_UNIT_ID", null);
        advance(2000);
        assertEquals(4, loads()); // the loads reset the wait to 2 s
    }

    private static long loads() {
        // Counts only log entries that start with loadAd, leaving out other calls logged under the
        // same tag.
        return logged("AppLovinStandIn").stream().filter(m -> m.startsWith("loadAd")).count();
    }

    private static void advance(long millis) {
        // Moves the paused main-looper clock forward and runs every task that falls due within
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
