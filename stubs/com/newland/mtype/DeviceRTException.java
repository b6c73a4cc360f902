/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype;

public class DeviceRTException extends RuntimeException {

    private final int code;

    public DeviceRTException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public DeviceRTException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }
}
