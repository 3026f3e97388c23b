/*
 * Adapts the public init listener callbacks to the manager reached through InitHelper. A failure
 * passes its error and message to the manager's failure entry, which InitErrorCallback also uses,
 * and success calls a separate manager entry that takes no arguments.
 */
package com.ironsource.adqualitysdk.sdk.init;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;

final class InitListenerAdapter implements ISAdQualityInitListener {
    private InitHelper holder;

    InitListenerAdapter(InitHelper holder) {
        this.holder = holder;
    }

    @Override
    public final void adQualitySdkInitFailed(ISAdQualityInitError error, String message) {
        SdkManager.access$16100(this.holder.manager, error, message);
    }

    @Override
    public final void adQualitySdkInitSuccess() {
        SdkManager.access$14000(this.holder.manager);
    }
}
