/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.event;

import android.os.Handler;

/** Gets the reader's answers; with no UI handler the SDK calls back on its own thread. */
public interface DeviceEventListener<T> {

    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}
