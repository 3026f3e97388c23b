// Stand-in for Adjust (an analytics service, not rebuilt here): an event with its token,
// revenue and product id.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;
    Double revenue;
    String currency;
    String productId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
