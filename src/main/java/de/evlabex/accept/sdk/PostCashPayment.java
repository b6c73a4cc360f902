/*
 * Sends a cash payment as a POST to payments.json, built from the payment's form entity plus
 * sub-merchant and additional fields. It parses the reply into a Payment and turns a REJECTED
 * status that comes with no API errors into an IllegalArguments failure. The logic matches the
 * PostAliPayPayment flow.
 */
package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

class PostCashPayment extends CustomRequest<Payment> {

    PostCashPayment(RequestPayment payment) {
        // Auth token goes as a query parameter; sub-merchant parts are added only when one is
        // configured in AcceptSDK.
        super(RequestType.POST, RequestCollisionPolicy.CANCEL_OLD);
        addGETParam(RequestParam.AUTH_TOKEN);

        MultipartEntity entity = payment.getFormEntity();

        if (AcceptSDK.getSubMerchant() != null) {
            PaymentRequestV3.addSubMerchantInfo(entity, AcceptSDK.getSubMerchant());
        }

        PaymentRequestV3.addPaymentAdditionalFields(entity, AcceptSDK.getPaymentAdditionalFields());

        setPostEntity(entity);
    }

    @Override
    protected void preExecuteRequest() {

    }

    @Override
    protected Payment parseResponse(String result) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(result);
        L.d(AcceptSDK.TAG, "Payment technical message:" + jsonObject.optString
                ("technical_message", "none"));

        Payment p = new Payment(jsonObject);
        getApiResult().parsePaymentErrors(jsonObject);

        // A rejection without a parsed error list needs its own failure, because otherwise the
        // result would carry no error at all.
        if (!getApiResult().getApiErrorResponse().hasErrors() &&
                p.getStatus().equals(AcceptSDK.Status.REJECTED)) {
            fail(ApiResult.Fail.IllegalArguments, null);
        }

        return p;
    }

    @Override
    protected String getURI() {
        return "payments.json";
    }
}
