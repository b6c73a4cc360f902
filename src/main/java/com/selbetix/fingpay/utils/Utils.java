/*
 * Static helpers the screens call: text and list checks, logging under one tag, toasts and
 * dialogs, one shared progress dialog, date and number formats, device data, MD5, JSON parsing of
 * HTTP answers, amount limits and once-a-day refresh stamps. The limits and stamps both go through
 * DataSource's shared-preference store: inRange reads values saved at login, and calledToday reads
 * the stamps that updateTimeStamp and updateTimeStampPType write. The dialog and toast helpers
 * must run on the UI thread with a live Activity or Context.
 */
package com.selbetix.fingpay.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selbetix.fingpay.datacache.DataSource;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** Static helpers of the screens: checks, dialogs, dates, device data, limits and the daily refresh stamps. */
public class Utils {

    private static final String TAG = "FingPay";
    /**
     * Day-only format of the refresh stamps; writing and comparing both use it, so two calls on
     * the same calendar day produce equal strings.
     */
    private static final String DAY = "dd-MM-yyyy";
    /**
     * Only one progress dialog is tracked. getProgressDialog replaces the reference, so
     * dismissProgressDialog acts on the latest dialog only.
     */
    private static ProgressDialog progressDialog;

    public static boolean isValidString(String s) {
        // Whitespace-only text and the word null in any case count as invalid: both " NULL " and
        // "" give false.
        return s != null && s.trim().length() > 0 && !s.trim().equalsIgnoreCase("null");
    }

    public static boolean isValidArrayList(ArrayList<?> list) {
        return list != null && !list.isEmpty();
    }

    public static void logD(String msg) {
        // String.valueOf logs a null message as the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logI(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    public static void showSimpleAlert(Activity activity, String msg) {
        new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
    }

    /** UPI cannot run without its constants: the screen closes when the alert is confirmed. */
    public static void showUpiAlert(final Activity activity, String msg) {
        new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    /**
     * Shows a modal wait dialog that the user cannot cancel; it stays up until
     * dismissProgressDialog is called.
     */
    public static void getProgressDialog(Context ctx) {
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        // Dismissing can throw if the owning Activity has already gone. The error is only logged,
        // and the reference is cleared in every case so a stale dialog is not dismissed again.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                logE(e.toString());
            }
        }
        progressDialog = null;
    }

    public static void dissmissKeyboard(View view) {
        // getSystemService may return null, in which case nothing happens.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void checkScreenSize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Pixels divided by the physical dots per inch of each axis give inches, and the diagonal
        // follows from Pythagoras: 3 in by 4 in gives 5.0.
        double x = dm.widthPixels / (double) dm.xdpi, y = dm.heightPixels / (double) dm.ydpi;
        Globals.screenInches = Math.sqrt(x * x + y * y);
    }

    public static String getDate(Date date, String pattern) {
        // A new formatter is made on every call, since SimpleDateFormat is not thread-safe; the
        // English locale keeps digits and month names in English.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /** Two decimals and nothing else, so that the text parses again as a number. */
    public static String getFormattedPrice(double price) {
        // Locale.US forces a dot as the separator and no grouping, so 1234.5 gives "1234.50".
        return String.format(Locale.US, "%.2f", price);
    }

    /** True when the "d-M-yyyy" date from is not after to. */
    public static boolean isBefore(String from, String to) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH);
            // Equal days count as before, since only "after" is ruled out. The pattern accepts
            // one- or two-digit day and month, and unparseable text gives false.
            return !f.parse(from).after(f.parse(to));
        } catch (ParseException e) {
            return false;
        }
    }

    public static String getImei(Context ctx) {
        // Any failure, such as a missing permission, yields an empty string instead of an
        // exception.
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUniqueDeviceId(Context ctx) {
        // Any failure, including a missing Wi-Fi service, yields an empty string.
        try {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersion(Context ctx) {
        try {
            // Gives the versionName of this app's own package, or an empty string if the lookup
            // fails.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean appInstalledOrNot(Context ctx, String pkg) {
        try {
            // getPackageInfo throws for an unknown package, which is how a missing app is
            // detected.
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** MD5 of the text as 32 lower-case hex digits. */
    public static String getMDHash(String text) {
        try {
            // Sign 1 keeps the BigInteger positive, and %032x restores leading zeros, so a digest
            // starting with byte 0x0f still prints as 32 digits beginning "0f".
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }

    public static Object parseResponse(HttpResponse response, Class classOfT) throws Exception {
        // Reads the whole entity as UTF-8 text, logs it at debug level and maps it onto classOfT
        // with Gson. Callers cast the returned Object, and JSON that does not fit the class
        // throws.
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        logD(body);
        return new Gson().fromJson(body, classOfT);
    }

    public static boolean isAEPSAmountValid(Context ctx, String amount) {
        // The four limit checks differ only in the key prefix they pass to inRange; for UPI, that
        // means reading UPI_MIN_PREF and UPI_MAX_PREF.
        return inRange(ctx, amount, "AEPS");
    }

    public static boolean isCwAmountValid(Context ctx, String amount) {
        return inRange(ctx, amount, "CASHWITHDRAWAL");
    }

    public static boolean isCdAmountValid(Context ctx, String amount) {
        return inRange(ctx, amount, "CASHDEPOSIT");
    }

    public static boolean isUPIAmountValid(Context ctx, String amount) {
        return inRange(ctx, amount, "UPI");
    }

    /** The amount lies within the merchant's limits that the login stored as PREFIX_MIN_PREF and PREFIX_MAX_PREF. */
    private static boolean inRange(Context ctx, String amount, String prefix) {
        DataSource ds = new DataSource(ctx);
        try {
            // Both limits are inclusive: with stored limits of 100 and 10000, "100" and "10000"
            // pass and "99.99" fails. Text that is not a number, in the amount or in a stored
            // limit, gives false.
            double a = Double.parseDouble(amount);
            return a >= Double.parseDouble(ds.shardPreferences.getValue(prefix + "_MIN_PREF"))
                    && a <= Double.parseDouble(ds.shardPreferences.getValue(prefix + "_MAX_PREF"));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The bank list (and constants) were already fetched today. */
    public static boolean checkIfCalledTodayDate(Context ctx) {
        // True only when updateTimeStamp has already run earlier on the same day.
        return calledToday(ctx, "BANKS_CALLED_ON");
    }

    public static void updateTimeStamp(Context ctx) {
        new DataSource(ctx).shardPreferences.set("BANKS_CALLED_ON", getDate(new Date(), DAY));
    }

    /** The payment-type constants were already fetched today. */
    public static boolean checkIfCalledTodayDatePType(Context ctx) {
        // True only when updateTimeStampPType has already run earlier on the same day.
        return calledToday(ctx, "PTYPE_CALLED_ON");
    }

    public static void updateTimeStampPType(Context ctx) {
        new DataSource(ctx).shardPreferences.set("PTYPE_CALLED_ON", getDate(new Date(), DAY));
    }

    private static boolean calledToday(Context ctx, String key) {
        // Calling equals on today's string makes a missing stamp compare false instead of
        // throwing, so the first run of a day, or the first run ever, counts as not called.
        return getDate(new Date(), DAY).equals(new DataSource(ctx).shardPreferences.getValue(key));
    }
}
