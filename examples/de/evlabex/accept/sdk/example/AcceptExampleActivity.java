/*
 * Chains each SDK call from the previous call's callback, so every step waits for the one before
 * it. A failed login, an empty discovery or a discovery error stops the chain. The volatile flag
 * done is the shared end signal: callbacks set it, and the progress runnable on the main looper
 * stops rescheduling itself once it reads true. Every line of output goes through show(), which
 * moves the append to the UI thread, so callbacks may arrive on any thread. Discovery creates the
 * flow controller, and it is kept in a field because both card payments reuse it.
 */
package de.evlabex.accept.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.evlabex.accept.extension.refactor.AcceptThyronPaymentFlowController;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.ApiResult;
import de.evlabex.accept.sdk.OnRequestFinishedListener;
import de.evlabex.accept.sdk.extensions.Device;
import de.evlabex.accept.sdk.extensions.PaymentFlowController;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.PaymentItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * Example host of the card-payment SDK and its terminal extension: initialises the SDK with the backend's URL
 * (system property accept.api.url), loads the extensions, logs in (which fetches the terminal's configuration),
 * takes a cash payment of two items with 10 % off, lists the payments and reverses the new one, then discovers the
 * paired terminal (the USB one when the setting accept.terminal.usb is true) and takes two card payments through it,
 * one after the other, showing each result and each step of the card flow.
 */
public class AcceptExampleActivity extends Activity {

    /**
     * Read once when the class loads; without the property the default URL is used.
     */
    static final String API_URL = System.getProperty("accept.api.url", "http://localhost:8080/");
    static final String CLIENT_ID = "accept-example", CLIENT_SECRET = "accept-example-secret";
    static final String USER = "merchant@example.com", PASSWORD = "merchant-pass-1";
    /**
     * Boolean.getBoolean is true only when the system property exists and equals true, ignoring
     * case; otherwise false reaches the flow controller.
     */
    static final boolean USB = Boolean.getBoolean("accept.terminal.usb");

    private TextView log, working;
    private AcceptThyronPaymentFlowController flow;
    /**
     * Bound to the main looper, so the progress ticker and the queued follow-up payments all run
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written from SDK callbacks and read by the progress runnable on the main thread; volatile
     * makes the write visible there.
     */
    private volatile boolean done;
    /**
     * Only the progress runnable touches this, always on the main thread.
     */
    private int ticks;

    /** Shows under the text that the example is working (the terminal's restart takes about 20 s), until it ends. */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // ticks is incremented before the modulo, so the dots cycle 1, 2, 3, 0: ticks 3 gives
            // "working...", ticks 4 gives "working". Once done is true the line is cleared.
            working.setText(done ? "" : "working" + "...".substring(0, ++ticks % 4));
            // Reposts itself every 250 ms. The first run that sees done clears the text and does
            // not repost.
            if (!done) handler.postDelayed(this, 250);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log = new TextView(this);
        log.setPadding(24, 24, 24, 24);
        working = new TextView(this);
        working.setPadding(24, 0, 24, 24);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(log);
        page.addView(working);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        setContentView(scroll);
        // Started before any SDK call, so the indicator is already running during login.
        handler.post(progress);

        AcceptSDK.init(this, CLIENT_ID, CLIENT_SECRET, API_URL);
        AcceptSDK.loadExtensions(this, null, false);
        show("SDK " + AcceptSDK.getSDKVersion() + ", extensions: " + AcceptSDK.getSupportedExtensions());
        // Everything after login runs from callbacks; onCreate returns as soon as login has been
        // requested.
        AcceptSDK.login(USER, PASSWORD, new OnRequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(ApiResult result, Object nothing) {
                show("login: " + outcome(result) + ", merchant " + AcceptSDK.getMerchantName()
                        + " (" + AcceptSDK.getCurrency() + ")");
                // After a failed login nothing else runs, so done is set here to stop the ticker.
                if (result.isSuccess()) pay();
                else done = true;
            }
        });
    }

    private void pay() {
        // Called before the type, items and discount are set. Each card payment calls it again
        // before adding its own item.
        AcceptSDK.startPayment();
        AcceptSDK.setPaymentTransactionType(AcceptSDK.TransactionType.CASH_PAYMENT);
        // The items come to 2 × 2.20 + 1 × 1.80 = 6.20 before the discount. Tax rates are passed
        // as fractions, 0.19 and 0.07, while the discount below is given as 10, a percentage.
        AcceptSDK.addPaymentItem(new PaymentItem(2, "Espresso", new BigDecimal("2.20"), 0.19f));
        AcceptSDK.addPaymentItem(new PaymentItem(1, "Croissant", new BigDecimal("1.80"), 0.07f));
        AcceptSDK.setDiscount(10f);
        AcceptSDK.postCashPayment(new OnRequestFinishedListener<Payment>() {
            @Override
            public void onRequestFinished(ApiResult result, Payment payment) {
                show("cash payment: " + outcome(result) + (payment == null ? ""
                        : ", " + payment.getTotalAmount() + " " + payment.getCurrency() + " " + payment.getStatus()
                        + ", discount " + payment.getDiscount() + " %, tax " + payment.getTotalTax()));
                // A null payment ends the chain here: no list, reversal or card payment follows,
                // and done stays false.
                if (payment != null) list(payment);
            }
        });
    }

    private void list(final Payment payment) {
        // The reversal below uses the payment from the cash step, not one from this list, and it
        // runs even when listing fails or returns null.
        AcceptSDK.getPaymentsList(1, 10, null, null, new OnRequestFinishedListener<List<Payment>>() {
            @Override
            public void onRequestFinished(ApiResult result, List<Payment> payments) {
                show("payments: " + outcome(result) + (payments == null ? "" : ", " + payments.size()));
                if (payments != null) {
                    for (Payment p : payments) show("  " + p.getUniqueId() + "  " + p.getTotalAmount() + " " + p.getStatus());
                }
                reverse(payment);
            }
        });
    }

    private void reverse(Payment payment) {
        // The reply comes as an Object, and its status is shown only when it is a Payment.
        // Discovery follows whether or not the reversal succeeded.
        AcceptSDK.reversePayment(payment.getUniqueId(), "example reversal", new OnRequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(ApiResult result, Object reversed) {
                show("reversal: " + outcome(result)
                        + (reversed instanceof Payment ? ", " + ((Payment) reversed).getStatus() : ""));
                discover();
            }
        });
    }

    private void discover() {
        // Created only after the reversal, and stored so that both card payments reuse it.
        flow = new AcceptThyronPaymentFlowController(false, false, USB);
        flow.discoverDevices(this, new PaymentFlowController.SpireDiscoverDelegate() {
            @Override
            public void onDiscoveredDevices(List<Device> devices, PaymentFlowController.SelectDeviceDelegate select) {
                show("terminals: " + devices.size());
                // Finding no terminal ends the example. Otherwise the first device is used and the
                // rest are ignored.
                done = devices.isEmpty();
                if (done) return;
                Device device = devices.get(0);
                show("  " + device.displayName + " (" + device.id + ")");
                // The device is selected before the first payment is started on it.
                select.onDeviceSelected(device);
                payByCard(device, "Dinner for two", "48.90", false);
            }

            @Override
            public void onDiscoveryError(PaymentFlowController.DiscoveryError error, String info) {
                show("discovery: " + error);
                done = true;
            }
        });
    }

    private void payByCard(final Device device, final String item, final String amount, final boolean last) {
        AcceptSDK.startPayment();
        AcceptSDK.addPaymentItem(new PaymentItem(1, item, new BigDecimal(amount), 0.19f));
        // The total is read from the SDK's current payment right after its single item is added,
        // e.g. 48.90 for the first card payment.
        show("card payment of " + AcceptSDK.getPaymentTotalAmount() + " " + AcceptSDK.getCurrency());
        flow.startPaymentFlow(device, 0, null, new PaymentFlowController.PaymentFlowDelegate() {
            @Override
            public void onPaymentSuccessful(Payment payment, String transactionCertificate) {
                show("paid: " + payment.getTotalAmount() + " " + payment.getCurrency() + " " + payment.getStatus()
                        + ", card " + payment.getCardNumber());
                // Only the second payment, the one with last set to true, ends the example.
                done = last;
                if (!last) {
                    // The second payment is queued on the main looper rather than started inside
                    // this callback, so it begins only after the first flow's callback has
                    // returned.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            payByCard(device, "Coffee and cake", "7.40", true);
                        }
                    });
                }
            }

            @Override
            public void onSignatureRequested(PaymentFlowController.SignatureRequest request) {
                show("signature requested");
                // Answers the request at once with a fixed four-byte array instead of waiting for
                // a drawn signature.
                request.signatureEntered(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }

            @Override
            public void onSignatureConfirmationRequested(PaymentFlowController.SignatureConfirmationRequest request) {
                // Only logged; the request is not answered here.
                show("signature confirmation requested");
            }

            @Override
            public void onPaymentFlowError(PaymentFlowController.Error error, String message) {
                show("error: " + error + " " + message);
                // Any other error ends the example. On COMMUNICATION_FAILED, done stays false and
                // the ticker keeps running.
                done = error != PaymentFlowController.Error.COMMUNICATION_FAILED; // the link comes back after a restart
            }

            @Override
            public void onPaymentFlowUpdate(PaymentFlowController.Update update) {
                show("  " + update);
                // Every update is logged. Over USB, a RESTARTING update starts the same payment
                // again after 2 s on the main looper, with the same item, amount and last flag.
                if (USB && update == PaymentFlowController.Update.RESTARTING) {
                    // over USB the flow does not reconnect after the terminal's restart: the payment starts again
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            payByCard(device, item, amount, last);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Formats a result as ok, or as failed followed by the result's code in brackets.
     */
    private static String outcome(ApiResult result) {
        return result.isSuccess() ? "ok" : "failed (" + result.getCode() + ")";
    }

    /**
     * Moves each append to the UI thread, because a TextView may only be changed there. Lines
     * shown from one thread keep the order of their show calls.
     */
    private void show(final String line) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.append(line + "\n");
            }
        });
    }
}
