/*
 * Starts the payment screen or the history screen for a result, and writes whatever comes back
 * into one text view. Both buttons share merchant(), which adds the common extras to a new Intent.
 * The payment button then adds the customer's fields, the amount and the location.
 * onActivityResult builds its report from the result code and the extras. It never looks at the
 * request code, so replies from both screens are shown the same way.
 */
package com.selbetix.fingpay.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetix.fingpay.HistoryScreen;
import com.selbetix.fingpay.HomeScreen;
import com.selbetix.fingpay.R;

/**
 * Example host of the AEPS/UPI screens: it does the host app's part only. It starts HomeScreen (or HistoryScreen)
 * for a result with the merchant's and the customer's data, and shows the result that comes back.
 */
public class HostActivity extends Activity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult receives them but never
     * branches on them.
     */
    static final int PAYMENT = 1, HISTORY = 2;
    /** The host's own values: its super merchant id, the device's IMEI and the shop's location. */
    static final String SUPER_MERCHANT_ID = "SM1001", IMEI = "356938035643809";
    /**
     * Sent as double extras, so a receiver has to read them with getDoubleExtra, while the amount
     * goes as a String.
     */
    static final double LATITUDE = 19.0760, LONGITUDE = 72.8777;

    /**
     * The fields are read when a button is clicked, not in onCreate, so any edit the user makes
     * after the prefilled defaults is what gets sent.
     */
    private EditText userEt, passwordEt, aadhaarEt, mobileEt, amountEt;
    private TextView resultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingpay_example_host);
        userEt = (EditText) findViewById(R.id.et_host_user);
        passwordEt = (EditText) findViewById(R.id.et_host_password);
        aadhaarEt = (EditText) findViewById(R.id.et_host_aadhaar);
        mobileEt = (EditText) findViewById(R.id.et_host_mobile);
        amountEt = (EditText) findViewById(R.id.et_host_amount);
        resultTv = (TextView) findViewById(R.id.tv_host_result);
        userEt.setText("merchant1");
        passwordEt.setText("1234");
        aadhaarEt.setText("234567890124");
        mobileEt.setText("9876543210");
        amountEt.setText("500");
        findViewById(R.id.btn_host_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = merchant(new Intent(HostActivity.this, HomeScreen.class));
                intent.putExtra("AADHAAR_NUMBER", aadhaarEt.getText().toString());
                intent.putExtra("MOBILE_NUMBER", mobileEt.getText().toString());
                intent.putExtra("AMOUNT", amountEt.getText().toString());
                intent.putExtra("REMARKS", "example host");
                // Prefixing the current time in milliseconds gives a new id on each press, unless
                // two presses fall in the same millisecond.
                intent.putExtra("TXN_ID", "HOST" + System.currentTimeMillis());
                intent.putExtra("AMOUNT_EDITABLE", true);
                intent.putExtra("LATITUDE", LATITUDE);
                intent.putExtra("LONGITUDE", LONGITUDE);
                startActivityForResult(intent, PAYMENT);
            }
        });
        findViewById(R.id.btn_host_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History gets only the merchant extras, not the customer's fields or the amount.
                startActivityForResult(merchant(new Intent(HostActivity.this, HistoryScreen.class)), HISTORY);
            }
        });
    }

    /**
     * Adds the extras both screens share and returns the same Intent, so it can wrap the
     * constructor call inline. The user id and password are read from their fields on every call.
     */
    private Intent merchant(Intent intent) {
        intent.putExtra("SUPER_MERCHANTID", SUPER_MERCHANT_ID);
        intent.putExtra("MERCHANT_USERID", userEt.getText().toString());
        intent.putExtra("MERCHANT_PASSWORD", passwordEt.getText().toString());
        intent.putExtra("IMEI", IMEI);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any resultCode other than RESULT_OK, custom codes included, is reported as cancelled.
        StringBuilder text = new StringBuilder(resultCode == RESULT_OK ? "Result: OK" : "Result: cancelled");
        // A null Intent, or one without extras, leaves only the first line.
        if (data != null && data.getExtras() != null) {
            // A missing TRANS_TYPE shows as 0.
            int type = data.getIntExtra("TRANS_TYPE", 0);
            text.append("\nTRANS_TYPE: ").append(type);
            // The presence of BALANCE_AMOUNT picks the balance line over the amount line. When
            // neither extra exists, the amount line shows 0.0.
            if (data.hasExtra("BALANCE_AMOUNT")) {
                text.append("\nBALANCE_AMOUNT: ").append(data.getDoubleExtra("BALANCE_AMOUNT", 0));
            } else {
                text.append("\nTRANS_AMOUNT: ").append(data.getDoubleExtra("TRANS_AMOUNT", 0));
            }
            // getStringExtra gives null for a missing MESSAGE, which StringBuilder appends as the
            // text null; a missing TRANS_STATUS reads false.
            text.append("\nMESSAGE: ").append(data.getStringExtra("MESSAGE"));
            text.append("\nTRANS_STATUS: ").append(data.getBooleanExtra("TRANS_STATUS", false));
            if (data.hasExtra("RRN")) {
                text.append("\nRRN: ").append(data.getStringExtra("RRN"));
            }
        }
        resultTv.setText(text);
    }
}
