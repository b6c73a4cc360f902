/*
 * Builds the POST to payments.json for the PostAliPayPayment flow from the payment's prepared form
 * entity, adding sub-merchant and additional fields. It then parses the JSON reply into a Payment.
 * A reply with no API errors but status REJECTED is reported as an IllegalArguments failure.
 */
package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

class PostAliPayPayment extends CustomRequest<Payment> {

    PostAliPayPayment(RequestPayment payment) {
        // CANCEL_OLD collision policy; the auth token travels as a query parameter, not in the
        // form body.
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

        // Fails only when the server returned no error list yet rejected the payment, so parsed
        // API errors are reported through the result as-is.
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
