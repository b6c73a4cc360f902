/*
 * Wraps a Bluetooth terminal as a CNPDevice that can be created from a BluetoothDevice, from a
 * Parcel or from JSON holding only an address. When no BluetoothDevice is held, the name and
 * address fall back to the stored address, and getDevice looks the device up by that address on
 * the default adapter.
 */
package de.evlabex.accept.extension.thyron;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.evlabex.accept.sdk.cnp.CNPDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class SpireBluetoothDevice extends CNPDevice<BluetoothDevice> {

    /**
     * Reads fields in the order writeToParcel writes them, address then device; changing one side
     * requires changing the other.
     */
    public static final Parcelable.Creator<SpireBluetoothDevice> CREATOR = new Parcelable.Creator<SpireBluetoothDevice>() {
        public SpireBluetoothDevice createFromParcel(Parcel in) { return new SpireBluetoothDevice(in); }
        public SpireBluetoothDevice[] newArray(int size) { return new SpireBluetoothDevice[size]; }
    };

    public SpireBluetoothDevice(Parcel in) {
        this.address = in.readString();
        this.device = in.readParcelable(BluetoothDevice.class.getClassLoader());
    }

    public SpireBluetoothDevice(BluetoothDevice device, String address) {
        this.device = device;
        this.address = address;
    }

    public SpireBluetoothDevice(JSONObject json) throws JSONException {
        this.device = null;
        this.address = json.getString("address");
    }

    @Override
    public String getName() {
        // A null or empty device name falls back to the device's address.
        if (device != null){
            if (TextUtils.isEmpty(device.getName())){
                return valueOrNA(device.getAddress());
            }
            return device.getName();
        }
        return valueOrNA(address);
    }

    @Override
    public String getAddress() {
        if (device != null)
            return valueOrNA(device.getAddress());
        return valueOrNA(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(address);
        out.writeParcelable(device, flags);
    }

    @Override
    public BluetoothDevice getDevice() {
        if(device != null) {
            return device;
        }else{
            // Needs a Bluetooth adapter; getDefaultAdapter returns null on hardware without
            // Bluetooth.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return bluetoothAdapter.getRemoteDevice(address);
        }
    }


}
