package com.sec.biometric.license;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the vendor's biometric licence service, which cannot be had here. It always refuses: every
 * activation answers the status broadcast with a failure, and no permission is ever granted.
 */
public class SecBiometricLicenseManager {

    public static final String ACTION_LICENSE_STATUS = "edm.intent.action.license.status";
    private static SecBiometricLicenseManager instance;
    private final Context context;

    private SecBiometricLicenseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SecBiometricLicenseManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SecBiometricLicenseManager(context);
        }
        return instance;
    }

    /**
     * licenseKey and packageName are ignored here, while the vendor's manager checks the key
     * before it broadcasts any result.
     */
    public void activateLicense(String licenseKey, String packageName) {
        Intent status = new Intent(ACTION_LICENSE_STATUS);
        status.putExtra("edm.intent.extra.license.status", "fail");
        status.putExtra("edm.intent.extra.license.errorcode", 201);
        context.sendBroadcast(status);
    }
}
