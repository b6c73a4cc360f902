/*
 * Builds a GET request that asks the server to reverse one payment, identified by its unique ID in
 * the URI, and parses the JSON reply into a Payment that becomes the request result. The request
 * succeeds only when the returned payment's status is REVERSED; any other status fails it as a
 * rejected reverse.
 */
package de.evlabex.accept.sdk;

import android.text.TextUtils;

import de.evlabex.accept.sdk.model.Payment;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

class GetReversePayment extends CustomRequest<Object> {

	private static final String FNC_TYPE_PARAM = "fnc_type";

	private String uniqueID = "";
	private static final String NOTE_PARAM = "note";	
	private static final String RRC_TYPE_PARAM = "rupay_response_code";

	GetReversePayment(String uniqueID, String note, boolean technicalReverse, String rupayReverseResponseCode) {
		super(RequestType.GET, RequestCollisionPolicy.PARALLEL);

		this.uniqueID = uniqueID;

		addGETParam(RequestParam.AUTH_TOKEN);

		if(!TextUtils.isEmpty(note)) {
			addGETParam(NOTE_PARAM, note);
		}

		// This parameter is always sent: technicalReverse true gives fnc_type=technical, false
		// gives fnc_type=void.
		addGETParam(FNC_TYPE_PARAM, (technicalReverse) ? "technical" : "void");

		if(!TextUtils.isEmpty(rupayReverseResponseCode)) {
			addGETParam(RRC_TYPE_PARAM, rupayReverseResponseCode);
		}
	}

	@Override
	protected Object parseResponse(String response) throws JSONException, ParseException {
		JSONObject json = new JSONObject(response);
		Payment pay = new Payment(json);
		// The payment is set as the result before the status check, so both outcomes carry it.
		setResult(pay);
		if (pay.getStatus().equals(AcceptSDK.Status.REVERSED)) {
			setSuccess();
		} else {
			fail(ApiResult.Fail.ReverseRejected, null);
		}

		return pay;
	}

	@Override
	protected String getURI() {
		return "payments/" + uniqueID + "/reverse.json";
	}

	@Override
	protected void preExecuteRequest() {

	}



}
