package de.evlabex.accept.extension.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
 * Example host of the card-payment SDK with its terminal extension: initialises the SDK with the backend's URL
 * (system property accept.api.url), loads the extensions, logs in (which fetches the terminal's configuration),
 * discovers the paired terminal, and takes a card payment through it, showing each step of the flow.
 */
public class CardPaymentExampleActivity extends Activity {

    static final String API_URL = System.getProperty("accept.api.url", "http://localhost:8080/");
    static final String CLIENT_ID = "accept-example", CLIENT_SECRET = "accept-example-secret";
    static final String USER = "merchant@example.com", PASSWORD = "merchant-pass-1";

    private TextView log;
    private AcceptThyronPaymentFlowController flow;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean done;
    private int ticks;

    /** Shows that the flow is running (the terminal's restart takes about 20 s), until it ends. */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (done) return;
            setTitle("working" + "...".substring(0, ++ticks % 4));
            handler.postDelayed(this, 250);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log = new TextView(this);
        log.setPadding(24, 24, 24, 24);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(log);
        setContentView(scroll);
        handler.post(progress);

        AcceptSDK.init(this, CLIENT_ID, CLIENT_SECRET, API_URL);
        AcceptSDK.loadExtensions(this, null, false);
        AcceptSDK.login(USER, PASSWORD, new OnRequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(ApiResult result, Object nothing) {
                show("login: " + (result.isSuccess() ? "ok" : "failed (" + result.getCode() + ")"));
                if (result.isSuccess()) discover();
                else done = true;
            }
        });
    }

    private void discover() {
        flow = new AcceptThyronPaymentFlowController(false, false, false);
        flow.discoverDevices(this, new PaymentFlowController.SpireDiscoverDelegate() {
            @Override
            public void onDiscoveredDevices(List<Device> devices, PaymentFlowController.SelectDeviceDelegate select) {
                show("terminals: " + devices.size());
                done = devices.isEmpty();
                if (done) return;
                Device device = devices.get(0);
                show("  " + device.displayName + " (" + device.id + ")");
                select.onDeviceSelected(device);
                pay(device);
            }

            @Override
            public void onDiscoveryError(PaymentFlowController.DiscoveryError error, String info) {
                show("discovery: " + error);
                done = true;
            }
        });
    }

    private void pay(Device device) {
        AcceptSDK.startPayment();
        AcceptSDK.addPaymentItem(new PaymentItem(1, "Dinner for two", new BigDecimal("48.90"), 19f));
        show("card payment of " + AcceptSDK.getPaymentTotalAmount() + " " + AcceptSDK.getCurrency());
        flow.startPaymentFlow(device, 0, null, new PaymentFlowController.PaymentFlowDelegate() {
            @Override
            public void onPaymentSuccessful(Payment payment, String transactionCertificate) {
                show("paid: " + payment.getTotalAmount() + " " + payment.getCurrency() + " " + payment.getStatus()
                        + ", card " + payment.getCardNumber());
                done = true;
            }

            @Override
            public void onSignatureRequested(PaymentFlowController.SignatureRequest request) {
                show("signature requested");
                request.signatureEntered(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }

            @Override
            public void onSignatureConfirmationRequested(PaymentFlowController.SignatureConfirmationRequest request) {
                show("signature confirmation requested");
            }

            @Override
            public void onPaymentFlowError(PaymentFlowController.Error error, String message) {
                show("error: " + error + " " + message);
                done = error != PaymentFlowController.Error.COMMUNICATION_FAILED; // the link comes back after a restart
            }

            @Override
            public void onPaymentFlowUpdate(PaymentFlowController.Update update) {
                show("  " + update);
            }
        });
    }

    private void show(final String line) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.append(line + "\n");
            }
        });
    }
}
