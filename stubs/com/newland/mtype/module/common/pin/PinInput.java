/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface PinInput {

    /** Asks the customer for the PIN on the reader; the enciphered PIN block comes to the listener. */
    void startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType inputType, String acctHash,
                               int maxLen, byte[] padding, boolean enterEnabled, String msg, long timeout,
                               TimeUnit unit, DeviceEventListener<PinInputEvent> listener);

    /** The reader's RSA public key, which a digital envelope for the DUKPT key is made for. */
    PublicKey getPublicKey(LoadPKType type, int index);

    LoadDukptResultCode loadDukptKey(byte keyIndex, byte ksnIndex, byte type, byte[] envelope);
}
