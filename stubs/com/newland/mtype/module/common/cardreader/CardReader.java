/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface CardReader {

    /** Shows the message and waits for a card; the answer comes to the listener. */
    void openCardReader(OpenCardType[] types, long timeout, TimeUnit unit, String msg, CardRule rule,
                        DeviceEventListener<OpenCardReaderEvent> listener);

    void cancelCardRead();
}
