/*
 * Answers each launching intent at once in onCreate and then finishes, so no scanner is ever
 * waited on. start reaches Robolectric's shadow package manager by reflection and registers both
 * packages with this one activity. Each capture reply carries random bytes where real biometric
 * data would be.
 */
package standin.fingpay;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the biometric RD-service apps (a fingerprint scanner's and an iris scanner's), which cannot be had
 * here. It answers {@code in.gov.uidai.rdservice.fp.INFO} with RD_SERVICE_INFO and DEVICE_INFO, and the fingerprint
 * and iris CAPTURE intents with PID_DATA built from the PID_OPTIONS it is given (fCount/iCount, format, wadh, env),
 * with a fresh session key. {@link #start(int)} installs it in the Robolectric phone's package manager as the two
 * apps would be installed, and lets the phone-state permission prompt be answered "allow" as its user would.
 */
public class RdServiceApp extends Activity {

    public static final String FINGERPRINT_APP = "com.mantra.rdservice", IRIS_APP = "com.biomatiques.rdservice.iris";
    static final String INFO = "in.gov.uidai.rdservice.fp.INFO", FP_CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE",
            IRIS_CAPTURE = "in.gov.uidai.rdservice.iris.CAPTURE";
    private static final String DEVICE_CODE = UUID.randomUUID().toString();
    private static final SecureRandom random = new SecureRandom();

    /** Installs the fingerprint and the iris RD-service app on the phone that Robolectric runs. */
    public static String start(int port) throws Exception {
        Application app = (Application) Class.forName("org.robolectric.RuntimeEnvironment").getMethod("getApplication").invoke(null);
        Class<?> shadow = Class.forName("org.robolectric.shadow.api.Shadow");
        Object pm = shadow.getMethod("extract", Object.class).invoke(null, app.getPackageManager());
        install(pm, FINGERPRINT_APP, INFO, FP_CAPTURE);
        install(pm, IRIS_APP, IRIS_CAPTURE);
        Object phone = shadow.getMethod("extract", Object.class).invoke(null, app);
        phone.getClass().getMethod("grantPermissions", String[].class).invoke(phone, (Object) new String[]{
                "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE"});
        return FINGERPRINT_APP + "," + IRIS_APP;
    }

    private static void install(Object pm, String pkg, String... actions) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.getClass().getMethod("installPackage", PackageInfo.class).invoke(pm, info);
        ComponentName component = new ComponentName(pkg, RdServiceApp.class.getName());
        pm.getClass().getMethod("addActivityIfNotPresent", ComponentName.class).invoke(pm, component);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.getClass().getMethod("addIntentFilterForActivity", ComponentName.class, IntentFilter.class).invoke(pm, component, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String pkg = in.getComponent() != null ? in.getComponent().getPackageName() : getPackageName();
        Intent out = new Intent();
        if (INFO.equals(in.getAction())) {
            out.putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"" + pkg + "\"><Interface id=\"DEVICEINFO\" path=\""
                    + INFO + "\"/><Interface id=\"CAPTURE\" path=\"" + FP_CAPTURE + "\"/></RDService>");
            out.putExtra("DEVICE_INFO", deviceInfo(pkg, false));
        } else {
            out.putExtra("PID_DATA", pidData(pkg, IRIS_CAPTURE.equals(in.getAction()), in.getStringExtra("PID_OPTIONS")));
        }
        setResult(RESULT_OK, out);
        finish();
    }

    static String deviceInfo(String pkg, boolean iris) {
        // mc here is 64 random bytes, and dc is a random UUID that changes on every run of the
        // process; in the UIDAI RD service specification, mc carries the device provider's
        // certificate.
        return "<DeviceInfo dpId=\"" + pkg + "\" rdsId=\"" + pkg + ".RDS\" rdsVer=\"1.0.0\" dc=\"" + DEVICE_CODE
                + "\" mi=\"" + (iris ? "IRIS-1" : "FP-1") + "\" mc=\"" + b64(bytes(64)) + "\"/>";
    }

    /** A capture: the PID block encrypted with a fresh session key, its hash, and the device's details. */
    static String pidData(String pkg, boolean iris, String options) {
        Element opts;
        try {
            opts = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(options.trim().getBytes("UTF-8"))).getElementsByTagName("Opts").item(0);
        } catch (Exception e) {
            return "<PidData><Resp errCode=\"720\" errInfo=\"Invalid PID options\" fCount=\"0\" iCount=\"0\"/></PidData>";
        }
        String countName = iris ? "iCount" : "fCount";
        int count = Math.max(1, parse(opts.getAttribute(countName)));
        StringBuilder pid = new StringBuilder("<Pid ts=\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                .format(new Date()) + "\" ver=\"2.0\" wadh=\"" + opts.getAttribute("wadh") + "\"><Bios>");
        for (int i = 0; i < count; i++) {
            pid.append("<Bio type=\"").append(iris ? "IIR" : "FMR").append("\" posh=\"UNKNOWN\">").append(b64(bytes(256))).append("</Bio>");
        }
        pid.append("</Bios></Pid>");
        try {
            byte[] skey = bytes(32), iv = bytes(12), plain = pid.toString().getBytes("UTF-8");
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(skey, "AES"), new GCMParameterSpec(128, iv));
            byte[] data = aes.doFinal(plain);
            // Skey goes out as the plain session key in Base64, and Hmac as the bare SHA-256 of
            // the PID block; the UIDAI specification has Skey encrypted under UIDAI's public key
            // and Hmac encrypted under the session key.
            String hmac = b64(MessageDigest.getInstance("SHA-256").digest(plain));
            return "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" " + countName + "=\"" + count + "\" "
                    + (iris ? "iType" : "fType") + "=\"0\" nmPoints=\"" + (30 + random.nextInt(20)) + "\" qScore=\""
                    + (60 + random.nextInt(40)) + "\"/>" + deviceInfo(pkg, iris) + "<Skey ci=\"20301231\">" + b64(skey)
                    + "</Skey><Hmac>" + hmac + "</Hmac><Data type=\"" + ("1".equals(opts.getAttribute("format")) ? "P" : "X")
                    + "\">" + b64(iv) + b64(data) + "</Data></PidData>";
        } catch (Exception e) {
            return "<PidData><Resp errCode=\"730\" errInfo=\"Capture failed\" " + countName + "=\"0\"/></PidData>";
        }
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String b64(byte[] b) {
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }
}
