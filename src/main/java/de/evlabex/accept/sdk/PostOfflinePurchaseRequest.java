/*
 * Sends an offline card purchase to payments.json. Offline markers are added first, then the card
 * and PIN data, sub-merchant, additional fields and cashback. The reply is parsed into a Payment,
 * and a REJECTED status is mapped to a specific failure from its issuer error code. The request
 * then stores the authorization code on the original card and records the last GUWID and
 * transaction id in AcceptSDK.
 */
package de.evlabex.accept.sdk;

import android.content.Context;

import de.evlabex.accept.sdk.model.IssuerResponseCodes;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.WCDCode;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

class PostOfflinePurchaseRequest extends CustomRequest<Payment> {
    private final RequestPayment payment;

    PostOfflinePurchaseRequest(Context context,
                               final RequestPayment payment, boolean performOfflineDecline) {
        super(RequestType.POST, RequestCollisionPolicy.CANCEL_OLD);
        addGETParam(RequestParam.AUTH_TOKEN);

        MultipartEntity entity = payment.getFormEntity();
        try {
            // The offline decline flag is sent as "1" only when requested; otherwise the part is
            // omitted entirely.
            if (performOfflineDecline) {
                entity.addPart("payment[offline_decline]", new StringBody("1"));
            }
            // Both indicators are fixed at "0" for every offline purchase.
            entity.addPart(payBracket("online_indicator"), new StringBody("0"));//online_indicator
            entity.addPart(payBracket("expects_tc"), new StringBody("0"));//expects_tc
        } catch (UnsupportedEncodingException e) {
            //should not happen
        }

        // The default raw-data group comes from an app boolean resource and may be overridden
        // below for certain entry modes.
        boolean use_cnp_raw_data = context.getApplicationContext().getResources().getBoolean(R.bool.use_cnp_raw_data);
        //entry modes 90/02 with a captured signature go as raw_data
        if (payment.cardDetails != null && payment.cardDetails.getPOSEntryMode() != null &&
                (payment.cardDetails.getPOSEntryMode().startsWith("90") ||
                 payment.cardDetails.getPOSEntryMode().startsWith("02"))) {
            //let's reset the flag here and move on
            if (AcceptSDK.getSignatureBytes() != null) {
                use_cnp_raw_data = false;
            }
        }

        // Card data is added after the offline markers and before the optional groups, so it uses
        // the final value of use_cnp_raw_data.
        PaymentRequestV3.decoratePaymentRequest(entity, payment.getCardDetails(), use_cnp_raw_data);
        if (AcceptSDK.getSubMerchant() != null) {
            PaymentRequestV3.addSubMerchantInfo(entity, AcceptSDK.getSubMerchant());
        }

        PaymentRequestV3.addPaymentAdditionalFields(entity, AcceptSDK.getPaymentAdditionalFields());
        PaymentRequestV3.addCashBackAttributes(entity);

        setPostEntity(entity);
        // Kept so parseResponse can write the authorization code back onto this payment's card
        // details.
        this.payment = payment;
    }

    @Override
    protected void preExecuteRequest() {

    }

    @Override
    protected Payment parseResponse(String result) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(result);
        final Payment returnedPayment = new Payment(jsonObject);
        getApiResult().parsePaymentErrors(jsonObject);

        if (!getApiResult().getApiErrorResponse().hasErrors() &&
                returnedPayment.getStatus().equals(AcceptSDK.Status.REJECTED)) {
            // For REJECTED payments, error code 55 maps to IncorrectPIN and 51 to
            // InsufficientFunds; any other code becomes EvlabexError if WCDCode knows it, else
            // IllegalArguments.
            if (returnedPayment.getErrorCode() == IssuerResponseCodes.INCORRECT_PIN) {
                fail(ApiResult.Fail.IncorrectPIN, null);
            } else if (returnedPayment.getErrorCode() == IssuerResponseCodes.INSUFFICIENT_FUNDS) {
                fail(ApiResult.Fail.InsufficientFunds, null);
            } else {
                try{
                    WCDCode wcd = WCDCode.forValue(returnedPayment.getErrorCode());
                    if (wcd != null) {
                        fail(ApiResult.Fail.EvlabexError, null);
                    } else {
                        fail(ApiResult.Fail.IllegalArguments, null);
                    }
                } catch (IllegalArgumentException ex) {
                    // An error code that WCDCode.forValue rejects by throwing is treated like an
                    // unknown code.
                    fail(ApiResult.Fail.IllegalArguments, null);
                }
            }
        } else if (getApiResult().getApiErrorResponse().hasErrors() &&
                getApiResult().getApiErrorResponse().getCode().equals(ApiErrorResponse.NOT_SUPPORTED_SCHEME)) {
            fail(ApiResult.Fail.SchemeNotSupported, null);
        }

        // optString yields an empty string when a key is missing, so a missing GUWID or
        // authorization code is stored as "".
        String GUWID = jsonObject.optString("guwid");
        String authCode = jsonObject.optString("authorization_code");
        jsonObject.optString("emvicc_data");
        payment.getCardDetails().setAuthorozationNumber(authCode);


        // These are stored after the status checks, so they are recorded for rejected payments as
        // well as approved ones.
        AcceptSDK.setLastGuwid(GUWID);
        AcceptSDK.setLastTransactionID(returnedPayment.getTransactionId());

        if (returnedPayment.getStatus().equals(AcceptSDK.Status.APPROVED)) {
            return returnedPayment;
        } else {
            return returnedPayment;
        }
    }

    @Override
    protected String getURI() {
        return "payments.json";
    }
}
