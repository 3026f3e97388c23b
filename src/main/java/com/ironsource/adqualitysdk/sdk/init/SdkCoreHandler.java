/*
 * A Handler on the looper given at construction that passes message code 1 back to its owning
 * SdkCore through a static accessor, and lets Handler's default handling take every other code.
 */
package com.ironsource.adqualitysdk.sdk.init;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SdkCoreHandler extends Handler {

    private SdkCore outer;

    @Override
    public final void handleMessage(Message message) {
        if (message.what != 1) {
            super.handleMessage(message);
            return;
        }

        // Message 1 is handed back to the owning instance.
        SdkCore.access$13600(outer);
    }

    SdkCoreHandler(SdkCore owner, Looper looper) {
        super(looper);
        this.outer = owner;
    }
}
