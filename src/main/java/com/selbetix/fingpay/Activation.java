/*
 * Lets the user activate a biometric license with one button. A tap disables the button, registers
 * mReceiver for the license status broadcast and asks SecBiometricLicenseManager to activate the
 * key for this app's package. The outcome arrives later through that broadcast: the receiver
 * unregisters itself and shows the status, then closes the activity on success or re-enables the
 * button for a retry.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sec.biometric.license.SecBiometricLicenseManager;
import com.selbetix.fingpay.utils.Utils;

public class Activation extends Activity {
    private Context context;
    private SecBiometricLicenseManager mLicenseMgr;
    private Button activateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.logD(">>> onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activation);

        context = this;
        mLicenseMgr = SecBiometricLicenseManager.getInstance(context);

        activateBtn = (Button) findViewById(R.id.btn_activate_license);
        activateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate();
            }
        });
    }

    private void activate() {
        // Disabling first keeps a second tap from starting another request while one is pending.
        activateBtn.setEnabled(false);

        // False means the request threw before any status could arrive, so the receiver registered
        // for it is removed before the activity closes.
        if (!activateIrisLicense()) {
            unregisterReceiver(mReceiver);
            finish();
        }
    }

    /**
     * Returns true once the request is sent, not when activation succeeds; the outcome only comes
     * through mReceiver.
     */
    protected Boolean activateIrisLicense() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("edm.intent.action.license.status");
            filter.addAction("edm.intent.action.license.status");
            registerReceiver(mReceiver, filter);

            String key = "YOUR_LICENSE_KEY";
            String packageName = getApplicationContext().getPackageName();
            Utils.logI("Activation packageName: " + packageName);
            mLicenseMgr.activateLicense(key, packageName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(context, getString(R.string.fail_status));
            return false;
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.logD("Received " + intent.getAction());

            if (intent.getAction().equals("edm.intent.action.license.status")) {
                // Unregistering on the first status broadcast lets a retry register the receiver
                // again without it being registered twice.
                unregisterReceiver(mReceiver);

                Bundle extras = intent.getExtras();
                String status = extras.getString("edm.intent.extra.license.status");
                int err_code = extras.getInt("edm.intent.extra.license.errorcode");

                if (status.equals("success")) {
                    Utils.showToast(context,getString(R.string.status_equals)+ status + " ,  " + getString(R.string.license_activated));
                    finish();
                } else {
                    Utils.showToast(context,getString(R.string.status_equals)+ status + " , " + getString(R.string.error_code) + err_code);
                    // Re-enabling lets the user tap again, which repeats both the registration and
                    // the request.
                    activateBtn.setEnabled(true);
                }
            }
        }
    };
}
