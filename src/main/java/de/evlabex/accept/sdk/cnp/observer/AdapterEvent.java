/*
 * Each adapter state is a single shared enum constant that also carries a mutable action code, one
 * of the ACTION_IDLE constants. Whatever code was set last is read by every holder of that
 * constant.
 */
package de.evlabex.accept.sdk.cnp.observer;

public enum AdapterEvent {

    ADAPTER_DISABLED,
    ADAPTER_ENABLING,
    ADAPTER_IDLE,
    ADAPTER_DISABLING;

    public final static int ACTION_IDLE                              = 1;
    public final static int ACTION_IDLE_CONNECTION_FAILED            = 2;
    public final static int ACTION_IDLE_CONNECTION_LOST              = 3;
    public final static int ACTION_IDLE_CONNECTION_FINISHED          = 4;
    public final static int ACTION_IDLE_CONF_UPDATE_FAILED           = 5;
    public final static int ACTION_IDLE_CONNECTION_FAILED_CRITICAL   = 6;

    /**
     * Starts at -1 until a code is set through setActionCode or eventFor.
     */
    private int actionCode = -1;

    public void setActionCode(int code) {
        actionCode = code;
    }

    public int getActionCode() {
        return actionCode;
    }

    /**
     * Writes the code onto the shared constant and returns that same constant. For example,
     * eventFor(ADAPTER_IDLE, ACTION_IDLE_CONNECTION_LOST) leaves ADAPTER_IDLE reporting 3 until
     * another call overwrites it.
     */
    public static AdapterEvent eventFor(AdapterEvent state, int code) {

        state.setActionCode(code);

        return state;
    }
}
