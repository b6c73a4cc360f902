/*
 * Completes the last transaction with a multipart PUT to payments/<last transaction id>.json. The
 * form is built once in the constructor from SDK state at that moment: the last application
 * cryptogram when non-empty, a fixed expects_tc of 0, and the signature PNG when the transaction
 * is marked as signature-certified. The reply is mapped with Jackson into an AcceptTransaction and
 * also checked for payment errors.
 */
package de.evlabex.accept.sdk;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.evlabex.accept.sdk.backend.AcceptTransaction;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief class for complete transaction on a PUT  payments
 */
class PostTransactionCompletionRequest extends CustomRequest<AcceptTransaction>
{
    /**
     * Default constructor.
     */
    PostTransactionCompletionRequest()
    {
        super(CustomRequest.RequestType.PUT, RequestCollisionPolicy.CANCEL_OLD, false);

        addGETParam(RequestParam.AUTH_TOKEN);

        setPostEntity(getTransactionUpdateFormEntity());
    }

    @Override
    protected AcceptTransaction parseResponse(String response) throws JSONException
    {
        AcceptTransaction transaction;
        try
        {
            // A Jackson mapping failure is rethrown as JSONException, so callers see one exception
            // type for an unreadable reply.
            transaction = new ObjectMapper().readValue(response, AcceptTransaction.class);
        }
        catch (IOException e)
        {
            throw new JSONException(e.getMessage());
        }
        JSONObject data = new JSONObject(response);

        // Any payment error fails the request with IllegalArguments, but the mapped transaction is
        // still returned.
        getApiResult().parsePaymentErrors(data);

        if (getApiResult().getApiErrorResponse().hasErrors())
            fail(ApiResult.Fail.IllegalArguments, null);

        return transaction;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getURI()
    {
        // Read when the URI is built, not at construction, so it uses whatever transaction ID the
        // SDK holds at that point.
        return "payments/" + AcceptSDK.getLastTransactionID() + ".json";
    }

    @Override
    protected void preExecuteRequest()
    {
    }

    private MultipartEntity getTransactionUpdateFormEntity()
    {
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try
        {
            String transactionCertificate = AcceptSDK.getLastApplicationCryptogram();
            if (!TextUtils.isEmpty(transactionCertificate))
            {
                multipartEntity.addPart("payment[cnp_transaction_certificate]", new StringBody
                        (transactionCertificate));
            }

            multipartEntity.addPart("payment[expects_tc]", new StringBody("0"));

            if (AcceptSDK.isCurrentTransactionCertifiedWithSignature())
            {
                // Both conditions must hold: the certification flag adds nothing when no signature
                // bytes were captured.
                byte[] signaturesBytes = AcceptSDK.getSignatureBytes();

                if (signaturesBytes != null)
                {
                    L.e(this, "SIGNATURE INCLUDED");
                    ByteArrayBody signaturesBytesBody = new ByteArrayBody(signaturesBytes, "image/png", "signature.png");
                    multipartEntity.addPart(RequestPayment.payBracket("signature"), signaturesBytesBody);
                }
            }

        }
        catch (UnsupportedEncodingException e)
        {
            // An encoding failure is only logged; the entity is returned with whatever parts were
            // added before it.
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", e);
        }

        return multipartEntity;
    }
}
