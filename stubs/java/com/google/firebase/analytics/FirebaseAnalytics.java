// Stand-in for Firebase Analytics (an analytics service, not rebuilt here): logs each event it
// receives with its parameters and the user id.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class FirebaseAnalytics {
    public static final String TAG = "FirebaseStandIn";

    private String userId;

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String VALUE = "value";
        public static final String ITEM_ID = "item_id";
    }

    public static class Event {
        public static final String AD_IMPRESSION = "ad_impression";
        public static final String PURCHASE = "purchase";
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
    }

    /**
     * Each call gives a new object with its own user id, while Firebase returns one shared
     * instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    /**
     * A null bundle throws here, unlike Firebase, which accepts null parameters.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> fields = new TreeMap<>();
        for (String key : params.keySet()) {
            fields.put(key, params.get(key));
        }
        Log.i(TAG, "logEvent " + name + " " + fields + " userId=" + userId);
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId " + id);
    }
}
