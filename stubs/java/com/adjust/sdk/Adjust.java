// Stand-in for Adjust (an analytics service, not rebuilt here): logs each event and ad
// revenue it receives, with all their fields.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static final String TAG = "AdjustStandIn";

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent token=" + event.eventToken + " revenue=" + event.revenue
                + " currency=" + event.currency + " productId=" + event.productId);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i(TAG, "trackAdRevenue source=" + adRevenue.source + " revenue=" + adRevenue.revenue
                + " currency=" + adRevenue.currency + " network=" + adRevenue.adRevenueNetwork
                + " unit=" + adRevenue.adRevenueUnit + " placement=" + adRevenue.adRevenuePlacement);
    }
}
