/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

import java.lang.reflect.InvocationTargetException;

/** Connects to the reader through the named driver class. */
public final class DeviceManager {

    private String driverClassName;
    private DeviceConnParams params;
    private volatile Device device;

    DeviceManager() {
    }

    public void init(Context context, String driverClassName, DeviceConnParams params,
                     DeviceEventListener<ConnectionCloseEvent> listener) {
        this.driverClassName = driverClassName;
        this.params = params;
    }

    public void connect() throws Exception {
        try {
            device = (Device) Class.forName(driverClassName).getConstructor(DeviceConnParams.class).newInstance(params);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    public Device getDevice() {
        return device;
    }

    public void disconnect() {
        Device d = device;
        device = null;
        if (d instanceof ME3xDriver) {
            ((ME3xDriver) d).close();
        }
    }
}
