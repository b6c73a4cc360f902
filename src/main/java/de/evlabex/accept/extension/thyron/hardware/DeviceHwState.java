/*
 * Lists the hardware connection states, each with a fixed numeric value, and lets a caller attach
 * an action code to a state.
 */
package de.evlabex.accept.extension.thyron.hardware;

public enum DeviceHwState {
    DISABLED(1),
    ENABLING(2),
    DISABLING(3),
    IDLE(4),
    CONNECTING(5),
    CONNECTED(6);

    private int mValue;
    /**
     * Defaults to -1. It is stored on the shared constant, so every holder of that state sees
     * whichever code stateFor set last.
     */
    private int actionCode = -1;

    DeviceHwState(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    /**
     * Linear search over values(). It returns null for any number outside 1 to 6.
     */
    public static DeviceHwState valueOf(int value) {
        DeviceHwState[] services = DeviceHwState.values();

        for (int i = 0; i < services.length; i++)
            if (services[i].getValue() == value) return services[i];
        return null;
    }

    public static DeviceHwState stateFor(DeviceHwState state, int status) {
        state.setActionCode(status);
        return state;
    }

}
