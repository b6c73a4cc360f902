/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype;

public class BatteryInfo {

    private final String electricBattery;

    public BatteryInfo(String electricBattery) {
        this.electricBattery = electricBattery;
    }

    /** Charge in percent. */
    public String getElectricBattery() {
        return electricBattery;
    }
}
