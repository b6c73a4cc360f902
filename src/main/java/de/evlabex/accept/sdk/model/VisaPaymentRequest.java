/*
 * Turns a server payment-request JSON object into a read-only model, and separately builds the
 * multipart form that creates such a request for a phone number. The constructor first strips JSON
 * null values, then reads the phone and token, an optional nested card payment whose status name
 * is kept, and an optional SMS error message. entityForPaymentRequest reads the current payment
 * state from AcceptSDK at call time and writes each value as a form field named through
 * payBracket.
 */
package de.evlabex.accept.sdk.model;

import android.location.Location;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/** Model that represents a payment request sent to a phone number.
 */

public class VisaPaymentRequest {
    private static final String TAG = "PaymentRequest model";


    /**
     * Field names shared by the parsed JSON and, wrapped by payBracket, by the uploaded form.
     */
    private static final String AMOUNT = "amount";
    private static final String TOKEN = "token";
    private static final String CURRENCY = "currency";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String CALLBACK_URL = "callback_url";
    private static final String TIP = "tip";
    private static final String TIP_TAX_RATE = "tip_tax_rate";
    private static final String NOTE = "note";
    private static final String SERVICE_CHARGE = "service_charge_amount";
    private static final String TRANSACTION_TYPE = "transaction_type";
    private static final String PHONE = "phone";
    private static final String CREDIT_CARD_PAYMENT = "credit_card_payment";
    private static final String SMS_ERROR = "sms_error";
    private static final String SERVICE_CHARGE_HIDDEN = "service_charge_hidden";
    private static final String TAX_HIDDEN = "tax_hidden";

    /**
     * Null when the response has no credit_card_payment object.
     */
    private String creditCardPaymentStatus;
    /**
     * Null when the response has no sms_error object or that object has no message.
     */
    private String sms_message;
    private Payment newPayment;
    private final String phone;

    public VisaPaymentRequest(final JSONObject paymentRequestJson) throws ParseException {
        // Runs before any field is read, so keys holding JSON null are already gone when the
        // optional lookups below run.
        cleanUp(paymentRequestJson);
        // optString gives an empty string, not null, when the key is absent.
        phone = paymentRequestJson.optString(PHONE);

        token = paymentRequestJson.optString(TOKEN);
        try {
            // getJSONObject throws when the key is missing or is not an object, which is what
            // sends the status to null.
            JSONObject paymentJson = paymentRequestJson.getJSONObject(CREDIT_CARD_PAYMENT);
            newPayment = new Payment(paymentJson);
            creditCardPaymentStatus = newPayment.getStatus().name();
        } catch (JSONException e) {
            creditCardPaymentStatus = null;
        }
        try {
            // A missing sms_error object and a missing message inside it both end in a null
            // message.
            JSONObject smsJson = paymentRequestJson.getJSONObject(SMS_ERROR);
            sms_message = smsJson.getString("message");
        } catch (JSONException e) {
            sms_message = null;
        }
    }

    /** cleans empty objects from new object
     */
    private static void cleanUp(final JSONObject paymentJson) {
        // Removes entries through the key iterator, so the passed object itself is changed.
        Iterator<String> iter = paymentJson.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                final Object value = paymentJson.get(key);
                // A JSONException from get is swallowed and leaves that key in place.
                if (value.equals(null) || paymentJson.isNull(key)) {
                    iter.remove();
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * For example, payBracket("amount") gives "payment_request[amount]".
     */
    private static String payBracket(final String field) {
        return "payment_request[" + field + "]";
    }

    /**
     * This method produces a MultiPartEntity - a format for uploading binary data over http -
     * out of the current payment data held by AcceptSDK. The MultiPartEntity can then be uploaded to the server.
     *
     * @return a MultiPartEntity representing the current payment request
     */
    public static MultipartEntity entityForPaymentRequest(String phoneNumber) {
        // These values are read once, up front, from AcceptSDK's current payment state, so the
        // entity reflects the state at the moment of the call.
        final AcceptSDK.GratuityType gratuityType = AcceptSDK.getGratuityType();
        final Location location = AcceptSDK.getPaymentLocation();
        final String callbackURL = AcceptSDK.getPaymentCallbackURL();
        final AcceptSDK.TransactionType transactionType = AcceptSDK.getPaymentTransactionType();
        final MultipartEntity paymentRequestPart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            // Amounts go out as whole minor units: 12.34 becomes 1234, and intValue drops any
            // further fraction, so 1.005 becomes 100.
            paymentRequestPart.addPart(payBracket(AMOUNT), new StringBody(Integer.toString(AcceptSDK.getPaymentTotalAmount().scaleByPowerOfTen(2).intValue())));
            paymentRequestPart.addPart(payBracket(CURRENCY), new StringBody(AcceptSDK.getCurrency()));

            if (location != null) {
                paymentRequestPart.addPart(payBracket(LAT), new StringBody(Double.toString(location.getLatitude())));
                paymentRequestPart.addPart(payBracket(LNG), new StringBody(Double.toString(location.getLongitude())));
            }

            if (callbackURL != null) {
                paymentRequestPart.addPart(payBracket(CALLBACK_URL), new StringBody(callbackURL));
            }

            paymentRequestPart.addPart(payBracket(TIP), new StringBody(Integer.toString(AcceptSDK.getPaymentTip().scaleByPowerOfTen(2).intValue())));
            // The tip tax rate is sent as a plain float string, not scaled like the amounts.
            paymentRequestPart.addPart(payBracket(TIP_TAX_RATE), new StringBody(Float.toString(AcceptSDK.getPaymentTipTaxRate())));
            // The note field is always sent, and always empty.
            paymentRequestPart.addPart(payBracket(NOTE), new StringBody(""));

            // If transactionType is CASH_PAYMENT, the service charge is sent as 0
            if (transactionType == AcceptSDK.TransactionType.CASH_PAYMENT) {
                paymentRequestPart.addPart(payBracket(SERVICE_CHARGE), new StringBody(Integer.toString(0)));
            } else {
                paymentRequestPart.addPart(payBracket(SERVICE_CHARGE), new StringBody(Integer.toString(AcceptSDK.getPaymentServiceChargeAmount().scaleByPowerOfTen(2).intValue())));
            }

            // NONE and TIP both hide the service charge and SERVICE_CHARGE shows it; any other
            // value, including null, adds no such field.
            if (gratuityType == AcceptSDK.GratuityType.NONE) {
                paymentRequestPart.addPart(payBracket(SERVICE_CHARGE_HIDDEN), new StringBody("true"));
            } else if (gratuityType == AcceptSDK.GratuityType.TIP) {
                paymentRequestPart.addPart(payBracket(SERVICE_CHARGE_HIDDEN), new StringBody("true"));
            } else if (gratuityType == AcceptSDK.GratuityType.SERVICE_CHARGE) {
                paymentRequestPart.addPart(payBracket(SERVICE_CHARGE_HIDDEN), new StringBody("false"));
            }

            // The tax flag is only ever sent as "true"; when tax is not included the field is left
            // out.
            if ((AcceptSDK.isTaxIncluded())) {
                paymentRequestPart.addPart(payBracket(TAX_HIDDEN), new StringBody("true"));
            }

            // The type is sent in lower case, for example CASH_PAYMENT becomes "cash_payment", and
            // is left out when no type is set.
            if (transactionType != null) {
                paymentRequestPart.addPart(payBracket(TRANSACTION_TYPE), new StringBody(transactionType.toString().toLowerCase()));
            }

            paymentRequestPart.addPart(payBracket(PHONE), new StringBody(phoneNumber));

            if (AcceptSDK.getPaymentItems().size() > 0) {
                final List<PaymentItem> paymentItems = AcceptSDK.getPaymentItems();

                for (final PaymentItem pi : paymentItems) {
                    // Each item adds four parts with an empty "[]" index, so the fields of the Nth
                    // item are linked only by their order in the form.
                    paymentRequestPart.addPart(payBracket("items") + "[][gross_price]", new StringBody(Integer.toString(pi.getPrice().scaleByPowerOfTen(2).intValue())));
                    paymentRequestPart.addPart(payBracket("items") + "[][quantity]", new StringBody(Integer.toString(pi.getQuantity())));
                    paymentRequestPart.addPart(payBracket("items") + "[][note]", new StringBody(pi.getNote(), Charset.forName("UTF-8")));
                    paymentRequestPart.addPart(payBracket("items") + "[][tax_rate]", new StringBody(Float.toString(pi.getTaxRate()), Charset.forName("UTF-8")));
                }
            }
        } catch (UnsupportedEncodingException ex) {
            // The exception is only logged, so a partly filled entity is still returned to the
            // caller.
            L.e(TAG, "Unsupported encoding while uploading a payment", ex);
        }

        return paymentRequestPart;
    }

    /**
     * Get SMS Message
     * @return SMS message
     */
    public String getSmsMessage() {
        return sms_message;
    }

    /**
     * Get Credit Card Payment Status
     * @return status of the payment
     */
    public String getCreditCardPaymentStatus() {
        return creditCardPaymentStatus;
    }

    public String getPhone() {
        return phone;
    }

    public Payment getPayment() {
        return newPayment;
    }

    private final String token;

    public String getToken() {
        return token;
    }
}
