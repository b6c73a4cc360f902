/*
 * Fetches one payment by its unique ID with an authenticated GET and parses the JSON reply into a
 * Payment.
 */
package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

class GetSinglePaymentRequest extends CustomRequest<Payment> {

	private String uniqueID = "";
	
	GetSinglePaymentRequest(String uniqueID) {
		super(RequestType.GET, RequestCollisionPolicy.PARALLEL);
		
		addGETParam(RequestParam.AUTH_TOKEN);
		this.uniqueID = uniqueID;
	}
	
	@Override
	protected Payment parseResponse(String response) throws JSONException, ParseException {
		JSONObject json = new JSONObject(response);
		Payment pay = new Payment(json);
		// Payment-level errors in the body are parsed only while the API result still reports
		// success, so this step leaves an already failed result alone.
		if(getApiResult().isSuccess()) {
			getApiResult().parsePaymentErrors(json);
		}
		return pay;
	}

	@Override
	protected String getURI() {
		return "payments/" + uniqueID + ".json";
	}

	@Override
	protected void preExecuteRequest() {

	}
}
