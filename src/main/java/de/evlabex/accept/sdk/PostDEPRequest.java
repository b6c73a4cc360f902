/*
 * Requests the merchant DEP report with a body-less, token-authenticated POST.
 */
package de.evlabex.accept.sdk;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

class PostDEPRequest extends CustomRequest<String> {
    PostDEPRequest() {
        super(RequestType.POST, RequestCollisionPolicy.CANCEL_OLD, false);
        addGETParam(RequestParam.AUTH_TOKEN);
        // The post entity is set to null, so the request is sent without a form body.
        setPostEntity(null);
    }

    @Override
    protected void preExecuteRequest() {

    }

    @Override
    protected String parseResponse(String json) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(json);
        L.d(AcceptSDK.TAG, "DEP message:" + jsonObject.toString());

        // Any parsed API error becomes an IllegalArguments failure, and the raw JSON string is
        // returned unchanged either way.
        getApiResult().parsePaymentErrors(jsonObject);

        if (getApiResult().getApiErrorResponse().hasErrors()) {
            fail(ApiResult.Fail.IllegalArguments, null);
        }

        return json;
    }

    @Override
    protected String getURI() {
        return "merchant/dep_report";
    }
}
