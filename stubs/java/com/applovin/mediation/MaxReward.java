// Stand-in for AppLovin MAX (an ad service, not rebuilt here): the reward a rewarded ad gives.
package com.applovin.mediation;

public class MaxReward {
    private final int amount;
    private final String label;

    public MaxReward(int amount, String label) {
        this.amount = amount;
        this.label = label;
    }

    public int getAmount() {
        return amount;
    }

    public String getLabel() {
        return label;
    }
}
