// Stand-in for AppLovin MAX (an ad service, not rebuilt here): what rewarded and interstitial ads
// share. An ad loads on the main thread; showing it displays, rewards (rewarded ads only) and
// closes it at once, and it is no longer ready.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

class FullscreenAd {
    static final String TAG = "AppLovinStandIn";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final boolean rewarded;
    private MaxAdListener listener;
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId, boolean rewarded) {
        this.adUnitId = adUnitId;
        this.rewarded = rewarded;
    }

    void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd " + adUnitId);
        mainHandler.post(() -> {
            loadedAd = new MaxAd(adUnitId);
            Log.i(TAG, "loaded " + adUnitId);
            listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd(Activity activity) {
        MaxAd ad = loadedAd;
        loadedAd = null;
        Log.i(TAG, "showAd " + adUnitId);
        listener.onAdDisplayed(ad);
        if (rewarded) {
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward(1, "reward"));
        }
        listener.onAdHidden(ad);
    }
}
