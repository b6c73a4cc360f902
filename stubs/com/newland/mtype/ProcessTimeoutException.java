/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype;

/** The reader waited for the customer until its timeout. */
public class ProcessTimeoutException extends DeviceRTException {

    public ProcessTimeoutException(String msg) {
        super(-2, msg);
    }
}
