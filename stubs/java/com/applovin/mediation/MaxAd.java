// Stand-in for AppLovin MAX (an ad service, not rebuilt here): a loaded ad, served by the
// stand-in network with a fixed revenue.
package com.applovin.mediation;

public class MaxAd {
    public static final String NETWORK_NAME = "StandInNetwork";
    public static final double REVENUE = 0.0125;

    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return NETWORK_NAME;
    }

    public String getPlacement() {
        return "default";
    }

    public String getNetworkPlacement() {
        return "standin-" + adUnitId;
    }

    public double getRevenue() {
        return REVENUE;
    }
}
