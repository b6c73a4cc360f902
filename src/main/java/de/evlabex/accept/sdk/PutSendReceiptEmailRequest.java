/*
 * Asks the backend to send an email receipt for the payment with the given ID by PUTting
 * receipt_requested=true and the customer email to payments/<id>.json. The reply body is ignored
 * and parseResponse returns null.
 */
package de.evlabex.accept.sdk;

import java.text.ParseException;

import org.json.JSONException;

/**
 * @brief class for email receipt request executed on a PUT
 *        payments/{UUID}
 */
class PutSendReceiptEmailRequest extends CustomRequest<Object>
{

    private static final String PARAM_CUSTOMER_EMAIL         = "payment[customer_email]";
    private static final String PARAM_RECEIPT_REQUESTED      = "payment[receipt_requested]";
    private static final String VALUE_RECEIPT_REQUESTED      = "true";

    private String uniqueID = "";

    /**
     * PARALLEL lets several receipt requests run together instead of the CANCEL_OLD policy the
     * payment requests use.
     */
    PutSendReceiptEmailRequest(String uniqueID, String email)
    {
        super(CustomRequest.RequestType.PUT, RequestCollisionPolicy.PARALLEL); // support multiple parallel requests
        this.uniqueID = uniqueID;

        addGETParam(RequestParam.AUTH_TOKEN);

        addPOSTParam(PARAM_RECEIPT_REQUESTED, VALUE_RECEIPT_REQUESTED);
        addPOSTParam(PARAM_CUSTOMER_EMAIL, email);
    }

    @Override
    protected Object parseResponse(String response) throws JSONException, ParseException
    {
        return null;
    }

    @Override
    protected String getURI()
    {
        return "payments/" + uniqueID + ".json";
    }

    @Override
    protected void preExecuteRequest()
    {
    }

}
