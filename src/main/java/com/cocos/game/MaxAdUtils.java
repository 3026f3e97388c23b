/*
 * Loads and shows one AppLovin MAX rewarded ad and relays its lifecycle to the Cocos game.
 * createRewardedAd registers this object as listener and starts a load. The callbacks keep an ad
 * ready by reloading after every hide or display failure, and by retrying failed loads with
 * growing delays. Load success goes straight to the JavaScript side, while rewards go there
 * through MyJavaInterface.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.concurrent.TimeUnit;

public class MaxAdUtils extends Activity implements MaxRewardedAdListener {


    /**
     * Static, so every instance shares one ad object; it stays null until createRewardedAd runs,
     * which showRewardAd checks.
     */
    private static MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive load failures to drive the backoff delay; a successful load resets it to
     * 0.
     */
    private int retryAttempt;

    public void createRewardedAd() {
        rewardedAd = MaxRewardedAd.getInstance("YOUR_REWARDED_AD_UNIT_ID", AppActivity.getInstance());
        rewardedAd.setListener(this);

        rewardedAd.loadAd();
    }

    //==============================继承max接口代码
    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Resets the backoff so the next failure chain starts again at 2 seconds.
        retryAttempt = 0;
        System.out.println("ad-MAX--" + " 激励广告初始化成功");
        // Bridge calls are queued onto the Cocos game thread instead of running on the SDK
        // callback thread.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(EmitSting.ToString("MaxAd.adHasLoad", "maxAdOk"));
            }
        });
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // 指数退避重试，最长 64 秒
        retryAttempt++;
        // Delay is 2^min(6, attempts) seconds: attempt 1 gives 2000 ms, attempt 3 gives 8000 ms,
        // and attempt 6 and beyond stay at 64000 ms.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // The no-argument Handler binds to the calling thread's Looper, so the retry runs on the
        // thread that delivered this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        rewardedAd.loadAd();
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        rewardedAd.loadAd();

    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        System.out.println("ad-MAX--" + " 广告奖励" + ad.getAdUnitId() + "--" + ad.getPlacement() + "--" + ad.getNetworkName() + "--" + ad.getRevenue());
        System.out.println("ad-MAX--" + "金额--" + "币种: " + reward.getAmount() + " " + reward.getLabel());
        // The payload is comma-joined in this order: USD, network name, network placement, ad unit
        // id, revenue.
        MyJavaInterface.getMaxAdReward("USD," + ad.getNetworkName() + "," + ad.getNetworkPlacement() +"," + ad.getAdUnitId() + ","+ad.getRevenue());
    }

    //===========================================我们自己的代码
    public void showRewardAd() {
        if (rewardedAd != null && rewardedAd.isReady()) {
            System.out.println("ad-MAX--" + " 激励广告初始化成功--播放广告");
            rewardedAd.showAd(AppActivity.getInstance());
        } else {
            System.out.println("ad-MAX--" + " 激励广告初始化失败");
            // With no ready ad, nothing is shown this time; preloadedMaxad calls createRewardedAd
            // on the shared instance to start a load.
            MyJavaInterface.preloadedMaxad();
        }
    }

}
