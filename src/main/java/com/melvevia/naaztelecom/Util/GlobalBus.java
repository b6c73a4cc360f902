/*
 * Every call returns the same default EventBus, so all screens share one bus.
 */
package com.melvevia.naaztelecom.Util;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: the default EventBus, which the screens also test for registration.
 */
public class GlobalBus {
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
