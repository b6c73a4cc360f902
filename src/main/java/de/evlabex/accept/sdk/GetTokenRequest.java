/*
 * Logs in by POSTing the username, password, client credentials and a password grant type to the
 * OAuth2 token endpoint. On a successful reply the username is saved to preferences and the access
 * token is placed in the SDK together with its lifetime. After execution, a success also triggers
 * loading of the regex patterns and announces an initialized session to extensions.
 */
package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.extensions.ExtensionEvent;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

class GetTokenRequest extends CustomRequest<Object> {

	private String username;

	private static final String PARAM_USERNAME = "username";
	private static final String PARAM_PASSWORD = "password";
	private static final String PARAM_GRANT_TYPE = "grant_type";
	private static final String VALUE_GRANT_TYPE = "password";
	private static final String PARAM_CLIENT_ID = "client_id";
	private static final String PARAM_CLIENT_SECRET = "client_secret";
	
	private static final String RESPONSE_TOKEN = "access_token";
	private static final String RESPONSE_EXPIRES_IN = "expires_in";
	
	GetTokenRequest(String login, String password, String clientID, String clientSecret) {
		super(RequestType.POST, RequestCollisionPolicy.CANCEL_OLD);
		username = login;
		addPOSTParam(PARAM_USERNAME, login);
		addPOSTParam(PARAM_PASSWORD, password);
		addPOSTParam(PARAM_GRANT_TYPE, VALUE_GRANT_TYPE);
		
		addPOSTParam(PARAM_CLIENT_ID, clientID);
		addPOSTParam(PARAM_CLIENT_SECRET, clientSecret);
		
	}
	
	@Override
	protected Object parseResponse(String response) throws JSONException, ParseException {
		JSONObject json = new JSONObject(response);
	    // getString throws JSONException when access_token is missing, so such a reply fails
	    // parsing before anything is stored. A missing expires_in becomes 0 through optInt.
	    String tempAccessToken = json.getString(RESPONSE_TOKEN);
	    Integer tempAccessTokenTTL = json.optInt(RESPONSE_EXPIRES_IN);

		// Nothing is stored unless the API result already reports success.
		if (!getApiResult().isSuccess()) {
			return null;
		}

		// All went well so set username
		getAPI().getPreferences().storeUserName(username);
		// Set token into memory
		AcceptSDK.setAccessToken(tempAccessToken, tempAccessTokenTTL);
		if (!getApiResult().isSuccess()) {
			AcceptSDK.setAccessToken("", null);
		}
		return null;
	}

	@Override
	protected void preExecuteRequest() {

	}

	@Override
	protected void postExecuteRequest() {
		// Both follow-up steps run only on success; the base class's post-execute handling runs
		// after them in every case.
		if (getApiResult().isSuccess()) {
			// success - try to get regex patterns
			AcceptSDK.tryGetRegex();
			AcceptSDK.dispatchExtensionEvent(ExtensionEvent.withCode(ExtensionEvent.SESSION_INITIALIZED));
		}
		super.postExecuteRequest();
	}

	@Override
	protected boolean useFullPath() {
		return false;
	}

	@Override
	protected String getURI() {
		return "oauth2/token";
	}

}
