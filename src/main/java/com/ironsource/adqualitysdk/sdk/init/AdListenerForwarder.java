/*
 * Relays ad-closed and ad-displayed events to the ad listener currently held by the manager behind
 * the shared InitHelper, and drops the event when that listener is null.
 */
package com.ironsource.adqualitysdk.sdk.init;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;

final class AdListenerForwarder implements ISAdQualityAdListener {
    private InitHelper holder;

    @Override
    public final void adClosed(String adUnit, ISAdQualityAdType adType) {
        // The null check lets ad events arrive before any ad listener is registered without
        // failing.
        if (SdkManager.access$13800(this.holder.manager) != null) {
            SdkManager.access$13800(this.holder.manager).adClosed(adUnit, adType);
        }
    }

    @Override
    public final void adDisplayed(String adUnit, ISAdQualityAdType adType) {
        if (SdkManager.access$13800(this.holder.manager) != null) {
            SdkManager.access$13800(this.holder.manager).adDisplayed(adUnit, adType);
        }
    }

    AdListenerForwarder(InitHelper holder) {
        this.holder = holder;
    }
}
