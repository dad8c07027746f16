// Stand-in for the Easemob chat SDK (com.easemob.EMNotifierEvent), written for this app; not the real SDK.
package com.easemob;

/**
 * One chat event: its kind and its data (an EMMessage for EventNewMessage).
 */
public class EMNotifierEvent {

    public enum Event {
        EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
