/*
 * Notifies the manager behind the shared InitHelper, through an entry that takes no arguments,
 * when the SDK reports it is ready.
 */
package com.ironsource.adqualitysdk.sdk.init;

final class SdkReadyCallback implements ReadyListener {
    private InitHelper holder;

    SdkReadyCallback(InitHelper holder) {
        this.holder = holder;
    }

    @Override
    public final void onReady() {
        SdkManager.access$14900(this.holder.manager);
    }
}
