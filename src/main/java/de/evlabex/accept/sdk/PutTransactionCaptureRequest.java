/*
 * Describes one capture call for a stored transaction id. The base request class sends it, and
 * parseResponse turns the JSON reply into a Payment.
 */
package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captures a pre-authorised payment: PUT payments/{id}.json with payment[capture_action]=0 (capture); the reply is
 * the payment.
 */
class PutTransactionCaptureRequest extends CustomRequest<Payment> {

    private static final String PARAM_CAPTURE_ACTION = "payment[capture_action]";
    private static final String VALUE_CAPTURE = "0";

    private String transactionID = "";

    PutTransactionCaptureRequest(String transactionID) {
        // With CANCEL_OLD, a newer capture request cancels one that is still running.
        super(RequestType.PUT, RequestCollisionPolicy.CANCEL_OLD);
        this.transactionID = transactionID;

        addGETParam(RequestParam.AUTH_TOKEN);
        addPOSTParam(PARAM_CAPTURE_ACTION, VALUE_CAPTURE);
    }

    @Override
    protected Payment parseResponse(String response) throws JSONException, ParseException {
        JSONObject json = new JSONObject(response);
        Payment pay = new Payment(json);
        // Payment errors inside the JSON are parsed only when the call already counts as a
        // success.
        if (getApiResult().isSuccess()) {
            getApiResult().parsePaymentErrors(json);
        }
        return pay;
    }

    @Override
    protected String getURI() {
        return "payments/" + transactionID + ".json";
    }

    @Override
    protected void preExecuteRequest() {
    }
}
