/*
 * Fetches a payment's refund record by its unique id with an authenticated GET and judges success
 * by the returned payment status.
 */
package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

class GetRefundPayment extends CustomRequest<Object> {
    private String uniqueID = "";

    GetRefundPayment(String uniqueID) {
        super(RequestType.GET, RequestCollisionPolicy.PARALLEL);
        this.uniqueID = uniqueID;
        addGETParam(RequestParam.AUTH_TOKEN);
    }

    /**
     * Success requires REFUNDED status; any other status fails with RefundRejected. In both cases
     * the parsed payment is stored as the result and returned.
     */
    @Override
    protected Object parseResponse(String response) throws JSONException, ParseException {
        Payment payment = new Payment(new JSONObject(response));
        setResult(payment);
        if (payment.getStatus().equals(AcceptSDK.Status.REFUNDED)) {
            setSuccess();
        } else {
            fail(ApiResult.Fail.RefundRejected, null);
        }
        return payment;
    }

    @Override
    protected String getURI() {
        return "payments/" + uniqueID + "/refund.json";
    }

    protected void preExecuteRequest() {

    }

}
