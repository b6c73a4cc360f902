package de.evlabex.accept.sdk.cnp;

import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Parcelable wrapper around a platform device of type T, identified by an address and a name.
 */
public abstract class CNPDevice<T> implements Parcelable{

    /**
     * JSON keys
     */
    public static final String ADDRESS = "address";
    /**
     * The name returned by getName is stored under this id key.
     */
    public static final String ID = "id";
    protected String id;
    protected String address;



    protected T device;

    /**
     * Get the wrapped device.
     * @return the device object
     */

    public abstract T getDevice();

    /**
     * Get the device address
     */
    public abstract String getAddress();

    /**
     * Get the device name
     */
    public abstract String getName();

    /**
     * Address and name as JSON, or <code>null</code> on failure
     */
    public JSONObject toJSON()
    {
        try {
            JSONObject result = new JSONObject();
            result.put(ADDRESS, getAddress());
            result.put(ID, getName());
            return result;
        }catch (Exception e){

            // Any failure, including from getAddress or getName, yields null instead of an
            // exception.
            return null;
        }
    }

    protected String valueOrNA(String value) {
        // Both null and "" become "N/a".
        return TextUtils.isEmpty(value) ? "N/a" : value;
    }
}
