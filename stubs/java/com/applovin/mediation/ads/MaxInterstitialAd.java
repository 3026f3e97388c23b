// Stand-in for AppLovin MAX (an ad service, not rebuilt here): an interstitial ad.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId, false);
    }

    public void setListener(MaxAdListener listener) {
        listen(listener);
    }
}
