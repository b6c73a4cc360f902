/*
 * Lets the user pick a fingerprint scanner from a radio group and remembers the choice under the
 * "SCANNER" preference as a digit from "1" to "8". onCreate restores the saved choice and reads
 * the TYPE, SUPER_MERCHANTID, IMEI and IS_IRIS extras. The button runs next(), which saves the new
 * choice and maps it to the package of that scanner's service app. If that app is missing, next()
 * opens its store page; otherwise it starts FingerPrintScreen with the extras and closes this
 * screen.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.Utils;

public class ScannerScreen extends Activity {

    /**
     * Holds this activity; it is used for the DataSource, toasts, the install check and the
     * intent.
     */
    private Context context;
    private DataSource dataSource;
    private RadioGroup radioGroup;
    private Button nextBtn;
    int type;
    private String superMerchId;
    private String imei;
    boolean isIris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_screen);
        context = this;
        dataSource = new DataSource(context);
        radioGroup = (RadioGroup) findViewById(R.id.rg_scanner);
        nextBtn = (Button) findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        // Each stored digit selects one radio button. A missing or unknown value leaves nothing
        // checked, so next() shows the prompt toast until the user picks a scanner.
        String scanner = dataSource.shardPreferences.getValue("SCANNER");
        if (Utils.isValidString(scanner)) {
            if (scanner.equalsIgnoreCase("1")) {
                radioGroup.check(R.id.rb_three_m);
            } else if (scanner.equalsIgnoreCase("2")) {
                radioGroup.check(R.id.rb_secugen);
            } else if (scanner.equalsIgnoreCase("3")) {
                radioGroup.check(R.id.rb_precision);
            } else if (scanner.equalsIgnoreCase("4")) {
                radioGroup.check(R.id.rb_mantra);
            } else if (scanner.equalsIgnoreCase("5")) {
                radioGroup.check(R.id.rb_morpho);
            } else if (scanner.equalsIgnoreCase("6")) {
                radioGroup.check(R.id.rb_startek);
            } else if (scanner.equalsIgnoreCase("7")) {
                radioGroup.check(R.id.rb_evolute);
            } else if (scanner.equalsIgnoreCase("8")) {
                radioGroup.check(R.id.rb_tatvik);
            }
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A missing TYPE falls back to 1. Missing string extras leave superMerchId and imei
            // null, and they are passed on as null. If there is no intent at all, the fields keep
            // their defaults (0, null, false).
            type = intent.getIntExtra("TYPE", 1);
            superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
            imei = intent.getStringExtra("IMEI");
            isIris = intent.getBooleanExtra("IS_IRIS", false);
        }

        // The button label is set in code, so it overrides whatever text the layout gives the
        // button.
        nextBtn.setText(getString(R.string.done));
    }

    private void next() {
        int selectedId = radioGroup.getCheckedRadioButtonId();
        String packageName = null;
        // getCheckedRadioButtonId returns -1 when no button is checked; the 0 test also rejects a
        // zero id.
        if (selectedId != 0 && selectedId != -1) {
            if (selectedId == R.id.rb_three_m) {
                // Each branch writes the digit that onCreate reads back, so the two mappings must
                // stay in step. For example, picking rb_mantra saves "4", and on the next visit
                // "4" checks rb_mantra again.
                dataSource.shardPreferences.set("SCANNER", "1");
                packageName = "com.rd.gemalto.com.rdserviceapp";
            } else if (selectedId == R.id.rb_secugen) {
                dataSource.shardPreferences.set("SCANNER", "2");
                packageName = "com.secugen.rdservice";
            }else if (selectedId == R.id.rb_precision) {
                dataSource.shardPreferences.set("SCANNER", "3");
                packageName = "com.precision.pb510.rdservice";
            } else if (selectedId == R.id.rb_mantra) {
                dataSource.shardPreferences.set("SCANNER", "4");
                packageName = "com.mantra.rdservice";
            } else if (selectedId == R.id.rb_morpho) {
                dataSource.shardPreferences.set("SCANNER", "5");
                packageName = "com.scl.rdservice";
            } else if (selectedId == R.id.rb_startek) {
                dataSource.shardPreferences.set("SCANNER", "6");
                packageName = "com.acpl.registersdk";
            } else if (selectedId == R.id.rb_evolute) {
                dataSource.shardPreferences.set("SCANNER", "7");
                packageName = "com.evolute.rdservice";
            } else if (selectedId == R.id.rb_tatvik) {
                dataSource.shardPreferences.set("SCANNER", "8");
                packageName = "com.tatvik.bio.tmf20";
            }
            // Open the store page when the scanner's service app is not installed
            if (!Utils.appInstalledOrNot(context, packageName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
            Intent intentFp = new Intent(context, FingerPrintScreen.class);
            // With FLAG_ACTIVITY_FORWARD_RESULT, the result set by FingerPrintScreen goes to
            // whatever started this screen for a result. finish() then removes this screen from
            // the back stack.
            intentFp.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intentFp.putExtra("TYPE", type);
            intentFp.putExtra("SUPER_MERCHANTID", superMerchId);
            intentFp.putExtra("IMEI", imei);
            intentFp.putExtra("IS_IRIS", false);
            startActivity(intentFp);
            finish();
        } else {
            Utils.showToast(context, getString(R.string.sel_scanner));
        }
    }


}
