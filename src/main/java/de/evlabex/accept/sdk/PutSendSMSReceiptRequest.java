/*
 * Asks the backend for an SMS receipt of the payment with the given ID by PUTting
 * receipt_requested=true and the customer phone number to payments/<id>.json. The reply body is
 * ignored and parseResponse returns null.
 */
package de.evlabex.accept.sdk;

import java.text.ParseException;

import org.json.JSONException;

/**
 * @brief class for SMS receipt request executed on a PUT
 *        payments/{UUID}
 */
class PutSendSMSReceiptRequest extends CustomRequest<Object>
{

    private static final String PARAM_CUSTOMER_PHONE         = "payment[customer_phone]";
    private static final String PARAM_RECEIPT_REQUESTED      = "payment[receipt_requested]";
    private static final String VALUE_RECEIPT_REQUESTED      = "true";

    private String uniqueID = "";

    /**
     * PARALLEL keeps concurrent receipt requests from cancelling each other, unlike the CANCEL_OLD
     * policy of the payment requests.
     */
    PutSendSMSReceiptRequest(String uniqueID, String phone)
    {
        super(CustomRequest.RequestType.PUT, RequestCollisionPolicy.PARALLEL); // support multiple parallel requests
        this.uniqueID = uniqueID;

        addGETParam(RequestParam.AUTH_TOKEN);

        addPOSTParam(PARAM_RECEIPT_REQUESTED, VALUE_RECEIPT_REQUESTED);
        addPOSTParam(PARAM_CUSTOMER_PHONE, phone);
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
