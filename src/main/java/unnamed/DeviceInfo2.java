/*
 * Reads identifiers and platform details of the Android device. Telephony values (device ID, SIM
 * serial, SIM state, line number) come from the TelephonyManager looked up through the stored
 * Context. The Android ID comes from the secure settings, and the OS release, the matching
 * version-code name and a timestamp come from static platform data. Failures and, for several
 * lookups, null results become a DeviceException carrying a distinct ErrorCodeEnum string, so
 * callers handle one exception type. The static members need no Context, while the instance ones
 * depend on the Context given to the constructor.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.DeviceException;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * DeviceInfo class fetches various app and hardware details.
 */
public final class DeviceInfo2 {

	private Context context;

	/**
	 * The Context is kept as given and used by every instance lookup. In getImei and
	 * getSimSerialNumber2 a null Context shows up as the not-found DeviceException, because the
	 * NullPointerException is caught there.
	 */
	public DeviceInfo2(final Context context) {
		this.context = context;
	}

	/**
	 * IMEI Number is returned.
	 */
	public String getImei() throws DeviceException {
		// A NullPointerException, raised when the service lookup yields null, becomes the
		// IMEI-not-found DeviceException. A null returned by getDeviceId itself is passed back to
		// the caller unchanged.
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
		} catch (NullPointerException e) {
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_IMEI_NO_NOT_FOUND.toString());
		}
	}

	public String getSimSerialNumber2() throws DeviceException {
		// Same pattern as getImei, with the SIM-number error code; a null serial is returned as
		// is.
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
		} catch (NullPointerException e) {
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_SIM_NO_NOT_FOUND.toString());
		}
	}

	private String checkSimState() throws DeviceException {
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each blocking SIM state throws its own DeviceException. READY, and any state not listed
		// in the switch, falls through to return null, so a normal return carries no value and
		// only signals that no blocking state was found.
		switch (telephonyManager.getSimState()) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_SIM_STATE_UNKNOWN.toString());
		case TelephonyManager.SIM_STATE_ABSENT:
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_SIM_STATE_ABSENT.toString());
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_SIM_STATE_PIN_REQUIRED.toString());
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_SIM_STATE_PUK_REQUIRED.toString());
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_SIM_STATE_NETWORK_LOCKED.toString());
		case TelephonyManager.SIM_STATE_READY:
			break;
		}
		return null;
	}

	/**
	 * To get the android id of the device using Settings class.
	 * 
	 * @return: return the android id of the device as string.
	 */
	public String getAndroidId() throws DeviceException {
		final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Only null is rejected; an empty string would be returned to the caller.
		if (androidId == null) {
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_ID_NOT_FOUND.toString());
		} else {
			return androidId;
		}
	}

	public static String getOsVersion() throws DeviceException {
		final String androidOsVersion = android.os.Build.VERSION.RELEASE.toString();
		if (androidOsVersion == null) {
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_OS_VERSION_NOT_FOUND.toString());
		} else {
			return androidOsVersion;
		}
	}

	public static String getOsName() throws DeviceException {
		String versionRelease = null;
		// Finds the name of the public Build.VERSION_CODES constant whose value equals the running
		// SDK level. getInt is given a throwaway object because these fields are static, and for
		// static fields the argument is ignored.
		final Field[] fields = Build.VERSION_CODES.class.getFields();
		for (final Field field : fields) {
			final String fieldName = field.getName();
			// -1 stays when reading a field fails, and it cannot equal a real SDK level, so
			// unreadable fields never match.
			int fieldValue = -1;
			try {
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (ExceptionInInitializerError e) {
				e.printStackTrace();
			}
			// The loop does not stop at a match: if several constants share the running level, the
			// one met last in getFields order is kept.
			if (fieldValue == Build.VERSION.SDK_INT) {
				versionRelease = fieldName;
			}
		}
		if (versionRelease == null) {
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_OS_NAME_NOT_FOUND.toString());
		} else {
			return versionRelease;
		}
	}

	public static String getTimeStamp() throws DeviceException {
		try {
			// "HH" is a 24-hour clock. For example, 2:05:09 PM on 3 Jan 2024
			// formats as "03012024140509", distinct from 2:05:09 AM.
			return new SimpleDateFormat("ddMMyyyyHHmmss", java.util.Locale.ENGLISH).format(new Date());
		} catch (NullPointerException e) {
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_TIME_STAMP_EXCEPTION.toString());
		} catch (IllegalArgumentException e) {
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_TIME_STAMP_EXCEPTION.toString());
		}
	}

	/**
	 * If the phone number is not stored in the sim. no, it cannot be fetched.
	 * 
	 * @return
	 * @throws DeviceException
	 */
	private String getPhoneNumber() throws DeviceException {
		final String phoneNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getLine1Number();
		// Only a null line number raises the DeviceException; an empty string passes through.
		if (phoneNumber == null) {
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_MOBILE_NO_NOT_FOUND.toString());
		} else {
			return phoneNumber;
		}
	}

	/**
	 * Method to check if the device is rooted
	 * 
	 * @return
	 */
	private static boolean isRooted() {
		try {
			// Counts as rooted if a Superuser.apk file exists under /system/app or any of the
			// three which-su commands starts; an exception from the file check just moves on to
			// the commands.
			if (new File("/system/app/Superuser.apk").exists()) {
				return true;
			}
		} catch (Exception e) {
			// ignored, fall through to the command checks
		}
		if (canExecute("/system/xbin/which su") || canExecute("/system/bin/which su")
				|| canExecute("which su")) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean canExecute(final String command) {
		boolean returnValue = false;
		try {
			// True only means exec started the process without throwing. The process is neither
			// waited for nor read, so its exit status and output play no part.
			Runtime.getRuntime().exec(command);
			returnValue = true;
		} catch (Exception e) {
			returnValue = false;
		}
		return returnValue;
	}

}
