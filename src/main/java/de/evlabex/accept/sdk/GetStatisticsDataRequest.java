/*
 * Requests payment total sums for a date range with an authenticated GET. It sends the device
 * language, the start and end dates, an optional comma-joined filter list, the grouping and an
 * optional subgroup flag. The group and subgroup values are kept on the instance because the
 * parser needs them again to build the PaymentStatistics from the reply.
 */
package de.evlabex.accept.sdk;

import android.annotation.SuppressLint;

import de.evlabex.accept.sdk.model.PaymentStatistics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
class GetStatisticsDataRequest extends CustomRequest<PaymentStatistics> {

	private  String group;
	private boolean subGroup = false;
	
	GetStatisticsDataRequest(Date start, Date end, String[] only, String group, boolean subGroup) {
		super(RequestType.GET, RequestCollisionPolicy.PARALLEL);
		addGETParam(RequestParam.AUTH_TOKEN);


		// getISO3Language gives a three-letter language code, such as "deu" for German, not a full
		// locale tag.
		String locale = Locale.getDefault().getISO3Language();
		// Locale.US keeps the date digits ASCII whatever the device locale. Only the day is sent;
		// the time of day is dropped.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		String PARAM_GROUP = "group";
		String PARAM_ONLY = "only";
		String PARAM_SUBGROUP = "subgroup";
		String PARAM_LOCALE = "locale";
		String PARAM_START_DATE = "start_date";
		String PARAM_END_DATE = "end_date";

		this.group = group;

		addGETParam(PARAM_LOCALE, locale);
		addGETParam(PARAM_START_DATE, dateFormatter.format(start));
		addGETParam(PARAM_END_DATE, dateFormatter.format(end));

		// only must not be null. An empty array, or one that joins to "", sends no only parameter.
		if (!getParamOnly(only).equalsIgnoreCase("")) {
			addGETParam(PARAM_ONLY, getParamOnly(only));
		}

		addGETParam(PARAM_GROUP, group);

		this.subGroup = subGroup;
		// subgroup is sent only when true, as the text "true"; false is expressed by leaving it
		// out.
		if (subGroup) {
			addGETParam(PARAM_SUBGROUP, String.valueOf(subGroup));
		}

	}
	
	@Override
	protected PaymentStatistics parseResponse(String response) throws JSONException, ParseException {
		JSONObject json = new JSONObject(response);
		return new PaymentStatistics(json, subGroup, group);
	}

	@Override
	protected String getURI() {
		return "payments/total_sums.json";
	}
	
	@Override
	protected void preExecuteRequest() {

	}


	/**
	 * Joins the entries with commas and no spaces: {"a","b","c"} gives "a,b,c", a single entry
	 * gives itself, and an empty array gives "".
	 */
	private String getParamOnly(String[] only) {

		StringBuilder paramOnly = new StringBuilder("");

		for (int i = 0; i < only.length; i++ ) {
			if (i == 0) {
				paramOnly.append(only[i]);
			} else {
				paramOnly.append(",").append(only[i]);
			}
		}

		return paramOnly.toString();
	}
}
