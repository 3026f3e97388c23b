/*
 * Holds one event: a raw JSON string, a timestamp, and an EventMeta with a numeric code and a
 * label. The constructor sets all of these, and the class has no setters.
 */
package com.ironsource.adqualitysdk.sdk.init;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventRecord {
    private String json;
    private long timestamp;
    private EventMeta meta;

    public EventRecord(String json, int code, String label, long timestamp) {
        this.json = json;
        this.timestamp = timestamp;
        this.meta = new EventMeta(code, label);
    }

    /**
     * Parses a new JSONObject on every call. A null or empty json yields an empty object, while
     * malformed text throws JSONException.
     */
    public final JSONObject parseJson() throws JSONException {
        return !TextUtils.isEmpty(this.json) ? new JSONObject(this.json) : new JSONObject();
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getJson() {
        return this.json;
    }

    public final EventMeta getMeta() {
        return this.meta;
    }

    /**
     * Pairs the code and label passed to EventRecord's constructor; neither field changes
     * afterwards.
     */
    public static final class EventMeta {
        private int code;
        private String label;

        public EventMeta(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public final int getCode() {
            return this.code;
        }

        public final String getLabel() {
            return this.label;
        }
    }
}
