package de.evlabex.accept.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.ApiResult;
import de.evlabex.accept.sdk.OnRequestFinishedListener;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.PaymentItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * Example host of the card-payment SDK: initialises it with the backend's URL (system property accept.api.url),
 * loads the extensions, logs in, takes a cash payment of two items, lists the payments and reverses the new one,
 * showing each result.
 */
public class AcceptExampleActivity extends Activity {

    static final String API_URL = System.getProperty("accept.api.url", "http://localhost:8080/");
    static final String CLIENT_ID = "accept-example", CLIENT_SECRET = "accept-example-secret";
    static final String USER = "merchant@example.com", PASSWORD = "merchant-pass-1";

    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log = new TextView(this);
        log.setPadding(24, 24, 24, 24);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(log);
        setContentView(scroll);

        AcceptSDK.init(this, CLIENT_ID, CLIENT_SECRET, API_URL);
        AcceptSDK.loadExtensions(this, null, false);
        show("SDK " + AcceptSDK.getSDKVersion() + ", extensions: " + AcceptSDK.getSupportedExtensions());
        AcceptSDK.login(USER, PASSWORD, new OnRequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(ApiResult result, Object nothing) {
                show("login: " + outcome(result) + ", merchant " + AcceptSDK.getMerchantName()
                        + " (" + AcceptSDK.getCurrency() + ")");
                if (result.isSuccess()) pay();
            }
        });
    }

    private void pay() {
        AcceptSDK.startPayment();
        AcceptSDK.setPaymentTransactionType(AcceptSDK.TransactionType.CASH_PAYMENT);
        AcceptSDK.addPaymentItem(new PaymentItem(2, "Espresso", new BigDecimal("2.20"), 0.19f));
        AcceptSDK.addPaymentItem(new PaymentItem(1, "Croissant", new BigDecimal("1.80"), 0.07f));
        AcceptSDK.postCashPayment(new OnRequestFinishedListener<Payment>() {
            @Override
            public void onRequestFinished(ApiResult result, Payment payment) {
                show("cash payment: " + outcome(result) + (payment == null ? ""
                        : ", " + payment.getTotalAmount() + " " + payment.getCurrency() + " " + payment.getStatus()));
                if (payment != null) list(payment);
            }
        });
    }

    private void list(final Payment payment) {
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
        AcceptSDK.reversePayment(payment.getUniqueId(), "example reversal", new OnRequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(ApiResult result, Object reversed) {
                show("reversal: " + outcome(result)
                        + (reversed instanceof Payment ? ", " + ((Payment) reversed).getStatus() : ""));
            }
        });
    }

    private static String outcome(ApiResult result) {
        return result.isSuccess() ? "ok" : "failed (" + result.getCode() + ")";
    }

    private void show(String line) {
        log.append(line + "\n");
    }
}
