// Stand-in for AppLovin MAX (an ad service, not rebuilt here): a rewarded ad's listener.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
