/*
 * Lets the user pick an iris scanner option, saves the choice in shared preferences and moves on
 * to FingerPrintScreen with IS_IRIS set. One option is shown only on screens of 7 inches or more.
 * The other requires a separate app identified by package name; when that app is absent, its
 * app-store page opens instead and this screen stays. The TYPE, SUPER_MERCHANTID and IMEI extras
 * are forwarded unchanged.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.Utils;

public class IrisScannerScreen extends Activity {
    private Context context;
    private RadioGroup radioGroup;
    private RadioButton samsungRb;
    private Button nextBtn;
    boolean isIris;
    private DataSource dataSource;
    int type;
    private String superMerchId, imei;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iris_scanner_screen);
        context = this;
        dataSource = new DataSource(context);

        radioGroup = (RadioGroup) findViewById(R.id.rg_scanner);
        samsungRb = (RadioButton) findViewById(R.id.rb_samsung);
        nextBtn = findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        Utils.checkScreenSize(context);
        // Globals.screenInches is filled in by the Utils.checkScreenSize call just above, so that
        // call must come first.
        if (Globals.screenInches >= 7.0) {
            samsungRb.setVisibility(View.VISIBLE);
        } else {
            samsungRb.setVisibility(View.GONE);
        }

        // Preselects the saved choice; an absent or unrecognised stored value leaves nothing
        // checked.
        String scannerValue = dataSource.shardPreferences.getValue("IRIS_SCANNER");
        if (Utils.isValidString(scannerValue)) {
            if (scannerValue.equalsIgnoreCase("101")) {
                radioGroup.check(R.id.rb_samsung);
            } else if (scannerValue.equalsIgnoreCase("102")) {
                radioGroup.check(R.id.rb_biomatiques);
            }
        }

        Intent intent = getIntent();
        if (intent != null) {
            // TYPE falls back to 1 when absent. IS_IRIS is read here, but next() always forwards
            // true.
            type = intent.getIntExtra("TYPE", 1);
            superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
            imei = intent.getStringExtra("IMEI");
            isIris = intent.getBooleanExtra("IS_IRIS", true);
        }
        nextBtn.setText(getString(R.string.done));
    }

    /**
     * Saves the choice before moving on, so it is preselected on the next visit.
     */
    private void next() {
        final int rbId = radioGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is selected.
        if (rbId == 0 || rbId == -1) {
            Utils.showToast(context, getString(R.string.sel_scanner));
        } else if (rbId == R.id.rb_samsung) {
            dataSource.shardPreferences.set("IRIS_SCANNER", "101");
            // Samsung Iris Scanner
            Intent intent = new Intent(context, FingerPrintScreen.class);
            // Because this screen finishes right after, the result FingerPrintScreen sets goes
            // straight to the activity that started this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.putExtra("TYPE", type);
            intent.putExtra("SUPER_MERCHANTID", superMerchId);
            intent.putExtra("IMEI", imei);
            intent.putExtra("IS_IRIS", true);
            startActivity(intent);
            finish();
        } else if (rbId == R.id.rb_biomatiques) {
            dataSource.shardPreferences.set("IRIS_SCANNER", "102");
            //Biomatiques Iris Scanner
            String packageName = "com.biomatiques.rdservice.iris";
            // When the app is missing, the choice is still saved but this screen stays open, so
            // the user can install the app, return and press the button again.
            if (!Utils.appInstalledOrNot(context,packageName)){
                checkApp(packageName);
            }else {
                Intent intent = new Intent(context, FingerPrintScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtra("TYPE", type);
                intent.putExtra("SUPER_MERCHANTID", superMerchId);
                intent.putExtra("IMEI", imei);
                intent.putExtra("IS_IRIS", true);
                startActivity(intent);
                finish();
            }
        }
    }

    private void checkApp(String packageName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
