/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class PinInputEvent extends AbstractProcessDeviceEvent {

    private final byte[] encrypPin;
    private final byte[] ksn;

    public PinInputEvent(boolean success, boolean userCanceled, Exception exception, byte[] encrypPin, byte[] ksn) {
        super(success, userCanceled, exception);
        this.encrypPin = encrypPin;
        this.ksn = ksn;
    }

    public byte[] getEncrypPin() {
        return encrypPin;
    }

    public byte[] getKsn() {
        return ksn;
    }
}
