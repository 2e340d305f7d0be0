/** Stand-in for the RongCloud IM SDK's bundled EventBus (not available here): hands every call on to greenrobot EventBus 2.4.0. */
package io.rong.eventbus;

public class EventBus {
    /**
     * Shares greenrobot's default bus; RongCloud's is separate.
     */
    private static final EventBus sDefault = new EventBus(de.greenrobot.event.EventBus.getDefault());

    private final de.greenrobot.event.EventBus mBus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        mBus = bus;
    }

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        mBus.post(event);
    }

    public void postSticky(Object event) {
        mBus.postSticky(event);
    }
}
