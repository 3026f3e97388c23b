/*
 * Delivers one init failure, with its error and message, to every non-null listener in the given
 * set, then empties the set.
 */
package com.ironsource.adqualitysdk.sdk.init;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;

import java.util.Set;

final class InitFailedNotifier extends BaseTask {
    private Set<ISAdQualityInitListener> listeners;
    private ISAdQualityInitError error;
    private String message;

    @Override
    public final void execute() {
        for (ISAdQualityInitListener listener : this.listeners) {
            if (listener != null) {
                listener.adQualitySdkInitFailed(this.error, this.message);
            }
        }
        // The constructor keeps the caller's set itself, so clearing it here also empties that set
        // for the caller, and the same listeners are not told twice.
        this.listeners.clear();
    }

    InitFailedNotifier(Set<ISAdQualityInitListener> listeners, ISAdQualityInitError error, String message) {
        this.listeners = listeners;
        this.error = error;
        this.message = message;
    }
}
