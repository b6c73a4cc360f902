/*
 * Entry screen that takes merchant credentials and transaction details from the launching intent.
 * It closes itself when IMEI, transaction id, latitude or longitude is missing, and otherwise
 * offers the service choices. Once the phone-state permission is granted, it posts a login built
 * from a hashed password on a background task. That task caches the returned token, session id,
 * merchant data and per-service amount limits in shared preferences. Each service button forwards
 * the extras to PaymentScreen (type 1-4) or UPIScreen and closes this screen. Login failures
 * travel through Globals.lastErrMsg to an error dialog shown when the task ends.
 */
package com.selbetix.fingpay;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selbetix.fingpay.custom.CustomDialog;
import com.selbetix.fingpay.data.FingPayUtils;
import com.selbetix.fingpay.data.MerchantLoginData;
import com.selbetix.fingpay.data.MerchantMasterData;
import com.selbetix.fingpay.data.MerchantPermissionData;
import com.selbetix.fingpay.data.MerchantRegistrationData;
import com.selbetix.fingpay.data.MerchantRegistrationResponse;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.HttpRequest;
import com.selbetix.fingpay.utils.Utils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class HomeScreen extends Activity {
    private Context context;
    private TextView aadhaarPayTv, cashWithdrawalTv, cashDepositTv, balanceEnquiryTv, upiTv;
    /**
     * Credentials from the launching intent; password is used only to build the login hash and is
     * never forwarded to later screens.
     */
    private String merchId,  superMerchId,  password;
    private String aadhaarNumber, mobileNumber, amount, remarks, txnId, imei;
    /**
     * Both default to 0.00 when the extra is absent, and onCreate treats exactly 0.00 as invalid.
     */
    private double latitude, longitude;
    /**
     * Passed through unchanged to PaymentScreen and UPIScreen; false unless the caller sets
     * AMOUNT_EDITABLE.
     */
    private boolean amountEditable=false;
    private Gson gson = new Gson();
    private DataSource dataSource;
    /**
     * Request codes that let onRequestPermissionsResult and onActivityResult recognise the
     * callbacks this screen started.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Both permissions are requested together, but every grant or rationale check in this class
     * looks only at index 0, READ_PHONE_STATE.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_PHONE_STATE,
                                                Manifest.permission.ACCESS_WIFI_STATE};

    /**
     * Stores, keyed by permission name, whether a request was already made, so checkPermissions
     * can tell a first request from a later one with no rationale due.
     */
    private SharedPreferences permissionStatus;
    private boolean sentToSettings = false;
    private CustomDialog errDlg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        context = this;
        dataSource = new DataSource(context);
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        // Stays true unless a required extra is rejected below; the permission check and login run
        // only while it is true.
        boolean extrasValid=true;

        Intent intent = getIntent();
        if (intent != null) {
            superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
            merchId = intent.getStringExtra("MERCHANT_USERID");
            password = intent.getStringExtra("MERCHANT_PASSWORD");
            aadhaarNumber = intent.getStringExtra("AADHAAR_NUMBER");
            // Optional extras are normalised to empty strings so they can be forwarded without
            // null checks.
            if (!Utils.isValidString(aadhaarNumber)) {
                aadhaarNumber = "";
            }
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            if (!Utils.isValidString(mobileNumber)) {
                mobileNumber = "";
            }
            amount = intent.getStringExtra("AMOUNT");
            if (!Utils.isValidString(amount)) {
                amount = "";
            }
            remarks = intent.getStringExtra("REMARKS");
            if (!Utils.isValidString(remarks)) {
                remarks = "";
            }
            // Unlike the extras above, txnId and imei get no default; the checks below reject them
            // when missing.
            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");
            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
            latitude = intent.getDoubleExtra("LATITUDE", 0.00);
            longitude = intent.getDoubleExtra("LONGITUDE", 0.00);
        }
        // Checks run in order and only the first failure is toasted. finish() only schedules
        // closing, so the rest of onCreate still runs and the listeners are still wired.
        if (!Utils.isValidString(imei)) {
            Utils.showToast(context,"Invalid IMEI");
            extrasValid=false;
            finish();
        }else if (!Utils.isValidString(txnId)) {
            Utils.showToast(context,"Invalid Transaction Id");
            extrasValid=false;
            finish();
        } else if (latitude == 0.00) {
            extrasValid=false;
            Utils.showToast(context,"Invalid Latitude");
            finish();
        } else if (longitude == 0.00) {
            extrasValid=false;
            Utils.showToast(context,"Invalid Longitude");
            finish();
        }

        // Buttons map to PaymentScreen type codes: Aadhaar pay 1, cash withdrawal 2, cash deposit
        // 3, balance enquiry 4. UPI goes to its own screen.
        aadhaarPayTv = findViewById(R.id.tv_aadhaar_pay);
        aadhaarPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext(1);
            }
        });
        upiTv = findViewById(R.id.tv_upi);
        upiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUpi();
            }
        });
        cashWithdrawalTv = findViewById(R.id.tv_cash_withdrawal);
        cashWithdrawalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext(2);
            }
        });
        cashDepositTv = findViewById(R.id.tv_cash_deposit);
        cashDepositTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext(3);
            }
        });
        balanceEnquiryTv = findViewById(R.id.tv_balance_enq);
        balanceEnquiryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext(4);
            }
        });

        if(extrasValid) {
            checkPermissions();
        }
    }

    /**
     * Hands every launch extra except the password to PaymentScreen, along with the service type,
     * then finishes so back does not return here.
     */
    private void goNext(int type) {
        Intent intent = new Intent(context, PaymentScreen.class);
        intent.putExtra("TYPE", type);
        // Because this screen finishes at once, this flag makes PaymentScreen's result go straight
        // to the activity that started HomeScreen.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("SUPER_MERCHANTID", superMerchId);
        intent.putExtra("MERCHANT_USERID", merchId);
        intent.putExtra("AADHAAR_NUMBER", aadhaarNumber);
        intent.putExtra("MOBILE_NUMBER", mobileNumber);
        intent.putExtra("AMOUNT", amount);
        intent.putExtra("AMOUNT_EDITABLE", amountEditable);
        intent.putExtra("REMARKS", remarks);
        intent.putExtra("TXN_ID", txnId);
        intent.putExtra("IMEI", imei);
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LONGITUDE", longitude);
        startActivity(intent);
        finish();
    }

    /**
     * Same hand-off as goNext but with no type or Aadhaar number, since UPIScreen serves only UPI.
     */
    private void goToUpi() {
        Intent intent = new Intent(context, UPIScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("SUPER_MERCHANTID", superMerchId);
        intent.putExtra("MERCHANT_USERID", merchId);
        intent.putExtra("MOBILE_NUMBER", mobileNumber);
        intent.putExtra("AMOUNT", amount);
        intent.putExtra("AMOUNT_EDITABLE", amountEditable);
        intent.putExtra("REMARKS", remarks);
        intent.putExtra("TXN_ID", txnId);
        intent.putExtra("IMEI", imei);
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LONGITUDE", longitude);
        startActivity(intent);
        finish();
    }

    /**
     * Shows and then clears Globals.lastErrMsg. Returns false only when a dialog was shown; it
     * returns true when there is no message, the activity is finishing, or building the dialog
     * threw.
     */
    private boolean showErrorDialog()  {
        boolean isNotErr=true;
        // No dialog is attached to an activity that is already closing.
        if(!this.isFinishing()) {
            try {
                if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
                    errDlg = new CustomDialog(this,Globals.lastErrMsg, true, false);
                    errDlg.setTitle(getString(R.string.alert_dialog_title));
                    errDlg.setCancelable(false);
                    // Cleared before showing, so a later call does not show the same message
                    // again.
                    Globals.lastErrMsg="";
                    Utils.dismissProgressDialog();
                    isNotErr= false;
                    errDlg.show();
                }
            }catch (Exception e){
                Utils.logE(e.toString());
            }
        }
        return isNotErr;
    }
    /**
     * With READ_PHONE_STATE already granted, goes straight to login. When a rationale is due,
     * explains first and then requests. When a request was made before and no rationale is due,
     * offers the app settings page. Otherwise it requests directly.
     */
    private void checkPermissions(){
        Utils.logD("Check Permissions called");
        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.need_permissions));
                builder.setMessage(getString(R.string.device_permission));
                builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(HomeScreen.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);

                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else if (permissionStatus.getBoolean(permissionsRequired[0], false)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.need_permissions));
                builder.setMessage(getString(R.string.device_permission));
                builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // Coming back from settings arrives in onActivityResult with
                        // REQUEST_PERMISSION_SETTING.
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), getString(R.string.goto_permissions), Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
            }
            // Recorded on every not-granted path, so the next call with the permission still
            // missing and no rationale due takes the settings branch; commit writes synchronously.
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(permissionsRequired[0], true);
            editor.commit();
        } else {
            Utils.logD("Check Permissions called proceedAfterPermission");
            proceedAfterPermission();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }
            if (allgranted) {
                proceedAfterPermission();
                Utils.logD("Check Permissions called proceedAfterPermission");
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.need_permissions));
                builder.setMessage(getString(R.string.device_permission));
                builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(HomeScreen.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
                builder.show();
            } else {
                // Denied with no rationale due: only a toast appears, and the screen stays open
                // without logging in.
                Toast.makeText(getBaseContext(), getString(R.string.unable_toget_permission), Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
                Utils.logD("Check Permissions called onActivityResult");
            }
        }
    }
    /**
     * Needs both merchId and password; if either is missing, nothing is sent and no error is
     * shown.
     */
    private void proceedAfterPermission() {
        Utils.logD("proceedAfterPermission method");
        if (Utils.isValidString(merchId) && Utils.isValidString(password)) {
            MerchantRegistrationData model = new MerchantRegistrationData();
            model.setMerchantId(merchId);

            // Only the Utils.getMDHash digest goes into the request model, never the raw password.
            model.setMerchantPin(Utils.getMDHash(password));
            dataSource.shardPreferences.set("IMEI", imei);

            new RegTask().execute(model);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            Utils.dismissProgressDialog();
        } catch (Exception e) {
            Utils.logE(e.toString());
        }
        super.onDestroy();
    }

    /**
     * Background login. onPreExecute clears the error and shows progress, and doInBackground posts
     * the request and either stores the results or sets Globals.lastErrMsg. onPostExecute hides
     * progress and shows any error. As an inner class it reads the activity's context, imei,
     * superMerchId, gson and dataSource.
     */
    class RegTask extends AsyncTask<MerchantRegistrationData, Object, Object> {
        @Override
        protected void onPreExecute() {
            Globals.lastErrMsg="";
            try {
                // Dismisses any earlier progress dialog first, so only one is on screen.
                Utils.dismissProgressDialog();
                Utils.getProgressDialog(context);
            } catch (Exception e) {
                Utils.logE(e.toString());
            }
        }

        @Override
        protected Object doInBackground(MerchantRegistrationData... params) {
            try {
                String url = FingPayUtils.getLoginUrl();
                MerchantRegistrationData model = params[0];


                // An invalid URL or model, empty JSON or a null response sets no message, so
                // onPostExecute shows nothing.
                if (Utils.isValidString(url) && model != null) {
                    String data = gson.toJson(model);
                    if (Utils.isValidString(data)) {
                        HttpResponse response = HttpRequest.postData(url, data, context,imei,superMerchId);
                        if (response != null) {
                            int statusCode = response.getStatusLine().getStatusCode();
                            Utils.logD("Status Code : " + statusCode);
                            if (statusCode == HttpStatus.SC_OK) {
                                // Headers are read before the body. A non-empty "token" header is
                                // saved as TOKEN, and only the first Set-Cookie header produces
                                // SESSION_ID.
                                Header[] headers = response.getAllHeaders();
                                if (headers != null) {
                                    boolean sessionIdSaved = false;
                                    for (Header h : headers) {
                                        if (h.getName().equalsIgnoreCase("token")) {
                                            String tok = h.getValue();
                                            if (Utils.isValidString(tok)) {
                                                dataSource.shardPreferences.set("TOKEN", tok);
                                            }
                                        } else if (h.getName().equalsIgnoreCase("Set-Cookie") && !sessionIdSaved) {
                                            String[] cookieParts = h.getValue().split(";");
                                            // Example: "JSESSIONID=abc123; Path=/" splits to
                                            // "JSESSIONID=abc123" and is saved as "abc123". A
                                            // first cookie with another name, such as "X=1;
                                            // Path=/", is saved as "X=1".
                                            String sessionId = cookieParts[0].replace("JSESSIONID=", "");
                                            dataSource.shardPreferences.set("SESSION_ID", sessionId);
                                            sessionIdSaved = true;
                                        }
                                    }
                                }
                                MerchantRegistrationResponse regRes = null;
                                regRes = (MerchantRegistrationResponse) Utils.parseResponse(response, MerchantRegistrationResponse.class);
                                if (regRes != null) {
                                    // Success needs both the status flag and a data payload;
                                    // failing either, the server's message becomes the error.
                                    if (regRes.isStatus() && regRes.getData() != null) {
                                        MerchantLoginData md = regRes.getData();
                                        if (md != null) {
                                            Utils.logD(md.toString());
                                            MerchantMasterData mmd = md.getMerchantMasterData();
                                            if (mmd != null) {
                                                // Kept both in Globals for this process and as JSON
                                                // under MERCHANT_DATA.
                                                Globals.merchantMasterData = mmd;
                                                String mmdString = gson.toJson(Globals.merchantMasterData);
                                                dataSource.shardPreferences.set("MERCHANT_DATA", mmdString);
                                            }
                                            MerchantPermissionData mpd = md.getMerchantPermissionData();
                                            if (mpd != null) {
                                                Globals.merchantPermissionData = mpd;
                                                String mpdString = gson.toJson(Globals.merchantPermissionData);
                                                dataSource.shardPreferences.set("MERCHANT_PERMISSION_DATA", mpdString);
                                                // data is the request JSON, already checked
                                                // non-empty above, so the limits below are stored
                                                // whenever permission data is present.
                                                if (data != null) {
                                                    double aepsMaximumAmount = mpd.getAepsMaximumAmount();
                                                    double aepsMinimumAmount = mpd.getAepsMinimumAmount();
                                                    double cashDepositMaximumAmount = mpd.getCashDepositMaximumAmount();
                                                    double cashDepositMinimumAmount = mpd.getCashDepositMinimumAmount();
                                                    double cashWithdrawalMaximumAmount = mpd.getCashWithdrawalMaximumAmount();
                                                    double cashWithdrawalMinimumAmount = mpd.getCashWithdrawalMinimumAmount();
                                                    double fundTransferMaximumAmount = mpd.getFundTransferMaximumAmount();
                                                    double fundTransferMinimumAmount = mpd.getFundTransferMinimumAmount();
                                                    double upiMaximumAmount = mpd.getUpiMaximumAmount();
                                                    double upiMinimumAmount = mpd.getUpiMinimumAmount();
                                                    // Limits are stored as String.valueOf output, so
                                                    // 10000 becomes "10000.0".
                                                    dataSource.shardPreferences.set("AEPS_MAX_PREF", String.valueOf(aepsMaximumAmount));
                                                    dataSource.shardPreferences.set("AEPS_MIN_PREF", String.valueOf(aepsMinimumAmount));
                                                    dataSource.shardPreferences.set("CASHDEPOSIT_MAX_PREF", String.valueOf(cashDepositMaximumAmount));
                                                    dataSource.shardPreferences.set("CASHDEPOSIT_MIN_PREF", String.valueOf(cashDepositMinimumAmount));
                                                    dataSource.shardPreferences.set("CASHWITHDRAWAL_MAX_PREF", String.valueOf(cashWithdrawalMaximumAmount));
                                                    dataSource.shardPreferences.set("CASHWITHDRAWAL_MIN_PREF", String.valueOf(cashWithdrawalMinimumAmount));
                                                    dataSource.shardPreferences.set("FUNDSTRANSFER_MAX_PREF", String.valueOf(fundTransferMaximumAmount));
                                                    dataSource.shardPreferences.set("FUNDSTRANSFER_MIN_PREF", String.valueOf(fundTransferMinimumAmount));
                                                    dataSource.shardPreferences.set("UPI_MAX_PREF", String.valueOf(upiMaximumAmount));
                                                    dataSource.shardPreferences.set("UPI_MIN_PREF", String.valueOf(upiMinimumAmount));
                                                }
                                            }

                                            // USERNAME is saved whenever the payload is present,
                                            // even when master data is missing.
                                            dataSource.shardPreferences.set("USERNAME", model.getMerchantId());
                                            // Missing master data is reported as an error,
                                            // although any permission data and limits were already
                                            // saved.
                                            if (mmd != null) {
                                                final int merchantID = mmd.getId();
                                                dataSource.shardPreferences.set("MERCHANT_ID", String.valueOf(merchantID));
                                            } else
                                                Globals.lastErrMsg = getString(R.string.response_null);

                                        }

                                    } else
                                        Globals.lastErrMsg = regRes.getMessage();
                                } else
                                    Globals.lastErrMsg = getString(R.string.response_null);
                            } else {
                                // Any status other than 200 is reported as the server being
                                // unreachable.
                                Globals.lastErrMsg = getString(R.string.server_not_reachable);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception sets the message only when none was set yet, so an earlier, more
                // specific message is kept.
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                Utils.dismissProgressDialog();
            } catch (Exception e) {
                Utils.logE(e.toString());
            }
            showErrorDialog();
            super.onPostExecute(o);
        }
    }
}
