/*
 * Posts a zero-amount payment to payments.json whose form holds only an amount, a currency and a
 * transaction type, and parses the reply into a Payment.
 */
package de.evlabex.accept.sdk;

import android.text.TextUtils;

import de.evlabex.accept.sdk.model.Payment;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief class for a zero amount transaction executed on a POST
 * payments
 */
class PostZeroTransaction extends CustomRequest<Payment>
{
    PostZeroTransaction(RequestPayment payment)
    {
        super(CustomRequest.RequestType.POST, RequestCollisionPolicy.CANCEL_OLD);

        addGETParam(RequestParam.AUTH_TOKEN);

        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try
        {
            // Zero scaled by 100 into minor units gives "0"; the same scaling would turn 12.34
            // into 1234.
            multipartEntity.addPart(RequestPayment.payBracket("amount"), new StringBody(BigDecimal.ZERO.scaleByPowerOfTen(2).toBigInteger().toString()));

            String currency = payment.getCurrency();
            // An empty or null request currency falls back to the SDK-wide currency.
            if (TextUtils.isEmpty(currency))
                currency = AcceptSDK.getCurrency();

            multipartEntity.addPart(RequestPayment.payBracket("currency"), new StringBody(currency));
            // Sends the literal text null as the transaction type, not an absent field.
            multipartEntity.addPart(RequestPayment.payBracket("transaction_type"), new StringBody("null"));
		}
		catch (UnsupportedEncodingException ex)
		{
			L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", ex);
		}

		setPostEntity(multipartEntity);
	}

    @Override
    protected Payment parseResponse(String response) throws JSONException, ParseException
    {
        JSONObject data = new JSONObject(response);
        L.d(AcceptSDK.TAG, "Payment technical message:" + data.optString("technical_message", "none"));

        Payment result = new Payment(data);

        getApiResult().parsePaymentErrors(data);

        // A REJECTED status fails the request only when no payment errors were parsed; the Payment
        // is returned in every case.
        if (!getApiResult().getApiErrorResponse().hasErrors() && result.getStatus().equals(AcceptSDK.Status.REJECTED))
            fail(ApiResult.Fail.IllegalArguments, null);

        return result;
    }

    @Override
    protected String getURI()
    {
        return "payments.json";
    }

    @Override
    protected void preExecuteRequest()
    {
    }
}
