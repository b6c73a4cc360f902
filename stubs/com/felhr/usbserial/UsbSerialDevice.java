/*
 * Stand-in for the felHR85 UsbSerial library (com.felhr.usbserial): a serial port over a USB
 * device's bulk endpoints. Only the members that the terminal extension's UsbService calls.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public abstract class UsbSerialDevice implements UsbSerialInterface {

    protected final UsbDevice device;
    protected final UsbDeviceConnection connection;

    protected UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /**
     * Every device is driven as a CDC ACM serial device; null when there is nothing to open.
     */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        if (device == null || connection == null) {
            return null;
        }
        // The felHR85 library picks a driver from the device's vendor and product IDs (FTDI,
        // CP210x, CH34x, PL2303 or CDC), while this stub treats every non-null device as CDC.
        return new CDCSerialDevice(device, connection);
    }

    public abstract boolean open();

    public abstract void close();

    public abstract void write(byte[] data);

    public abstract void read(UsbReadCallback callback);

    public abstract void setBaudRate(int baudRate);

    public abstract void setDataBits(int dataBits);

    public abstract void setStopBits(int stopBits);

    public abstract void setParity(int parity);

    public abstract void setFlowControl(int flowControl);

    public abstract void getCTS(UsbCTSCallback callback);

    public abstract void getDSR(UsbDSRCallback callback);
}
