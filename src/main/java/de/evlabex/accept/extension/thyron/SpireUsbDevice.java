/*
 * Wraps a USB terminal as a CNPDevice that can be created from a UsbDevice, from a Parcel or from
 * JSON. While a UsbDevice is held, its device name and numeric id serve as name and address;
 * otherwise the stored address serves as both.
 */
package de.evlabex.accept.extension.thyron;

import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;

import de.evlabex.accept.sdk.cnp.CNPDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class SpireUsbDevice extends CNPDevice<UsbDevice> {

    public SpireUsbDevice(Parcel in) {
        this.address = in.readString();
        this.device = in.readParcelable(UsbDevice.class.getClassLoader());
    }

    public SpireUsbDevice(UsbDevice device, String address){
        this.device = device;
        this.address = address;
    }

    /**
     * JSON gives only the address, so getDevice returns null for an instance built this way.
     */
    public SpireUsbDevice(JSONObject json) throws JSONException {
        this.device = null;
        this.address = json.getString("address");
    }

    /**
     * Reads fields in the order writeToParcel writes them, address then device.
     */
    public static final Parcelable.Creator<SpireUsbDevice> CREATOR = new Parcelable.Creator<SpireUsbDevice>() {
        public SpireUsbDevice createFromParcel(Parcel in) { return new SpireUsbDevice(in); }
        public SpireUsbDevice[] newArray(int size) { return new SpireUsbDevice[size]; }
    };

    @Override
    public String getName() {
        if(device != null) {
            return device.getDeviceName();
        }

        return valueOrNA(address);
    }

    @Override
    public String getAddress() {
        if(device != null) {
            // The numeric device id as text, e.g. id 1002 gives "1002", not the stored address.
            return (""+device.getDeviceId());
        }

        return valueOrNA(this.address);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(address);
        out.writeParcelable(device, flags);
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

}
