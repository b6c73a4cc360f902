/*
 * Turns an error body returned by the API into an error code and a localized message. parseErrors
 * first sets the validation code, then takes a code from the first of these it finds in the errors
 * object: an amount array, a base array, a code entry or a cashback array. If none is found, it
 * falls back to the top-level error code and technical message via parsePaymentErrors. setCode
 * stores each code and immediately derives mMessage from it, so the message follows the last code
 * set.
 */
package de.evlabex.accept.sdk;

import android.text.TextUtils;

import de.evlabex.accept.sdk.model.WCDCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApiErrorResponse extends ErrorResponse {

	/**
	 * Taken from the last object entry of whichever array was read, and empty when that entry has
	 * no body; it stays null when no array entry was read.
	 */
	private String mBody;

	private static final String ERRORS = "errors";
	private static final String AMOUNT = "amount";
	private static final String BODY = "body";
	private static final String ERROR_CODE = "error_code";
	private static final String BASE = "base";
	private static final String CODE = "code";
	//CashBack Parameters
	final private String CASHBACK_AMOUNT = "cashback_amount";
	final private String TECHNICAL_MESSAGE = "technical_message";
	final private String INVALID_RUPAY_PARAMETER = "-701";
	final private String INVALID_VISA_MASTERCARD_PARAMETER = "-702";
	final private String MULTIPLE_TRANSACTIONS_DEFINED = "-703";
	final private String CASBACK_WITH_SALE_NOT_SUPPORTED = "-704";
	final private String LOW_CASHBACK_AMOUNT = "-705";
	final private String HIGH_CASHBACK_AMOUNT = "-706";
	// Errors
	static String VALIDATION_ERROR = "-300";
	static String SMS_ERROR = "-400";
	static String SMS_GATEWAY_ERROR = "-401";
	static String INVALID_EMAIL_ERROR = "-402";
	static final String MERCHANT_DISABLED = "-201";
	static final String MERCHANT_LIMIT_EXCEEDED = "-202";
	static final String NOT_SUPPORTED_SCHEME = "-709";

	/**
	 * Technical message from a payment error; only the low and high cashback amount errors show it
	 * in place of their fixed text.
	 */
	String special_message = null;

	ApiErrorResponse() {
		super();

	}

	@Override
	void parseErrors(String response) {
		// Set first, so a response without a usable code, or one that fails to parse, still
		// reports the validation error.
		setCode(VALIDATION_ERROR);
		try {

			JSONObject json = new JSONObject(response);
			JSONObject errors = json.optJSONObject(ERRORS);
			// Without an errors object the method returns here, so parsePaymentErrors is not
			// reached and a top-level error code alone leaves the validation error.
			if (errors == null) {
				return;
			}

			JSONArray amount = errors.optJSONArray(AMOUNT);
			JSONArray base = errors.optJSONArray(BASE);
			JSONArray cashback = errors.optJSONArray(CASHBACK_AMOUNT);
			String error_code = json.optString(ERROR_CODE);

			JSONObject item = null;
			String code = null;
			int i = 0;
			if (amount != null) {

				// Each object entry overwrites code and mBody, so the last object wins; for
				// example, entries with -705 and then -706 leave -706.
				for (i = 0; i < amount.length(); i++) {
					item = amount.optJSONObject(i);
					if (item != null) {
						code = item.optString("code");
						if (item.optString("body") != null ) {
							mBody = item.optString("body");
						}
					}
				}
			} else if (base != null) {

				for (i = 0; i < base.length(); i++) {
					item = base.optJSONObject(i);
					if (item != null) {
						code = item.optString("code");
						if (item.optString("body") != null ) {
							mBody = item.optString("body");
						}
					}
				}
			} else if (errors.has(CODE)) {

				// Only read when neither amount nor base is an array.
				code = errors.optString(CODE);

			} else if (cashback != null){
				for (i = 0; i < cashback.length(); i++) {
					// optJSONObject gives null when an entry is not an object, so that entry is
					// skipped and the validation error stays in place.
					item = cashback.optJSONObject(i);
					if (item != null) {
						code = item.optString("code");
						if (item.optString("body") != null ) {
							mBody = item.optString("body");
						}
					}
				}
			} else if (error_code != null){
				// optString returns an empty string rather than null, so this branch runs whenever
				// the earlier ones do not; parsePaymentErrors checks for an empty code itself.
				parsePaymentErrors(json);
			}



			// optString never returns null, so an entry without a code gives an empty code, which
			// is skipped and leaves the validation error in place.
			if (!TextUtils.isEmpty(code)) {
				setCode(code);

			}

		} catch (JSONException e) {
			// On a parse failure the error is logged and the validation code set at the start
			// stays.
			L.e(this, "Error while processing api response", e);
		}
	}

	void parsePaymentErrors(JSONObject json){
		String error = json.optString(ERROR_CODE);

		// An empty string and the literal text "null" are both treated as no code, which keeps the
		// earlier code and message.
		if(!TextUtils.isEmpty(error) && !error.equalsIgnoreCase("null")){

			String technicalMessage = json.optString(TECHNICAL_MESSAGE);
			if(!TextUtils.isEmpty(technicalMessage) && !technicalMessage.equalsIgnoreCase("null")) {

				special_message = technicalMessage;
			}

			 setCode(error);

		}

	}

	/**
	 * parseErrors always sets a non-empty code first, so after it runs this returns true.
	 */
	boolean hasErrors() {
		return !TextUtils.isEmpty(mCode);
	}

	String getMessageBody() {
		return mBody;
	}

	/**
	 * The message is recomputed on every code change, so special_message must be set before the
	 * code for the cashback amount errors to use it.
	 */
	private void setCode(String code) {
		mCode = code;
		setMessage(code);
	}

	private void setMessage(String code) {
		// Codes are compared ignoring case, and the first match picks a string resource through
		// the SDK context.
		if (code.equalsIgnoreCase(VALIDATION_ERROR)) {
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_validation);
		} else if (code.equalsIgnoreCase(SMS_ERROR)) {
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_smserror);

		} else if (code.equalsIgnoreCase(SMS_GATEWAY_ERROR)) {
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_smsgatewayerror);

		} else if (code.equalsIgnoreCase(INVALID_EMAIL_ERROR)) {
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_invalidemail);

		} else if (code.equalsIgnoreCase(MERCHANT_DISABLED)) {
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_merchantdisabled);

		} else if (code.equalsIgnoreCase(MERCHANT_LIMIT_EXCEEDED)) {
			mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_merchantlimitexceeded);

		}
		// CashBack Errors
		else if (code.equalsIgnoreCase(INVALID_RUPAY_PARAMETER)){
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_cashback_error_invalid_rupay_param);
		}else if(code.equalsIgnoreCase(INVALID_VISA_MASTERCARD_PARAMETER)){
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_cashback_error_invalid_visa_mc_param);
		}else if(code.equalsIgnoreCase(MULTIPLE_TRANSACTIONS_DEFINED)){
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_cashback_error_multiple_transactions_defined);
		}else if(code.equalsIgnoreCase(CASBACK_WITH_SALE_NOT_SUPPORTED)){
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_cashback_error_sale_not_supported);
		}else if(code.equalsIgnoreCase(LOW_CASHBACK_AMOUNT)){
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_cashback_error_amount_to_low);
			// A non-empty technical message replaces the fixed text; for example, error_code -705
			// with technical_message "Minimum 100" shows "Minimum 100".
			if(!TextUtils.isEmpty(special_message)) {

				mMessage = special_message;
			}
		}else if(code.equalsIgnoreCase(HIGH_CASHBACK_AMOUNT)){
			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_cashback_error_amount_to_high);
			if(!TextUtils.isEmpty(special_message)) {

				mMessage = special_message;
			}
		} else if (code.equalsIgnoreCase(NOT_SUPPORTED_SCHEME)) { // Scheme not supported

			mMessage = AcceptSDK.getContext().getString(R.string.acceptsdk_api_scheme_not_supported);
		} else{

			try {
					//Intercept WCD errors and display them
				   WCDCode wcd = WCDCode.forValue(Integer.parseInt(code));

					if(wcd!=null)
						mMessage = wcd.getDescription(AcceptSDK.getContext());
					else
						mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_unknown);

				} catch (NumberFormatException e) {

					// Codes that are not numbers, such as "abc", also get the unknown-error text,
					// and so does the IllegalArgumentException handler below.
					mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_unknown);


				}
				catch (IllegalArgumentException ex){
					//Default message
					mMessage = AcceptSDK.getContext().getResources().getString(R.string.acceptsdk_api_unknown);
				}
		}

	}
}
