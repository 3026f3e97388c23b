/*
 * Keeps one AppLovin MAX interstitial ad loaded and tells the game when it closes. createAd builds
 * the ad with this object as listener and loads it. Load results pass through helper methods that
 * reset or grow a retry counter, and every close or display failure starts a fresh load. showAd
 * plays the ad when it is ready; otherwise it asks MyJavaInterface to create and load one.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class MaxUtilsInsert extends Activity implements MaxRewardedAdListener {

    /**
     * Instance field that stays null until createAd runs; showAd's null check covers that case.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive load failures; onAdLoadedInterstitialAd resets it to 0.
     */
    private int retryAttemptInterstitialAd;

    void createAd() {
        interstitialAd = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID");

        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    public void onAdLoadedInterstitialAd(MaxAd maxAd) {
        retryAttemptInterstitialAd = 0;
    }

    public void onAdDisplayFailedAd(MaxAd maxAd, MaxError maxError) {
        interstitialAd.loadAd();
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
        onAdDisplayFailedAd(maxAd, maxError);
    }

    @Override
    public void onAdClicked(@NonNull MaxAd maxAd) {

    }

    @Override
    public void onAdLoaded(@NonNull MaxAd maxAd) {
        onAdLoadedInterstitialAd(maxAd);
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd maxAd) {

    }

    @Override
    public void onAdHidden(@NonNull MaxAd maxAd) {
        // The reload starts before the revenue report, so the next ad is already loading when the
        // game learns this one closed.
        interstitialAd.loadAd();
        System.out.println("ad-MAX--" + " 广告奖励" + maxAd.getAdUnitId() + "--" + maxAd.getPlacement() + "--" + maxAd.getNetworkName() + "--" + maxAd.getRevenue());
        // Sent comma-joined in this order: USD, network, network placement, ad unit id, revenue.
        MyJavaInterface.getInterstitialAdReward("USD," + maxAd.getNetworkName() + "," + maxAd.getNetworkPlacement() +"," + maxAd.getAdUnitId() + ","+maxAd.getRevenue());
    }

    @Override
    public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
        onAdLoadFailedAd(s, maxError);
    }

    public void onAdLoadFailedAd(String adUnitId, MaxError error) {
        // 指数退避重试，最长 64 秒
        retryAttemptInterstitialAd++;
        // Uses the same backoff as the rewarded ad, 2^min(6, attempts) seconds: 2 s, then 4 s, and
        // so on, capped at 64 s from the sixth straight failure.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttemptInterstitialAd)));

        // Posted to the Looper of the thread delivering the failure callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onUserRewarded(@NonNull MaxAd maxAd, @NonNull MaxReward maxReward) {

    }

    public void showAd() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd(AppActivity.getInstance());

        } else {
            System.out.println("ad-MAX--" + " 激励广告初始化失败");
            MyJavaInterface.preloadedInterstitialAd();
        }
    }

}
