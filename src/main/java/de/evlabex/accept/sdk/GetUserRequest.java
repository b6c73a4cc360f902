/*
 * Loads the signed-in user's merchant data with an authenticated GET and, unless created with
 * parseResponse false, copies it into the SDK. This covers the EMV configuration, merchant info,
 * currency and amount limits, service-charge settings and receipt timing. It then runs each
 * extension login step in order, checking before and after each one whether the request was
 * stopped. A reply without any usable currency fails parsing.
 */
package de.evlabex.accept.sdk;

import android.text.TextUtils;

import de.evlabex.accept.sdk.extensions.LoginStep;
import de.evlabex.accept.sdk.model.EMVConfig;

import java.text.ParseException;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class GetUserRequest extends CustomRequest<Object> {
	
	public static final String NAME = "CoreGetUserRequest";

	/**
	 * When false, the reply is only checked to be valid JSON and nothing is stored.
	 */
	private boolean parseResponse = true;

	public static final String PARAM_AID_CONFIGURATIONS = "aid_configurations";

	GetUserRequest(boolean parseResponse) {
		super(RequestType.GET, RequestCollisionPolicy.CANCEL_OLD);
		addGETParam(RequestParam.AUTH_TOKEN);
		this.parseResponse = parseResponse;
	}

	GetUserRequest() {
		this(true);
	}

	@Override
	protected Object parseResponse(String response) throws JSONException, ParseException {
		JSONObject data = new JSONObject(response);
		if (!parseResponse) {
			return null;
		}
		Merchant merchant = new Merchant(data);
		EMVConfig emvConfig = EMVConfig.fromUserData(data);
		AcceptSDK.setEMVConfig(emvConfig);

		// When no single currency is given, the first entry of the merchant's currency set is
		// used; which entry comes first depends on the set's iteration order.
		String currency = merchant.getCurrency();
		if (TextUtils.isEmpty(currency)) {
			Set<String> currencies = merchant.getCurrencies();
			if (!currencies.isEmpty()) {
				currency = currencies.toArray(new String[currencies.size()])[0];
			}
		}
		// Throwing here aborts before any preference is written, although the EMV config has
		// already been set.
		if (TextUtils.isEmpty(currency)) {
			throw new JSONException("Can't parse currency.");
		}
		getAPI().getPreferences().storeMerchantInfo(merchant);
		getAPI().getPreferences().storeAmountPreferences(
				currency,
				merchant.getAmountLowerLimit(),
				merchant.getAmountUpperLimit(),
				merchant.getServiceChargeAmount(),
				merchant.getCountryTaxRatesArrayString(),
				merchant.getCurrencies()
		);

		getAPI().getPreferences().setMerchantCategoryCode(merchant.getMerchantCategoryCode());
		getAPI().getPreferences().setMerchantServiceCharge(merchant.getMerchantServiceCharge());
		getAPI().getPreferences().setMerchantServiceChargeTax(merchant.getMerchantServiceChargeTax());
		getAPI().getPreferences().setMerchantServiceChargeFixedAmount(merchant.getMerchantServiceChargeFixedAmount());

		getAPI().getPreferences().setMerchantWait_for_receipt_ms(merchant.getWait_for_receipt_ms());
		getAPI().getPreferences().setMerchantRefreshReceiptFreqMs(merchant.getRefresh_receipt_freq_ms());

		// If the boolean resource is set to true then override service charge
		if (AcceptSDK.getContext().getResources().getBoolean(R.bool.acceptsdk_dont_use_server_service_charge)) {
			// This runs after the merchant values were stored, so the zeros override the server's
			// service charge.
			getAPI().getPreferences().setServiceChargePercent(0f);
			getAPI().getPreferences().setServiceChargeTax(0f);
		}

		List<LoginStep> steps = AcceptSDK.getExtensionLoginSteps();
		if (steps != null) {
			for (LoginStep step: steps) {
				// A stop seen before or after a step returns at once, so no later step runs.
				if (isStopped()) {
					return null;
				}

                ApiResult stepResult = step.execute();

				if (isStopped()) {
					return null;
				}
				// stop only on a failed step caused by network problems
				if (stepResult != null && !stepResult.isSuccess() && (stepResult.getCode() == ApiResult.Code.Network || stepResult.getCode() == ApiResult.Code.NetworkTimeOut)) {
					// The failing step's result replaces this request's result, so callers see the
					// network error. A step that returns null, or fails for another reason, does
					// not stop the loop.
					setAPIResult(stepResult);
					return null;
				}
			}
		}
		return null;
	}

	@Override
	protected String getURI() {
		return "user.json";
	}

	@Override
	protected void preExecuteRequest() {

	}
}
