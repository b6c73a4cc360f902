/*
 * Holds a device's display name, id, vendor id and product id, and lets it travel through an
 * Android Parcel. writeToParcel and the Parcel constructor must use the same field order. equals
 * and hashCode compare all four fields and treat two nulls as a match.
 */
package de.evlabex.accept.sdk.extensions;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {

    public String displayName;
    public String id;
    public String id_vendor;
    public String id_product;

    /**
     * Leaves all four fields null.
     */
    public Device() {
    }

    /**
     * Leaves id_vendor and id_product null.
     */
    public Device(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public Device(String id, String displayName, String id_vendor, String id_product) {

        this.displayName = displayName;
        this.id = id;
        this.id_vendor = id_vendor;
        this.id_product = id_product;
    }

    /**
     * Reads in exactly the order writeToParcel writes: displayName, id, id_vendor, id_product.
     * Reordering either side would put values into the wrong fields.
     */
    protected Device(Parcel in) {

        this.displayName = in.readString();
        this.id = in.readString();
        this.id_vendor = in.readString();
        this.id_product = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(displayName);
        dest.writeString(id);
        dest.writeString(id_vendor);
        dest.writeString(id_product);
    }

    /**
     * Android looks up this static CREATOR field to rebuild Device objects and arrays from a
     * Parcel.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (!(o instanceof Device)) return false;

        Device device = (Device) o;

        if (displayName != null ? !displayName.equals(device.displayName) : device.displayName != null)
            return false;
        if (id != null ? !id.equals(device.id) : device.id != null) return false;
        if (id_vendor != null ? !id_vendor.equals(device.id_vendor) : device.id_vendor != null)
            return false;
        return id_product != null ? id_product.equals(device.id_product) : device.id_product == null;

    }

    @Override
    public int hashCode() {

        // Folds the fields in with a factor of 31 and counts null as 0, so a Device with all
        // fields null hashes to 0.
        int result = displayName != null ? displayName.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (id_vendor != null ? id_vendor.hashCode() : 0);
        result = 31 * result + (id_product != null ? id_product.hashCode() : 0);
        return result;
    }
}
