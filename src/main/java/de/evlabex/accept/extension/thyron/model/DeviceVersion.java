/*
 * Pairs a device id with a configuration version number and converts it to and from a JSONObject
 * with the keys device_id and conf_version. toJson writes the same two keys that fromJSON reads,
 * so its output parses back to an equal pair. updateConfVersion changes the version in place,
 * while the id stays fixed after construction.
 */
package de.evlabex.accept.extension.thyron.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceVersion {

    private static final String DEVICEID = "device_id";
    private static final String CONFVERSION = "conf_version";
    private String deviceId = "";
    private int confVersion = 0;

    public DeviceVersion(String deviceId, int confVersion) {
        this.deviceId = deviceId;
        this.confVersion = confVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getConfVersion() {
        return confVersion;
    }

    public void updateConfVersion(int version) {
        confVersion = version;
    }

    public static DeviceVersion fromJSON(JSONObject json) throws JSONException {
        // A missing or mistyped key makes getString or getInt throw JSONException, and no object
        // is created.
        String deviceId = json.getString(DEVICEID);
        int confVersion = json.getInt(CONFVERSION);
        return new DeviceVersion(deviceId, confVersion);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(DEVICEID, deviceId);
        json.put(CONFVERSION, confVersion);
        return json;
    }
}
