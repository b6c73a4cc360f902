/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;

public class BlueToothV100ConnParams extends DeviceConnParams {

    private final String btAddr;

    public BlueToothV100ConnParams(String btAddr) {
        this.btAddr = btAddr;
    }

    public String getBtAddr() {
        return btAddr;
    }

    @Override
    public DeviceConnType getConnectType() {
        return DeviceConnType.BLUETOOTH_V100;
    }
}
