/*
 * Keeps per-user settings of the extension in an Android SharedPreferences file whose name ends
 * with the current user id: configuration versions, a list of config file names, known terminals
 * with their config version, and the last connected USB or Bluetooth device. getInstance hands out
 * one shared instance and replaces it when the SDK reports a different user id, so callers should
 * fetch it through getInstance each time instead of holding a reference. Every write uses commit,
 * which finishes before the setter returns. The terminal list is parsed from a JSON array string
 * on first access, cached in memory, and rewritten in full after each change.
 */
package de.evlabex.accept.extension.thyron;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.evlabex.accept.extension.thyron.model.DeviceVersion;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.cnp.CNPDevice;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThyronPreferences {

	public static final String CONFIG_FILES = "config_string";
	public final static String THYRON_CONF_VERSION = "configuration_version";
	public final static String THYRON_CONF_VERSION_ON_BC = "configuration_version_bc";
	public final static String THYRON_DEVICE_LIST = "thyron_devices_list";
	public final static String FOR_USER_ID = "user_id";
	public final static String LAST_CONFIG_UPDATE = "last_config_update";
	public final static String LAST_CONNECTED_DEVICE = "last_connected_device";
	
	private static final String NAME = "THYRONEXTENSION_PREFERENCES";
	private static final String BT = "BT";
	private static final String USB = "USB";
	
	private final int DEFAULT_THYRON_CONF_VERSION = 0;
	private final String DEFAULT_THYRON_DEVICES_STRING = "[]";
	private final String DEFAULT_LAST_CONFIG_UPDATE = "";
	private final String DEFAULT_CONFIG_FILES = "";
	private final String DEFAULT_LAST_CONNECTED_DEVICE = "";
	
	private SharedPreferences sharedPreferences;

	/**
	 * Lazy cache of the stored device list: null until getThyronDevices first parses it, then
	 * changed in place and written back by saveThyronDevices.
	 */
	private List<DeviceVersion> thyronDevices = null;
	private static ThyronPreferences mInstance;

	public static ThyronPreferences getInstance(Context context) {
		int userId = AcceptSDK.getUserId();

		// The cached instance is reused only if the user id recorded in its own file equals the
		// SDK's current id; switching from user 5 to user 7 opens the file for 7 and drops the old
		// cached device list with the old instance.
		if (mInstance == null || mInstance.getForUserId() != userId) {
			L.e("ThyronPreferences", "NEW instance for for user id " + userId);
			mInstance = new ThyronPreferences(context, userId);
		} else {
			L.v("ThyronPreferences", "Get instance for user id " + userId);
		}
		return mInstance;
	}
	
	private ThyronPreferences(Context context, int userId) {
		// Appending the user id keeps each user's data apart, e.g. user 7 reads the file
		// THYRONEXTENSION_PREFERENCES7.
		sharedPreferences = context.getSharedPreferences(NAME+userId, Context.MODE_PRIVATE);
		// getInstance compares against this stored value; getForUserId returns -1 when it was
		// never written.
		setForUserId(userId);
	}

	private int getForUserId() {
		return sharedPreferences.getInt(ThyronPreferences.FOR_USER_ID, -1);
	}

	private void setForUserId(int forUserId) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(ThyronPreferences.FOR_USER_ID, forUserId);
		editor.commit();
	}

	private String getThyronDevicesString() {
		return sharedPreferences.getString(ThyronPreferences.THYRON_DEVICE_LIST, DEFAULT_THYRON_DEVICES_STRING);
	}

	private void setThyronDevicesString(String thyronDevicesString) {

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(ThyronPreferences.THYRON_DEVICE_LIST, thyronDevicesString);
		editor.commit();
	}

	public int getThyronConfVerionFromBC() {
		return sharedPreferences.getInt(ThyronPreferences.THYRON_CONF_VERSION_ON_BC, DEFAULT_THYRON_CONF_VERSION);
	}

	public void setThyronConfVersionFromBC(int thyronConfVersion) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(ThyronPreferences.THYRON_CONF_VERSION_ON_BC, thyronConfVersion);
		editor.commit();
	}

	/**
	 * An unset or empty value gives an empty array; otherwise the string is split on ';', so
	 * "a.cfg;b.cfg" yields two names, and names must not contain ';' themselves.
	 */
	public String[] getConfigFiles() {
		String configFiles = sharedPreferences.getString(ThyronPreferences.CONFIG_FILES, DEFAULT_CONFIG_FILES);
		if (TextUtils.isEmpty(configFiles))
			return new String[] {};
		return configFiles.split(";");
	}

	/**
	 * Joins the names with ';' and drops the trailing separator: {"a","b"} builds "a;b;" and
	 * stores "a;b", while an empty array stores "". The array itself must not be null.
	 */
	public void setConfigFiles(String[] configFiles) {
		String temp = "";

		for (int i = 0; i < configFiles.length; i++) {
			L.d("ThyronPreferences", "adding config file: " + configFiles[i]);
			temp += configFiles[i] + ";";
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (temp == null || temp.length() == 0) {
			editor.putString(ThyronPreferences.CONFIG_FILES, "");
		} else {
			if (temp.length() > 0) {
				String configs = temp.substring(0, temp.length() - 1);
				L.e("ThyronPreferences", "Whole config files string: " + configs);

				editor.putString(ThyronPreferences.CONFIG_FILES, configs);
			}
		}
		editor.commit();
	}

	/**
	 * If the stored string is not a valid JSON array the list stays empty; a single entry that
	 * fails to parse is logged and skipped while the others still load.
	 */
	protected List<DeviceVersion> getThyronDevices() {
		if (thyronDevices == null) {
			thyronDevices = new LinkedList<DeviceVersion>();
			String devicesString = getThyronDevicesString();

			JSONArray devicesArray = null;
			try {
				devicesArray = new JSONArray(devicesString);
			} catch (JSONException e) {
				L.e("ThyronPreferences", "Failed to create JSONArray object from serialized devices string", e);
			}

			if (devicesArray != null) {
				for (int i = 0; i < devicesArray.length(); i++) {
					try {
						thyronDevices.add(DeviceVersion.fromJSON(devicesArray.getJSONObject(i)));
					} catch (JSONException e) {
						L.e("ThyronPreferences", "Failed to deserialize single device", e);
					}
				}
			}
		}
		return thyronDevices;
	}

	/**
	 * Devices are matched by device id, so an id already in the list only gets its config version
	 * updated and this path never adds a second entry for it; either way the whole list is saved
	 * at once.
	 */
	private void addThyronDevice(DeviceVersion device) {
		List<DeviceVersion> devices = getThyronDevices();
		for (DeviceVersion dev : devices) {
			if (dev.getDeviceId().equals(device.getDeviceId())) {
				dev.updateConfVersion(device.getConfVersion());
				saveThyronDevices();
				return;
			}
		}

		devices.add(device);
		saveThyronDevices();
	}

	/**
	 * Builds the JSON array text by hand from the cached list; entries that fail to serialize are
	 * left out of the saved string.
	 */
	private void saveThyronDevices() {
		String save = "[";
		for (int i = 0; i < thyronDevices.size(); i++) {
			DeviceVersion device = thyronDevices.get(i);

			try {
				save += device.toJson().toString() + ",";
			} catch (JSONException e) {
				L.e("ThyronPreferences", "Failed to serialize single device", e);
			}
		}
		// remove last comma
		save = save.substring(0, save.length() - 1);
		save += "]";

		setThyronDevicesString(save);
	}

	/**
	 * Compares the terminal's serial number, as decimal text, with each stored device id and
	 * returns the first match, or null when none matches.
	 */
	public DeviceVersion getDeviceForId(ThyronTerminal terminal) {
		List<DeviceVersion> devices = getThyronDevices();

		for (DeviceVersion device : devices) {
			if (device.getDeviceId().compareTo("" + terminal.getSerialNo()) == 0) {
				return device;
			}
		}

		return null;
	}

	public boolean needsDeviceConfigUpdate(ThyronTerminal terminal) {
		int version = getThyronConfVerionCurrentUsed(terminal);
		int versionInBC = getThyronConfVerionFromBC();

		// Zero is the default for a terminal whose version was never recorded, so an unknown
		// terminal always needs an update; a stored 3 against a BC value of 4 returns true as
		// well.
		if (version == 0 || version != versionInBC)
			return true;
		return false;
	}

	public int getThyronConfVerionCurrentUsed(ThyronTerminal terminal) {
		// The key is the version key plus the serial number, e.g. serial 12345 reads
		// "configuration_version12345", so each terminal keeps its own entry.
		return sharedPreferences.getInt(ThyronPreferences.THYRON_CONF_VERSION + terminal.getSerialNo(), DEFAULT_THYRON_CONF_VERSION);
	}

	public void rememberThyronConfigUpdated(ThyronTerminal terminal, int version) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(ThyronPreferences.THYRON_CONF_VERSION + terminal.getSerialNo(), version);
		editor.commit();
	}

	public void addThyronDevice(ThyronTerminal device, int version) {
		addThyronDevice(new DeviceVersion("" + device.getSerialNo(), version));
	}

	/**
	 * With isBT null the slot follows the device's type. With isBT set, a device of the other type
	 * is not stored and that slot is cleared to "". A null device clears the slot chosen by isBT,
	 * or with isBT null writes "" under the bare LAST_CONNECTED_DEVICE key.
	 */
	public void setLastConnectedDevice(CNPDevice device, Boolean isBT) {
		JSONObject json = null;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		String key = "";
		if (isBT != null ){
			key = (isBT) ? ThyronPreferences.BT : ThyronPreferences.USB;
		}
		
		if (device != null) {
			if ( isBT == null){
				if (device instanceof SpireUsbDevice) {
					json = ((SpireUsbDevice) device).toJSON();
					key = ThyronPreferences.USB;
					L.v("ThyronPreferences", "Saving last connected USB");
				}
				if (device instanceof SpireBluetoothDevice) {
					json = ((SpireBluetoothDevice) device).toJSON();
					key = ThyronPreferences.BT;
					L.v("ThyronPreferences", "Saving last connected BT");
				}
			}else{
				if (!isBT && device instanceof SpireUsbDevice) {
					json = ((SpireUsbDevice) device).toJSON();
					key = ThyronPreferences.USB;
					L.v("ThyronPreferences", "Saving last connected USB");
				}
				if (isBT && device instanceof SpireBluetoothDevice) {
					json = ((SpireBluetoothDevice) device).toJSON();
					key = ThyronPreferences.BT;
					L.v("ThyronPreferences", "Saving last connected BT");
				}
			}
		}
		if (json != null) {
			L.v("Accept_ThyronPreferences", "setLastConnectedDevice: "+key+" " + json.toString());
			editor.putString(ThyronPreferences.LAST_CONNECTED_DEVICE + key, json.toString());
		}
		else {
			L.v("Accept_ThyronPreferences", "setLastConnectedDevice: "+key+" null");
			editor.putString(ThyronPreferences.LAST_CONNECTED_DEVICE + key, "");
		}
		editor.commit();
	}

	/**
	 * Reads the BT or USB slot written by setLastConnectedDevice; an empty value means nothing is
	 * stored and null is returned.
	 */
	public CNPDevice getLastConnectedDevice(boolean isBT) {
		L.v("Accept_ThyronPreferences", "getLastConnectedDevice");
		
		String key;
		if (isBT)
			key = ThyronPreferences.BT;
		else
			key = ThyronPreferences.USB;
		
		String deviceString = sharedPreferences.getString(ThyronPreferences.LAST_CONNECTED_DEVICE + key, DEFAULT_LAST_CONNECTED_DEVICE);

		if (TextUtils.isEmpty(deviceString))
			return null;

		L.v("Accept_ThyronPreferences", deviceString);

		try {
			JSONObject json = new JSONObject(deviceString);
			
			CNPDevice device;
			if (isBT)	
				device = new SpireBluetoothDevice(json);
			else 
				device = new SpireUsbDevice(json);
				
			return device;
		} catch (Exception ex) {
			setLastConnectedDevice(null, isBT);
			L.e("ThyronPreferences", "Failed to create device from serialized string", ex);
			return null;
		}
	}
}
