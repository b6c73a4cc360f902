/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype;

import java.util.Date;

public interface Device {

    void setBundle(Object bundle);

    Object getBundle();

    boolean isAlive();

    DeviceInfo getDeviceInfo();

    BatteryInfo getBatteryInfo();

    void setDeviceDate(Date date);

    /** The reader's module of that type: CardReader, Swiper, PinInput, EmvModule or LCD. */
    Object getStandardModule(ModuleType type);
}
