/*
 * Parses a statistics JSON response into final fields: daily turnover and average series, plus a
 * map of every payment status to its count. Null-valued keys are removed first, then the currency
 * is resolved, because getArrayForKey reads it to shift minor-unit amounts into major units.
 * Unlike PaymentStatistics, this class keeps zero points and pending statuses, and it shares no
 * static state.
 */
package de.evlabex.accept.sdk.model;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStats {

    private static final String TURNOVER = "turnover";
    private static final String AVERAGE = "average";
    private static final String STATUSES = "statuses";

    private static final String CURRENCY = "currency";

    public final List<DatePoint> turnover;

    public final List<DatePoint> average;

    public final Map<String, Long> paymentStatusesPoints;

    public final String currency;

    public PaymentStats(JSONObject obj) throws ParseException, JSONException {
        cleanUp(obj);

        // Must be assigned before the getArrayForKey calls, which compute their scale from it.
        currency = obj.optString(CURRENCY, AcceptSDK.getCurrency());


        turnover = getArrayForKey(TURNOVER, obj);
        L.d("PaymentStats", "turnover: " + turnover);

        average = getArrayForKey(AVERAGE, obj);

        // Throws JSONException if statuses is absent or is not an object.
        JSONObject statuses = obj.getJSONObject(STATUSES);

        Iterator iter = statuses.keys();

        paymentStatusesPoints = new HashMap<>();

        while (iter.hasNext()) {
            String next = (String) iter.next();
            // getLong throws if a count is not numeric. Every status, pending included, is stored.
            Long amountLong = statuses.getLong(next);
            L.d("PaymentStats", "next: " + next + ", amountLong: " + amountLong);
            paymentStatusesPoints.put(next, amountLong);
        }
    }

    private static void cleanUp(JSONObject obj) {
        Iterator<String> iter = obj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                if (obj.get(key).equals(null) || obj.isNull(key)) {
                    iter.remove();
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Keys are parsed with DatePoint.DATE_FORMAT and values as BigDecimal. Both turnover and
     * average are divided by ten to the power of the currency's fraction digits, so "990" becomes
     * 9.90 for a two-digit currency. The list is then sorted by DatePoint's natural ordering.
     */
    private ArrayList<DatePoint> getArrayForKey(String key, JSONObject obj) throws ParseException, JSONException {

        final ArrayList<DatePoint> ret = new ArrayList<DatePoint>();

        JSONObject itemsArray = obj.getJSONObject(key);

        Iterator iter = itemsArray.keys();

        int scale = -fractionDigitsCount(currency, Locale.getDefault());

        while (iter.hasNext()) {

            final String next = (String) iter.next();
            final String value = itemsArray.getString(next);
            final Date date = DatePoint.DATE_FORMAT.parse(next);

            BigDecimal dec = new BigDecimal(value);
            if (TURNOVER.equalsIgnoreCase(key) || AVERAGE.equalsIgnoreCase(key)) {
                dec = dec.scaleByPowerOfTen(scale);
            }

            ret.add(new DatePoint(date, dec));

        }

        Collections.sort(ret);
        return ret;
    }

    private static Currency currencyForISO4217(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Falls back to two fraction digits when the code is not a known currency; the result depends
     * only on the code.
     */
    private static int fractionDigitsCount(String currencyCode, Locale locale) {
        Currency currency = currencyForISO4217(currencyCode);
        if (currency == null) {
            return 2;
        }

        return currency.getDefaultFractionDigits();
    }

}
