/*
 * Turns a statistics JSON response into sorted date series for charts. In the default mode it
 * builds a daily turnover series plus a map of payment-status counts. In sub-group mode it builds
 * four series (turnover, average, min, max), each point carrying approved, reversed, rejected and
 * refunded amounts. The constructor strips JSON null values, resolves the currency, then calls the
 * parsing helpers, which read that currency to shift minor-unit amounts into major units. The
 * currency, the status map and the four sub-group lists are static, so each construction
 * overwrites the currency and, depending on mode, either the map or the lists for every instance.
 */
package de.evlabex.accept.sdk.model;

import de.evlabex.accept.sdk.AcceptSDK;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStatistics {

    private static final String TURNOVER = "turnover";
    private static final String AVERAGE = "average";
    private static final String MIN = "min";
    private static final String MAX = "max";
    private static final String STATUSES = "statuses";
    private static final String CURRENCY = "currency";
    /**
     * Static and read by both parsing helpers, so it must be assigned before either of them runs.
     */
    private static String currency;

    private static List<DateSubGroupPoint> turnoverSubGroup = null;
    private static List<DateSubGroupPoint> averageSubGroup = null;
    private static List<DateSubGroupPoint> minSubGroup = null;
    private static List<DateSubGroupPoint> maxSubGroup = null;
    private static Map<String, Long> paymentStatusesPoints = null;
    private static String YYYY_MM_DD = "yyyy-MM-dd";
    private static String YYYY_MM = "yyyy-MM";
    private static String YYYY = "yyyy";
    public static SimpleDateFormat DATE_FORMAT_YYYY_MM_DD = new SimpleDateFormat(YYYY_MM_DD);
    public static SimpleDateFormat DATE_FORMAT_YYYY_MM = new SimpleDateFormat(YYYY_MM);
    public static SimpleDateFormat DATE_FORMAT_YYYY = new SimpleDateFormat(YYYY);

    public static SimpleDateFormat DATE_FORMAT_DD = new SimpleDateFormat("dd");
    public static SimpleDateFormat DATE_FORMAT_MM = new SimpleDateFormat("MM");


    /**
     * Filled only when the constructor gets subGroup false, and null otherwise.
     */
    private List<DatePoint> turnover = null;
    /**
     * Read by getTransactionsDate to pick the date pattern for sub-group keys.
     */
    private String group;



    public PaymentStatistics(JSONObject obj, boolean subGroup, String group) throws ParseException, JSONException {
        // Removing null-valued keys first lets optString below fall back to the SDK currency when
        // the response carries a null currency.
        cleanUp(obj);

        currency = obj.optString(CURRENCY, AcceptSDK.getCurrency());

        // Set before the sub-group branch, because its date parsing reads this field.
        this.group = group;
        if (!subGroup) {
            turnover = getArrayForKey(TURNOVER, obj);
            // getJSONObject throws JSONException if statuses is absent, so the default mode
            // requires it.
            JSONObject statuses = obj.getJSONObject(STATUSES);

            Iterator<String> iter = statuses.keys();

            paymentStatusesPoints = new HashMap<>();

            while (iter.hasNext()) {
                String next = iter.next();
                Long amountLong = statuses.getLong(next);
                // Pending counts are dropped, and the comparison ignores case, so PENDING is
                // skipped too.
                if (!next.equalsIgnoreCase("pending")) {
                    paymentStatusesPoints.put(next, amountLong);

                }
            }

        } else {
            turnoverSubGroup = getArrayForKeySubGroup(TURNOVER, obj);
            averageSubGroup = getArrayForKeySubGroup(AVERAGE, obj);
            minSubGroup = getArrayForKeySubGroup(MIN, obj);
            maxSubGroup = getArrayForKeySubGroup(MAX, obj);
        }
    }

    /**
     * Drops every key whose value is JSON null by removing it through the key iterator. A
     * JSONException from get is swallowed, so one bad key does not stop the sweep.
     */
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
     * Reads an object that maps yyyy-MM-dd strings to numeric strings into DatePoints. Turnover is
     * shifted by the currency's fraction digits, and points that become exactly 0.00 are left out.
     */
    private ArrayList<DatePoint> getArrayForKey(String key, JSONObject obj) throws ParseException, JSONException {

        final ArrayList<DatePoint> ret = new ArrayList<DatePoint>();
        JSONObject itemsArray = obj.getJSONObject(key);

        Iterator<String> iter = itemsArray.keys();
        // The scale is negative so that the shift divides: with two fraction digits, "12345"
        // becomes 123.45.
        int scale = -fractionDigitsCount(currency);
        while (iter.hasNext()) {
            final String next = iter.next();
            final String value = itemsArray.getString(next);
            final Date date = DATE_FORMAT_YYYY_MM_DD.parse(next);
            BigDecimal dec = new BigDecimal(value);

            if (TURNOVER.equalsIgnoreCase(key)) {
                dec = dec.scaleByPowerOfTen(scale);
            }

            // BigDecimal.equals also compares scale. With two fraction digits, "0" becomes 0.00
            // and is dropped; with zero fraction digits it stays 0 and is kept.
            if (!dec.equals(new BigDecimal("0.00"))) {
                ret.add(new DatePoint(date, dec));
            }
        }
        // Orders points by DatePoint's natural ordering rather than by the JSON key iteration
        // order.
        Collections.sort(ret);
        return ret;
    }

    /**
     * Builds one DateSubGroupPoint per key, holding four amounts in the order approved, reversed,
     * rejected, refunded, as saveValues fills them.
     */
    private ArrayList<DateSubGroupPoint> getArrayForKeySubGroup(String key, JSONObject obj) throws ParseException, JSONException {
        int scale = -fractionDigitsCount(currency);
        final ArrayList<DateSubGroupPoint> ret = new ArrayList<DateSubGroupPoint>();
        JSONObject itemsArray = obj.getJSONObject(key);

        Iterator<String> iter = itemsArray.keys();
        while (iter.hasNext()) {
            final String next = iter.next();
            final String value = itemsArray.getString(next);
            final Date date = getTransactionsDate(next);
            BigDecimal[] values = new BigDecimal[4];

            // A plain "0" means no breakdown for that period. The four zeros are left unscaled,
            // since zero is zero at any scale.
            if (value.equalsIgnoreCase("0")) {
                values[0] = BigDecimal.ZERO;
                values[1] = BigDecimal.ZERO;
                values[2] = BigDecimal.ZERO;
                values[3] = BigDecimal.ZERO;
            } else {
                // Any other non-empty value is read as a nested object; an empty string leaves all
                // four slots null.
                if (value.length() > 0) {
                    JSONObject item = itemsArray.getJSONObject(next);
                    saveValues(values, item);
                    for (int i = 0; i < values.length; i++) {
                        // The same minor-to-major shift as in getArrayForKey: 250 becomes 2.50
                        // with two fraction digits.
                        values[i] = values[i].scaleByPowerOfTen(scale);
                    }
                }
            }
            ret.add(new DateSubGroupPoint(date, values));
        }

        Collections.sort(ret);
        return ret;
    }

    /**
     * Chooses the parse pattern from group, ignoring case; an unrecognised group falls back to
     * yyyy-MM-dd.
     */
    private Date getTransactionsDate(String next) throws ParseException {
        SimpleDateFormat df;

        if (group.equalsIgnoreCase("day")) {
            df = new SimpleDateFormat(YYYY_MM_DD);
            return df.parse(next);
        } else if (group.equalsIgnoreCase("month")) {
            df = new SimpleDateFormat(YYYY_MM);
            return df.parse(next);
        } else if (group.equalsIgnoreCase("quarter")) {
            // Only the leading year is parsed, because SimpleDateFormat.parse(String) ignores
            // trailing text; the quarter marker is then looked up in the key.
            df = new SimpleDateFormat(YYYY);
            Date date = df.parse(next);
            if (next.contains("Q1")) {
                // Moves the date to the first month of its quarter: Q1 January, Q2 April, Q3 July,
                // Q4 October. Without a marker the date stays in January.
                date.setMonth(0);
            } else if (next.contains("Q2")) {
                date.setMonth(3);
            } else if (next.contains("Q3")) {
                date.setMonth(6);
            } else if (next.contains("Q4")) {
                date.setMonth(9);
            }
            return date;
        } else if (group.equalsIgnoreCase("year")) {
            df = new SimpleDateFormat(YYYY);
            return df.parse(next);
        }
        df = new SimpleDateFormat(YYYY_MM_DD);
        return df.parse(next);
    }

    /**
     * Missing or empty fields become zero, so every slot is non-null after this call; the array is
     * filled in place and also returned.
     */
    private BigDecimal[] saveValues(BigDecimal[] values, JSONObject item) {
        String approved = item.optString("approved");
        String reversed = item.optString("reversed");
        String rejected = item.optString("rejected");
        String refunded = item.optString("refunded");

        if (approved.length() > 0) {
            values[0] = new BigDecimal(approved);
        } else {
            values[0] = BigDecimal.ZERO;
        }
        if (reversed.length() > 0) {
            values[1] = new BigDecimal(reversed);
        } else {
            values[1] = BigDecimal.ZERO;
        }
        if (rejected.length() > 0) {
            values[2] = new BigDecimal(rejected);
        } else {
            values[2] = BigDecimal.ZERO;
        }
        if (refunded.length() > 0) {
            values[3] = new BigDecimal(refunded);
        } else {
            values[3] = BigDecimal.ZERO;
        }
        return values;
    }

    /**
     * Unknown or invalid codes default to two fraction digits.
     */
    private static int fractionDigitsCount(String currencyCode) {
        Currency currency = currencyForISO4217(currencyCode);
        if (currency == null) {
            return 2;
        }
        return currency.getDefaultFractionDigits();
    }

    private static Currency currencyForISO4217(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public List<DatePoint> getTurnover() {
        return turnover;
    }

    public List<DateSubGroupPoint> getTurnoverSubGroup() {
        return turnoverSubGroup;
    }

    public List<DateSubGroupPoint> getAverageSubGroup() {
        return averageSubGroup;
    }

    public List<DateSubGroupPoint> getMinSubGroup() {
        return minSubGroup;
    }

    public List<DateSubGroupPoint> getMaxSubGroup() {
        return maxSubGroup;
    }

    /**
     * Maps status name to count, without pending, and is replaced by each default-mode
     * construction.
     */
    public Map<String, Long> getPaymentStatusesPoints() {
        return paymentStatusesPoints;
    }

    /**
     * Returns the static currency, which is the one from the most recent construction.
     */
    public String getCurrency() {
        return currency;
    }
}
