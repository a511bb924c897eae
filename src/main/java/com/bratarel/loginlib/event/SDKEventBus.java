/*
 * Wraps its own EventBus instance, separate from EventBus.getDefault(), so subscribers must
 * register here to receive login events.
 */
package com.bratarel.loginlib.event;

import de.greenrobot.event.EventBus;

/**
 * 登录库的事件总线
 */
public class SDKEventBus {
    private static final EventBus bus = new EventBus();

    public static EventBus getDefault() {
        return bus;
    }

    public static void register(Object subscriber) {
        bus.register(subscriber);
    }
}
