/*
 * When the dispatcher is enabled, asks the manager's session store to load the dispatcher's store
 * key, passing a new DelayedReportTask that wraps this task; otherwise it does nothing.
 */
package com.ironsource.adqualitysdk.sdk.init;

final class CallbackTask extends BaseTask {
    final ReportDispatcher dispatcher;

    @Override
    public final void execute() {
        if (this.dispatcher.enabled) {
            SdkManager.access$14200(this.dispatcher.manager).load(this.dispatcher.storeKey, new DelayedReportTask(this));
        }
    }

    CallbackTask(ReportDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
