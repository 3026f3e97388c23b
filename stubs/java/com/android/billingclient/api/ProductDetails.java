// Stand-in for Google Play Billing (a billing service, not rebuilt here): a product of the store's
// list (products.json beside these classes).
package com.android.billingclient.api;

public class ProductDetails {
    private String productId;
    private String name;
    private OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", name=" + name + ", price="
                + oneTimePurchaseOfferDetails.formattedPrice + "}";
    }

    public static class OneTimePurchaseOfferDetails {
        private String formattedPrice;

        public String getFormattedPrice() {
            return formattedPrice;
        }

        @Override
        public String toString() {
            return formattedPrice;
        }
    }
}
