/*
 * Forwards each received JSON event to EventSender, tagged RECEIVED, together with an object taken
 * from the manager reached through the shared InitHelper.
 */
package com.ironsource.adqualitysdk.sdk.init;

import org.json.JSONObject;

class EventReceiver implements EventListener {
    EventReceiver(InitHelper holder) {
        this.holder = holder;
    }

    private InitHelper holder;
    @Override
    public void onEventReceived(JSONObject event) {
        EventSender.sendEvent(SdkManager.access$14100(this.holder.manager), EventType.RECEIVED, event);
    }
}
