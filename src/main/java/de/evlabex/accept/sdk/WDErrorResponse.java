/*
 * Fills the code and message fields shared with ErrorResponse, plus four fields of the processor's
 * own, from a JSON error body. It also maps the code onto WCDCode.
 */
package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.model.WCDCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error of the payment processor, as a JSON object with code, message, type, advice, guwid and timestamp.
 */
class WDErrorResponse extends ErrorResponse {

    private String mType;
    private String mAdvice;
    private String mGuwid;
    private String mTimestamp;

    @Override
    void parseErrors(String errorBody) {
        try {
            JSONObject json = new JSONObject(errorBody);
            // A missing key gives null rather than an empty string. A body that is not JSON leaves
            // every field as it was and is only logged.
            mCode = json.optString("code", null);
            mMessage = json.optString("message", null);
            mType = json.optString("type", null);
            mAdvice = json.optString("advice", null);
            mGuwid = json.optString("guwid", null);
            mTimestamp = json.optString("timestamp", null);
        } catch (JSONException e) {
            L.e(this, "Unable to parse processor error", e);
        }
    }

    String getType() {
        return mType;
    }

    String getAdvice() {
        return mAdvice;
    }

    String getGuwid() {
        return mGuwid;
    }

    String getTimestamp() {
        return mTimestamp;
    }

    /**
     * The processor's code as a WCDCode, or null when it is missing or unknown.
     */
    WCDCode getEvlabexError() {
        try {
            // A code such as "500" is parsed to 500 and looked up. A code that is not a number
            // gives null instead of an exception.
            return mCode == null ? null : WCDCode.forValue(Integer.parseInt(mCode));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
