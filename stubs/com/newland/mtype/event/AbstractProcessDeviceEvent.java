/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.event;

public abstract class AbstractProcessDeviceEvent {

    private final boolean success;
    private final boolean userCanceled;
    private final Exception exception;

    protected AbstractProcessDeviceEvent(boolean success, boolean userCanceled, Exception exception) {
        this.success = success;
        this.userCanceled = userCanceled;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }

    public Exception getException() {
        return exception;
    }
}
