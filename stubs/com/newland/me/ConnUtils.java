/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.me;

public final class ConnUtils {

    private static final DeviceManager DEVICE_MANAGER = new DeviceManager();

    private ConnUtils() {
    }

    public static DeviceManager getDeviceManager() {
        return DEVICE_MANAGER;
    }
}
