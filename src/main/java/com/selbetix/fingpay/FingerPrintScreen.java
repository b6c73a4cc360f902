/*
 * Runs one biometric capture and the transaction that depends on it, then returns the outcome to
 * the activity that started this screen. onCreate reads the transaction type, merchant id and iris
 * flag from the launching intent. It then starts either the fingerprint path or the iris path. The
 * fingerprint path sends an INFO request to the registered-device service and then a CAPTURE
 * request built from its reply. The iris path sends a CAPTURE request directly, after an
 * activation screen when scanner code 101 lacks its permission. Each capture result becomes a
 * CaptureResponse, is merged into the shared Globals request model chosen by the type, and is
 * posted by TransactionTask. The task's result lands in Globals, and close packs it into the
 * result intent unless an error dialog is shown first.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetix.fingpay.custom.CustomDialog;
import com.selbetix.fingpay.data.AadhaarPayDataModel;
import com.selbetix.fingpay.data.AuthConstantData;
import com.selbetix.fingpay.data.BalanceEnquiryResponse;
import com.selbetix.fingpay.data.BalanceInquiryDataModel;
import com.selbetix.fingpay.data.BalanceInquiryResponseModel;
import com.selbetix.fingpay.data.CaptureResponse;
import com.selbetix.fingpay.data.CashDepositDataModel;
import com.selbetix.fingpay.data.CashWithdrawalDataModel;
import com.selbetix.fingpay.data.DeviceInfo;
import com.selbetix.fingpay.data.FingPayUtils;
import com.selbetix.fingpay.data.RDServiceInfo;
import com.selbetix.fingpay.data.TransactionPrintModel;
import com.selbetix.fingpay.data.TransactionResponse;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.FormXML;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.HttpRequest;
import com.selbetix.fingpay.utils.SplitXML;
import com.selbetix.fingpay.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Holds capture state between asynchronous result callbacks. Fields filled by one callback, such
 * as the PID option values and deviceInfo, are read by a later one, so within one instance the
 * INFO reply must be handled before the fingerprint CAPTURE reply.
 */
public class FingerPrintScreen extends Activity {

    private Context context;
    private DataSource dataSource;
    private Gson gson;
    private TextView scannerTv, statusTv, fingerPrintTv;
    private Button retryBtn;
    /**
     * isTransInitialised is true from TransactionTask.onPreExecute until its onPostExecute, and it
     * keeps a repeated capture from starting a second task. isLogout is set by the background task
     * on status code 10006 and read once by showErrorDialog, which resets it.
     */
    private boolean isTransInitialised = false, isLogout = false;
    /**
     * Parsed from the INFO reply; only its status is read, and it must equal Ready before a
     * capture is requested.
     */
    RDServiceInfo rdServiceInfo = null;
    /**
     * Request codes for startActivityForResult. Together with ACTIVATION_CODE and
     * CAPTURE_IRIS_CODE they must stay distinct, because onActivityResult tells the replies apart
     * only by these values. type is the transaction kind from the TYPE extra, handled as 1 to 4.
     */
    private int INFO_REQUEST = 0, CAPTURE_REQUEST = 1, type;

    /**
     * Extra keys used to read the device service replies; PID_OPTIONS is also the key under which
     * capture options are sent.
     */
    private String DeviceINFO_KEY = "DEVICE_INFO";
    private String RD_SERVICE_INFO = "RD_SERVICE_INFO";
    private String PID_DATA = "PID_DATA";
    private String PID_OPTIONS = "PID_OPTIONS";

    /**
     * Capture option values handed to FormXML. CaptureFinger fills them before the INFO request
     * and the INFO reply handler reads them, so they are always set before the options XML is
     * built.
     */
    String fCount = "", fType = "", format = "", fingerpos = "", timeout = "", env = "", wadh = "";

    /**
     * Kept as a field so the dialog built in showErrorDialog can be shown from the task's
     * onPostExecute.
     */
    private CustomDialog errDlg;
    /**
     * Device details parsed from the INFO reply and copied onto the fingerprint capture response.
     * The iris path never sets it; it reads device details from the PID data itself.
     */
    private DeviceInfo deviceInfo;
    /**
     * Passed with every transaction post as the last argument to HttpRequest.postTransactionData.
     */
    private String superMerchId;

    /**
     * Intent actions of the registered-device service. INFO asks for device and service status,
     * and the two CAPTURE actions return PID data in the PID_DATA extra.
     */
    String CUSTOM_ACTION_INFO_FINGERPRINT = "in.gov.uidai.rdservice.fp.INFO";
    String CUSTOM_ACTION_CAPTURE_FINGERPRINT = "in.gov.uidai.rdservice.fp.CAPTURE";
    String CUSTOM_ACTION_CAPTURE_IRIS = "in.gov.uidai.rdservice.iris.CAPTURE";
    private String imei;

    /**
     * Request code for the iris capture reply; onActivityResult handles it only when the result
     * code is RESULT_OK.
     */
    private static final int CAPTURE_IRIS_CODE = 3;
    private boolean isIris = false;
    /**
     * Request code for the Activation screen; its reply triggers a fresh permission check.
     */
    private static final int ACTIVATION_CODE = 2;

    /**
     * The single Gson instance is shared by CaptureFinger, which reads stored constants, and
     * TransactionTask, which writes request bodies.
     */
    public FingerPrintScreen() {
        gson = new Gson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set before the layout is inflated, so the window is excluded from
        // screenshots and non-secure displays for its whole life.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.fingerprint_screen);
        context = this;
        dataSource = new DataSource(context);
        // When extras are absent, type defaults to 1 and iris to false, while superMerchId and
        // imei stay null.
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("TYPE", 1);
            superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
            imei = intent.getStringExtra("IMEI");
            isIris = intent.getBooleanExtra("IS_IRIS", false);
        }
        scannerTv = (TextView) findViewById(R.id.tv_scanner);
        statusTv = (TextView) findViewById(R.id.tv_status);
        fingerPrintTv = (TextView) findViewById(R.id.tv_finger_print);
        retryBtn = (Button) findViewById(R.id.btn_retry);
        // The label names the scanner chosen earlier and saved in shared preferences. An
        // unrecognised code leaves just the selected_scanner prefix, and a blank preference leaves
        // the label untouched.
        if (isIris) {
            fingerPrintTv.setText(getString(R.string.iris_text));
            String iriscanner = dataSource.shardPreferences.getValue("IRIS_SCANNER");
            if (Utils.isValidString(iriscanner)) {
                String scann = getString(R.string.selected_scanner);
                if (iriscanner.equalsIgnoreCase("101")) {
                    scann = scann + " " + getString(R.string.samsung_iris_tab);
                } else if (iriscanner.equalsIgnoreCase("102")) {
                    scann = scann + " " + getString(R.string.biomatiques);
                }
                if (Utils.isValidString(scann)) {
                    scannerTv.setText(scann);
                }
            }
        } else {
            fingerPrintTv.setText(getString(R.string.fp_text));
            String scanner = dataSource.shardPreferences.getValue("SCANNER");
            if (Utils.isValidString(scanner)) {
                String scann = getString(R.string.selected_scanner);
                if (scanner.equalsIgnoreCase("1")) {
                    scann = scann + " " + getString(R.string.three_m);
                } else if (scanner.equalsIgnoreCase("2")) {
                    scann = scann + " " + getString(R.string.secugen);
                } else if (scanner.equalsIgnoreCase("3")) {
                    scann = scann + " " + getString(R.string.precision);
                } else if (scanner.equalsIgnoreCase("4")) {
                    scann = scann + " " + getString(R.string.mantra);
                } else if (scanner.equalsIgnoreCase("5")) {
                    scann = scann + " " + getString(R.string.morpho);
                } else if (scanner.equalsIgnoreCase("6")) {
                    scann = scann + " " + getString(R.string.startek);
                } else if (scanner.equalsIgnoreCase("7")) {
                    scann = scann + " " + getString(R.string.evolute_scanner);
                } else if (scanner.equalsIgnoreCase("8")) {
                    scann = scann + " " + getString(R.string.tatvik);
                }
                if (Utils.isValidString(scann)) {
                    scannerTv.setText(scann);
                }
            }
        }

        // Iris capture starts only when an iris scanner code is stored; with none saved, nothing
        // is launched here or from the retry button.
        if (isIris) { // for Iris scanning
            String iriscanner = dataSource.shardPreferences.getValue("IRIS_SCANNER");
            if (Utils.isValidString(iriscanner)) {
                if (iriscanner.equalsIgnoreCase("101")) {
                    // Scanner code 101 needs the enterprise iris permission. Without it, the
                    // Activation screen opens first, and its reply under ACTIVATION_CODE rechecks
                    // the permission before capturing.
                    if (!hasPermission()) {
                        Intent new_intent = new Intent(this, Activation.class);
                        startActivityForResult(new_intent, ACTIVATION_CODE);
                    } else {
                        captureIris();
                    }
                } else {
                    captureIris();
                }
            }
        } else { // for Fingerprint scanning
            CaptureFinger();
        }

        // Retry reruns the capture path from its start. For fingerprints that includes a new INFO
        // request, so deviceInfo and the status are refreshed before the next capture.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isIris) {
                    captureIris();
                } else {
                    CaptureFinger();
                }
            }
        });

    }

    /**
     * Loads the PID option values and then asks the device service for its status. The capture
     * itself is requested later, from the INFO reply in onActivityResult, which reads the fields
     * set here.
     */
    public void CaptureFinger() {
        String authData = dataSource.shardPreferences.getValue("AUTH_CONSTANT_DATA");
        if (Utils.isValidString(authData)) {
            Utils.logD(authData);
            // The stored constants are JSON. Every field except wadh is trimmed, so the stored
            // object is expected to carry each of them.
            AuthConstantData responseData = gson.fromJson(authData, AuthConstantData.class);
            fCount = responseData.getfCount().trim();
            fType = responseData.getfType().trim();
            format = responseData.getFormat().trim();
            fingerpos = responseData.getFingerpos().trim();
            timeout = responseData.getTimeout().trim();
            env = responseData.getEnv().trim();
            wadh = responseData.getWadh();
        } else {
            // Defaults when nothing is stored: one finger, type 0, format 0, position 1, a 15000
            // ms timeout and environment P, with an empty wadh.
            fCount = "1";
            fType = "0";
            format = "0";
            fingerpos = "1";
            timeout = "15000";
            env = "P";
            wadh = "";
        }
        try {
            // An ActivityNotFoundException means no installed app handles the INFO action. The
            // user is sent to ScannerScreen and this screen closes.
            Intent sendIntent = new Intent();
            sendIntent.setAction(CUSTOM_ACTION_INFO_FINGERPRINT);
            startActivityForResult(sendIntent, INFO_REQUEST);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(context, ScannerScreen.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Picks a fixed iris options XML for the stored iris scanner code and starts the capture under
     * CAPTURE_IRIS_CODE. When no matching service app can take the request, it opens
     * IrisScannerScreen and finishes instead.
     */
    private void captureIris() {
        String iriscan = dataSource.shardPreferences.getValue("IRIS_SCANNER");
        if (Utils.isValidString(iriscan)) {
            if (iriscan.equalsIgnoreCase("101")) {
                int numberofeye = 1;
                // One eye, a 10000 ms timeout and environment P. String.format gets no arguments,
                // so it returns the concatenated text unchanged.
                String inputxml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + "<PidOptions ver=\"1.0\" >" + "<Opts iCount=\"" + numberofeye + "\" format=\"0\" iType=\"0\" pidVer=\"2.0\" env=\"P\" timeout=\"10000\" />" + "</PidOptions>");


                Intent act = new Intent(CUSTOM_ACTION_CAPTURE_IRIS);
                // queryIntentActivities returns an empty list when no app handles the action, and
                // the user is then sent to IrisScannerScreen.
                List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(act, 0);
                if (activities.isEmpty()) {
                    Intent intent = new Intent(context, IrisScannerScreen.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                // The first resolved activity is targeted by explicit class name, so the capture
                // goes to that handler without a chooser.
                String pkgName = activities.get(0).activityInfo.packageName;
                String activity = activities.get(0).activityInfo.name;
                act.setClassName(pkgName, activity);
                act.putExtra(PID_OPTIONS, inputxml);
                startActivityForResult(act, CAPTURE_IRIS_CODE);
            } else {
                // For any other stored code, the implicit CAPTURE action is sent only when the
                // named service package is installed. It can still fail to resolve, and that case
                // also falls back to IrisScannerScreen.
                if (Utils.appInstalledOrNot(context, "com.biomatiques.rdservice.iris")) {
                    try {
                        // Biomatiques iris scanner
                        String inputxml = "<PidOptions ver=\"1.0\"><Opts env=\"P\" timeout=\"10000\"  iCount=\"1\" iType=\"0\" format=\"0\" pidVer=\"2.0\"></Opts><CustOpts></CustOpts></PidOptions>";
                        Intent intent = new Intent(CUSTOM_ACTION_CAPTURE_IRIS);
                        intent.putExtra(PID_OPTIONS, inputxml);
                        startActivityForResult(intent, CAPTURE_IRIS_CODE);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(context, IrisScannerScreen.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(context, IrisScannerScreen.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }


    /**
     * Returns true only when PackageManager reports the enterprise iris permission as granted to
     * this app's package. Any exception is logged and counted as not granted.
     */
    private boolean hasPermission() {
        try {
            String BIOMETRIC_LICENSE_PERMISSION = "com.sec.enterprise.biometric.permission.IRIS_RECOGNITION";
            PackageManager pm = getApplicationContext().getPackageManager();
            int has_perm = pm.checkPermission(BIOMETRIC_LICENSE_PERMISSION, getApplicationContext().getPackageName());
            if (has_perm == PackageManager.PERMISSION_GRANTED) {
                Utils.logD(">>> hasPermission : true");
                return true;
            }
        } catch (Exception e) {
            Utils.logE(e.toString());
        }
        Utils.logD(">>> hasPermission : false");
        return false;
    }


    /**
     * Get the activity result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code alone. An exception on any branch ends in the outer
        // catch, which stops the handling and leaves the screen and status text as they were.
        super.onActivityResult(requestCode, resultCode, data);
            try {
                // INFO reply: resultCode is not checked, and the extras decide the outcome. DNC is
                // tested before DNR, so a reply carrying both shows the not-connected message.
                if (requestCode == INFO_REQUEST) {
                    String dnc = data.getStringExtra("DNC");
                    String dnr = data.getStringExtra("DNR");
                    String strDeviceInfo = data.getStringExtra(DeviceINFO_KEY);
                    String strRDServiceInfo = data.getStringExtra(RD_SERVICE_INFO);

                    if (dnc != null) {
                        //Device not connected
                        statusTv.setText(getString(R.string.dev_not_connected));
                    } else if (dnr != null) {
                        //Device is not registered
                        statusTv.setText(getString(R.string.dev_not_registered));
                    } else if (strRDServiceInfo == null || strRDServiceInfo.isEmpty()) {
                        statusTv.setText(getString(R.string.rd_info_empty));
                    } else {
                        Utils.logD(strRDServiceInfo);
                        // A null parse result leaves the status text unchanged, and no capture is
                        // sent.
                        rdServiceInfo = new SplitXML().SplitRDServiceInfo(strRDServiceInfo);
                        if (rdServiceInfo != null) {
                            Utils.logD(rdServiceInfo.toString());
                            // Only a status equal to Ready, compared ignoring case, goes on to
                            // build a capture request; a blank DEVICE_INFO extra stops here with
                            // dev_info_null.
                            if (rdServiceInfo.status.equalsIgnoreCase("Ready")) {

                                if (Utils.isValidString(strDeviceInfo)) {

                                    deviceInfo = new SplitXML().SplitDeviceInfo(strDeviceInfo);
                                    Utils.logD(deviceInfo.toString());

                                    String captureRequestXML = "", scanner = "";
                                    // FormXML gets the values CaptureFinger loaded. For scanner
                                    // codes 2, 4, 5, 6, 7 and 8 the built XML is then replaced by
                                    // a fixed string, so stored constants reach the device only
                                    // for other codes. For example, with code 4 the timeout sent
                                    // is always 15000, even if the stored one is 20000.
                                    FormXML formXML = new FormXML();

                                    formXML.fCount = fCount;
                                    formXML.fType = fType;
                                    formXML.format = format;
                                    formXML.posh = fingerpos;
                                    formXML.timeout = timeout;
                                    formXML.wadh = wadh;
                                    formXML.env = env;

                                    // Built before the scanner check, so codes without a fixed
                                    // override send this XML as it is.
                                    captureRequestXML = formXML.formCaptureRequestXML();
                                    // The saved fingerprint scanner code decides whether a fixed
                                    // options string replaces the built one.
                                    scanner = dataSource.shardPreferences.getValue("SCANNER");
                                    if (Utils.isValidString(scanner)) {
                                        Utils.logD(scanner);
                                        if (scanner.equalsIgnoreCase("2")) {
                                            captureRequestXML = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" timeout=\"10000\" pidVer=\"2.0\" posh=\"LEFT_THUMB\"  /></PidOptions>";
                                        } else if (scanner.equalsIgnoreCase("4")) {
                                            captureRequestXML = "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>";
                                        } else if (scanner.equalsIgnoreCase("5") || scanner.equalsIgnoreCase("8")) {
                                            formXML.posh = "UNKNOWN";
                                            captureRequestXML = "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"0\" iType=\"\" pCount=\"0\" pType=\"\" format=\"0\" pidVer=\"2.0\" timeout=\"200\" wadh=\"\" posh=\"UNKNOWN\" /><Demo></Demo><CustOpts><Param name=\"\" value=\"\" /></CustOpts></PidOptions>";
                                        } else if (scanner.equalsIgnoreCase("6")) {
                                            captureRequestXML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><PidOptions><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" iType=\"\" pCount=\"0\" pType=\"\" format=\"0\" pidVer=\"2.0\" timeout=\"20000\" otp=\"\" env=\"P\" wadh=\"\" posh=\"UNKNOWN\"/><Demo/><CustOpts><Param name=\"\" value=\"\"/></CustOpts></PidOptions>";
                                        } else if (scanner.equalsIgnoreCase("7")) {
                                            captureRequestXML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><PidOptions ver =\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"0\" iCount=\"1\" iType=\"0\" pCount=\"1\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><Demo></Demo><CustOpts><Param name=\"\" value=\"\"/> <Param name=\"Connection\" value=\"Y\"/></CustOpts></PidOptions>";
                                        }
                                    }
                                    Utils.logD(captureRequestXML);
                                    if (captureRequestXML != null && !captureRequestXML.isEmpty()) {
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(CUSTOM_ACTION_CAPTURE_FINGERPRINT);
                                        sendIntent.putExtra(PID_OPTIONS, captureRequestXML);
                                        // The capture reply comes back under CAPTURE_REQUEST, with
                                        // the PID XML in the PID_DATA extra.
                                        startActivityForResult(sendIntent, CAPTURE_REQUEST);
                                    }
                                } else {
                                    statusTv.setText(getString(R.string.dev_info_null));
                                }
                            } else {
                                statusTv.setText(getString(R.string.dev_not_ready));
                            }
                        }
                    }
                } else if (requestCode == CAPTURE_REQUEST) {
                    // CAPTURE reply: resultCode is not checked here either. A blank PID_DATA extra
                    // only shows a toast, and Retry starts over.
                    String CapturedFingerprintXML = data.getStringExtra(PID_DATA);
                    if (Utils.isValidString(CapturedFingerprintXML)) {
                        Utils.logD(CapturedFingerprintXML);
                        String dev_status = statusTv.getText().toString();
                        if (dev_status != null && dev_status.length() > 0) {
                            dev_status = dev_status + "\n\n" + CapturedFingerprintXML;
                        }
                        SplitXML splitxml = new SplitXML();
                        // A null parse result shows the reinit alert instead of posting anything.
                        CaptureResponse captureResponse = splitxml.SplitCaptureResponse(CapturedFingerprintXML);
                        if (captureResponse != null) {
                            Utils.logD(captureResponse.toString());

                            String SessionKey = captureResponse.getSessionKey();
                            String Hmac = captureResponse.getHmac();
                            String PidDataXML = captureResponse.getPiddata();


                            // Session key, HMAC and PID data must all be non-blank. If any is
                            // blank, the device's errInfo is shown as the status.
                            if (Utils.isValidString(SessionKey) && Utils.isValidString(Hmac) && Utils.isValidString(PidDataXML)) {
                                if (dev_status != null && dev_status.length() > 0) {
                                    dev_status = dev_status + "\n\n" + captureResponse.toString();
                                }

                                // Device fields from the INFO reply overwrite those on the capture
                                // response only when non-blank, so a blank one keeps the value
                                // parsed from the PID data.
                                if (deviceInfo != null) {
                                    String deviceCode = deviceInfo.getDpId();
                                    if (Utils.isValidString(deviceCode)) {
                                        captureResponse.setDpID(deviceCode);
                                    }
                                    String rdsID = deviceInfo.getRdsId();
                                    if (Utils.isValidString(rdsID)) {
                                        captureResponse.setRdsID(rdsID);
                                    }
                                    String rdsVer = deviceInfo.getRdsVer();
                                    if (Utils.isValidString(rdsVer)) {
                                        captureResponse.setRdsVer(rdsVer);
                                    }
                                    String dc = deviceInfo.getDc();
                                    if (Utils.isValidString(dc)) {
                                        captureResponse.setDc(dc);
                                    }
                                    String mi = deviceInfo.getMi();
                                    if (Utils.isValidString(mi)) {
                                        captureResponse.setMi(mi);
                                    }
                                    String mc = deviceInfo.getMc();
                                    if (Utils.isValidString(mc)) {
                                        captureResponse.setMc(mc);
                                    }

                                }

                                // The type picks which shared Globals model receives the capture
                                // and is posted. A type outside 1 to 4 stores nothing and starts
                                // no task.
                                switch (type) {
                                    case 1:
                                        Globals.adhaarPayTransactionData.setCaptureResponse(captureResponse);
                                        // While a task is running, a new capture is stored on the
                                        // model but not posted again.
                                        if (!isTransInitialised) {
                                            new TransactionTask().execute(Globals.adhaarPayTransactionData);
                                        }
                                        break;
                                    case 2:
                                        Globals.cashWithdrawalDataModel.setCaptureResponse(captureResponse);
                                        if (!isTransInitialised) {
                                            new TransactionTask().execute(Globals.cashWithdrawalDataModel);
                                        }
                                        break;
                                    case 3:
                                        Globals.cashDepositDataModel.setCaptureResponse(captureResponse);
                                        if (!isTransInitialised) {
                                            new TransactionTask().execute(Globals.cashDepositDataModel);
                                        }
                                        break;
                                    case 4:
                                        Globals.balanceInquiryDataModel.setCaptureResponse(captureResponse);
                                        if (!isTransInitialised) {
                                            new TransactionTask().execute(Globals.balanceInquiryDataModel);
                                        }
                                        break;
                                }

                            } else {
                                statusTv.setText(captureResponse.getErrInfo());
                            }
                        } else {
                            Utils.showSimpleAlert(FingerPrintScreen.this, getString(R.string.reinit));
                        }
                    } else {
                        Utils.showLongToast(context, getString(R.string.captured_xml_null));
                    }
                } else if (requestCode == ACTIVATION_CODE) {
                    // Activation reply: the permission is rechecked whatever resultCode says. If
                    // it is still missing the screen closes; if granted, the iris capture starts.
                    Utils.logD("onActivityResult requestCode : " + requestCode + " / resultCode : " + resultCode);
                    if (!hasPermission()) {
                        finish();
                    } else {
                        captureIris();
                    }
                } else if (requestCode == CAPTURE_IRIS_CODE && resultCode == RESULT_OK) {

                    try {
                        // Iris reply: the PID XML is read here with the JDK DOM parser, not with
                        // SplitXML as on the fingerprint path.
                        String piddataxml = data.getStringExtra(PID_DATA);
                        Utils.logD(piddataxml);

                        // getBytes uses the platform default charset to feed the parser.
                        InputStream is = new ByteArrayInputStream(piddataxml.getBytes());
                        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                        domFactory.setIgnoringComments(true);
                        // the PID data comes from another app, so entities are not resolved
                        domFactory.setExpandEntityReferences(false);
                        try {
                            // DOCTYPE declarations are rejected where the parser supports this
                            // feature; otherwise only the entity setting above applies.
                            domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // feature not supported by this parser
                        }
                        DocumentBuilder builder = domFactory.newDocumentBuilder();
                        Document doc = builder.parse(is);

                        // Each lookup takes the first matching element and expects it and the
                        // named attribute to exist. A missing one throws, and the catch below only
                        // logs it.
                        String errcode = doc.getElementsByTagName("Resp").item(0).getAttributes().getNamedItem("errCode").getTextContent();
                        Utils.logD("Error Code : " + errcode);
                        // Only errCode 0 continues; any other code shows the reinit_iris alert.
                        if (errcode.equalsIgnoreCase("0")) {
                            String strres_err = doc.getElementsByTagName("Resp").item(0).getAttributes().getNamedItem("errInfo").getTextContent();
                            String strres_icount = doc.getElementsByTagName("Resp").item(0).getAttributes().getNamedItem("iCount").getTextContent();
                            String strpiddata = doc.getElementsByTagName("Data").item(0).getTextContent();
                            String strskey = doc.getElementsByTagName("Skey").item(0).getTextContent();
                            String strci = doc.getElementsByTagName("Skey").item(0).getAttributes().getNamedItem("ci").getTextContent();
                            String strhmac = doc.getElementsByTagName("Hmac").item(0).getTextContent();
                            String pidDatatype = doc.getElementsByTagName("Data").item(0).getAttributes().getNamedItem("type").getTextContent();

                            String dpId = doc.getElementsByTagName("DeviceInfo").item(0).getAttributes().getNamedItem("dpId").getTextContent();
                            String rdsId = doc.getElementsByTagName("DeviceInfo").item(0).getAttributes().getNamedItem("rdsId").getTextContent();
                            String rdsVer = doc.getElementsByTagName("DeviceInfo").item(0).getAttributes().getNamedItem("rdsVer").getTextContent();
                            String dc = doc.getElementsByTagName("DeviceInfo").item(0).getAttributes().getNamedItem("dc").getTextContent();

                            NodeList nodeList = doc.getElementsByTagName("DeviceInfo");

                            String mi = nodeList.item(0).getAttributes().getNamedItem("mi").getTextContent();
                            String mc = doc.getElementsByTagName("DeviceInfo").item(0).getAttributes().getNamedItem("mc").getTextContent();

                            // The capture response is assembled field by field from the PID XML,
                            // device details included, since deviceInfo is never filled on this
                            // path.
                            CaptureResponse captureResponse = new CaptureResponse();
                            captureResponse.setDc(dc);
                            captureResponse.setPidDatatype(pidDatatype);
                            captureResponse.setCi(strci);
                            captureResponse.setPiddata(strpiddata);
                            captureResponse.setHmac(strhmac);
                            captureResponse.setDpID(dpId);
                            captureResponse.setErrCode(errcode);
                            captureResponse.setiCount(strres_icount);
                            captureResponse.setRdsID(rdsId);
                            captureResponse.setErrInfo(strres_err);
                            captureResponse.setMc(mc);
                            captureResponse.setMi(mi);
                            captureResponse.setSessionKey(strskey);
                            captureResponse.setRdsVer(rdsVer);
                            // Iris results always go into the Aadhaar Pay model, and that model is
                            // what gets posted.
                            Globals.adhaarPayTransactionData.setCaptureResponse(captureResponse);

                            // A task starts only when none is running and PID data, HMAC and
                            // session key are all non-blank. Otherwise the reinit_iris alert
                            // appears, including when a task is already running.
                            if (!isTransInitialised && Utils.isValidString(strpiddata) && Utils.isValidString(strhmac) && Utils.isValidString(strskey)) {
                                new TransactionTask().execute(Globals.adhaarPayTransactionData);
                            } else {
                                Utils.showSimpleAlert(FingerPrintScreen.this, getString(R.string.reinit_iris));
                            }
                        } else {
                            Utils.showSimpleAlert(FingerPrintScreen.this, getString(R.string.reinit_iris));
                        }
                    } catch (Exception e) {
                        Utils.logE(e.toString());

                    }
                }
            } catch (Exception ex) {
            }

    }

    /**
     * Shows Globals.lastErrMsg in a non-cancelable dialog, clears the message and returns false.
     * It returns true when no dialog was opened, for example when there is no message or the
     * activity is finishing. The caller moves on to close only on true.
     */
    private boolean showErrorDialog() {
        boolean noErr = true;
        if (!isFinishing()) {
            try {
                if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
                    // After a status-10006 response, the fourth CustomDialog argument is true. The
                    // flag is reset here, so a later error builds its dialog with false.
                    if (isLogout) {
                        isLogout = false;
                        errDlg = new CustomDialog(this, Globals.lastErrMsg, false, true);
                    } else {
                        errDlg = new CustomDialog(this, Globals.lastErrMsg, false, false);
                    }
                    errDlg.setTitle(getString(R.string.alert_dialog_title));
                    errDlg.setCancelable(false);
                    // Clearing the message before show means a later call cannot open a second
                    // dialog with the same text.
                    Globals.lastErrMsg = "";
                    Utils.dismissProgressDialog();
                    noErr = false;
                    errDlg.show();
                }
            } catch (Exception e) {
                Utils.logE(e.toString());
            }
        }
        return noErr;
    }

    /**
     * Step taken after a transaction without error; it only delegates to close.
     */
    private void goNext() {
        close();
    }

    /**
     * Packs the stored transaction outcome into the result intent and finishes. Balance enquiry
     * (type 4) reads Globals.balanceEnquiryResponse and sends BALANCE_AMOUNT. Every other type
     * reads Globals.transactionResponseAeps and sends TRANS_AMOUNT.
     */
    private void close() {
        String transId = "";
        String rrn = "";
        boolean transStatus = false;
        String transMessage = "";
        double amount = 0.0;
        double balanceAmount = 0;
        Intent intent = new Intent();
        if (type == 4) {
            // Balance Enquiry
            if (Globals.balanceEnquiryResponse != null) {
                transStatus = Globals.balanceEnquiryResponse.isStatus();
                transMessage = Globals.balanceEnquiryResponse.getMessage();

                BalanceInquiryResponseModel balanceInquiryResModel = Globals.balanceEnquiryResponse.getData();
                if (balanceInquiryResModel != null) {
                    balanceAmount = balanceInquiryResModel.getBalanceAmount();
                    rrn = balanceInquiryResModel.getBankRRN();
                }
            }
        } else {
            // Other Transactions
            if (Globals.transactionResponseAeps != null) {
                transStatus = Globals.transactionResponseAeps.isStatus();
                transMessage = Globals.transactionResponseAeps.getMessage();

                TransactionPrintModel transPrintModel = Globals.transactionResponseAeps.getData();
                if (transPrintModel != null) {
                    amount = transPrintModel.getTransactionAmount();
                    rrn = transPrintModel.getBankRRN();
                }
            }
        }

        // A null or blank RRN is sent as an empty string, so the caller never receives null for
        // it.
        if (!Utils.isValidString(rrn)) {
            rrn = "";
        }

        intent.putExtra("TRANS_TYPE", type);
        if (type == 4) {
            intent.putExtra("BALANCE_AMOUNT", balanceAmount);
        } else {
            intent.putExtra("TRANS_AMOUNT", amount);
        }
        intent.putExtra("MESSAGE", transMessage);
        intent.putExtra("TRANS_ID", transId);
        intent.putExtra("TRANS_STATUS", transStatus);
        intent.putExtra("RRN", rrn);
        // The result code follows the message, not the status. A response with status false and a
        // message returns RESULT_OK with TRANS_STATUS false. With no stored response, the message
        // stays empty and the result is RESULT_CANCELED.
        if (Utils.isValidString(transMessage)) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }

        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Consuming the back key on press stops the default back handling; the key-up handler below
     * closes the screen instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Back on release finishes without setResult, so the caller gets RESULT_CANCELED and no data
     * unless close already ran.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        // Every other key-up is consumed as well, so none of them reaches the default handling.
        return true;

    }

    /**
     * Posts one transaction off the main thread and passes the outcome to the UI through Globals.
     * doInBackground stores either a response or an error message. onPostExecute then shows the
     * error dialog or calls close. The single parameter is the model chosen in onActivityResult,
     * cast according to type.
     */
    class TransactionTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread inside execute, so the flag is set before any
            // later capture reply is handled.
            isTransInitialised = true;
            // Resetting the message keeps an error from an earlier attempt from being reported for
            // this one.
            Globals.lastErrMsg = "";
            try {
                Utils.dismissProgressDialog();
                Utils.getProgressDialog(context);
            } catch (Exception e) {
                Utils.logE(e.toString());
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            String url = "";
            String reqData = "";

            try {
                switch (type) {
                    case 1:

                        if (isIris) {
                            url = FingPayUtils.getIrisTransUrl();
                        } else {
                            url = FingPayUtils.getAepsTransactionUrl();
                        }
                        AadhaarPayDataModel adhaarPayTransactionData = (AadhaarPayDataModel) params[0];
                        if (Utils.isValidString(url) && adhaarPayTransactionData != null) {
                            reqData = gson.toJson(adhaarPayTransactionData);
                        }
                        break;
                    case 2:
                        CashWithdrawalDataModel cashWithdrawalDataModel = (CashWithdrawalDataModel) params[0];
                        url = FingPayUtils.getCwUrl();
                        if (Utils.isValidString(url) && cashWithdrawalDataModel != null) {
                            reqData = gson.toJson(cashWithdrawalDataModel);
                        }
                        break;
                    case 3:
                        CashDepositDataModel cashDepositDataModel = (CashDepositDataModel) params[0];
                        url = FingPayUtils.getCdUrl();
                        if (Utils.isValidString(url) && cashDepositDataModel != null) {
                            reqData = gson.toJson(cashDepositDataModel);
                        }
                        break;
                    case 4:
                        BalanceInquiryDataModel balanceInquiryDataModel = (BalanceInquiryDataModel) params[0];
                        url = FingPayUtils.getBeUrl();
                        if (Utils.isValidString(url) && balanceInquiryDataModel != null) {
                            reqData = gson.toJson(balanceInquiryDataModel);
                        }
                        break;
                }
                if (Utils.isValidString(reqData)) {
                    Utils.logD(reqData);

                    // Balance enquiry parses into BalanceEnquiryResponse and every other type into
                    // TransactionResponse; both follow the same status rules.
                    if (type == 4) {

                        BalanceEnquiryResponse balanceEnquiryResponse = (BalanceEnquiryResponse) HttpRequest.postTransactionData(url, reqData, context, BalanceEnquiryResponse.class, superMerchId);
                        if (balanceEnquiryResponse != null) {
                            Utils.logD(balanceEnquiryResponse.toString());
                            long status_code = balanceEnquiryResponse.getStatusCode();
                            // Status code 10006 stores the message as an error and marks isLogout,
                            // and the response itself is not kept. A null response stores the
                            // response_null text instead.
                            if (status_code == 10006L) {
                                isLogout = true;
                                Globals.lastErrMsg = balanceEnquiryResponse.getMessage();
                            } else {
                                Globals.balanceEnquiryResponse = balanceEnquiryResponse;
                            }
                        } else {
                            Globals.lastErrMsg = getString(R.string.response_null);
                        }

                    } else {

                        TransactionResponse transactionResponse = (TransactionResponse) HttpRequest.postTransactionData(url, reqData, context, TransactionResponse.class, superMerchId);
                        if (transactionResponse != null) {
                            Utils.logD(transactionResponse.toString());
                            long status_code = transactionResponse.getStatusCode();
                            if (status_code == 10006L) {
                                isLogout = true;
                                Globals.lastErrMsg = transactionResponse.getMessage();
                            } else {
                                Globals.transactionResponseAeps = transactionResponse;
                            }
                        } else {
                            Globals.lastErrMsg = getString(R.string.response_null);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception's text is used only when no error message was recorded before it.
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }

            }
            // The result is not used; the outcome travels through Globals.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Cleared first, so a later capture can start a new task whichever branch follows.
            isTransInitialised = false;
            // The capture blocks are removed from these shared models after every attempt,
            // successful or not.
            if (Globals.adhaarPayTransactionData != null) {
                Globals.adhaarPayTransactionData.setCaptureResponse(null);
            }

            if (Globals.cashWithdrawalDataModel != null) {
                Globals.cashWithdrawalDataModel.setCaptureResponse(null);
            }

            if (Globals.balanceInquiryDataModel != null) {
                Globals.balanceInquiryDataModel.setCaptureResponse(null);
            }
            // With no error, the progress dialog is dismissed, the shared request models below are
            // set to null and close returns the result. With an error, the dialog stays up and
            // this screen stays open for Retry.
            if (showErrorDialog()) {
                try {
                    Utils.dismissProgressDialog();
                } catch (Exception e) {
                    Utils.logE(e.toString());
                }
                Globals.adhaarPayTransactionData = null;
                Globals.cashWithdrawalDataModel = null;
                Globals.balanceInquiryDataModel = null;

                goNext();
            }
            super.onPostExecute(result);
        }

    }

}
