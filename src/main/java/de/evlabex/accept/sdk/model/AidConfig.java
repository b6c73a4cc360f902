/*
 * Holds one application's configuration, keyed by an AID string, and converts it to and from JSON
 * under fixed cnp_app_* keys. Instances are built only by parsing: configFrom and deserialize both
 * go through the private constructor. That constructor requires every key and throws JSONException
 * if any is missing. Setters are private, so fields keep their parsed values. toJson writes the
 * same keys back, with decimals as plain strings and percentages as numbers, and serialize indents
 * that output. getAIDMatching scores how long a prefix another AID shares with this one.
 */
package de.evlabex.accept.sdk.model;

import android.text.TextUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration wrapper class with corresponding static methods for JSON conversion
 */
public class AidConfig {

    /**
     * These JSON keys are shared by the constructor and toJson, so renaming one changes both the
     * read format and the written format.
     */
    private static final String APP_NAME = "cnp_app_name";
    private static final String APP_AID = "cnp_app_id";
    private static final String APP_VERSION = "cnp_app_version";
    private static final String FLOOR_LIMIT = "cnp_app_floor_limit";
    private static final String THRESHOLD_VALUE = "cnp_app_treshold_value";
    private static final String TARGET_PERCENTAGE = "cnp_app_target_percentage";
    private static final String MAX_TARGET_PERCENTAGE = "cnp_app_max_target_percentage";
    private static final String TAC_DEFAULT = "cnp_app_tac_default";
    private static final String TAC_DENIAL = "cnp_app_tac_denial";
    private static final String TAC_ONLINE = "cnp_app_tac_online";

    private String AID;
    private String name;
    /**
     * The zero defaults never survive construction, because the constructor either sets every
     * field or throws.
     */
    private BigDecimal floorLimit = new BigDecimal(0);
    private BigDecimal thresholdValue = new BigDecimal(0);
    private long targetPercentage = 0;
    private long maxTargetPercentage = 0;
    private String tacDefault;
    private String tacOnline;
    private String tacDenial;
    private String appVersion;

    private AidConfig(JSONObject object) throws JSONException {
        setName(object.getString(APP_NAME));
        setAID(object.getString(APP_AID));
        // Decimals are read as strings so BigDecimal keeps the exact digits; a non-numeric string
        // throws NumberFormatException rather than JSONException.
        setFloorLimit(new BigDecimal(object.getString(FLOOR_LIMIT)));
        setThresholdValue(new BigDecimal(object.getString(THRESHOLD_VALUE)));
        // The string is parsed as an int and widened into the long field, so a fraction such as
        // "50.5" or a value outside int range throws NumberFormatException.
        setTargetPercentage(Integer.parseInt(object.getString(TARGET_PERCENTAGE)));
        setMaxTargetPercentage(Integer.parseInt(object.getString(MAX_TARGET_PERCENTAGE)));
        setTacDefault(object.getString(TAC_DEFAULT));
        setTacDenial(object.getString(TAC_DENIAL));
        setTacOnline(object.getString(TAC_ONLINE));
        setAppVersion(object.getString(APP_VERSION));
    }

    public static AidConfig configFrom(JSONObject object) throws JSONException {
        return new AidConfig(object);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(APP_NAME, name);
        object.put(APP_AID, AID);
        // toPlainString avoids exponent notation, so a value of 1E+2 is written as "100" and the
        // constructor parses it back to the same amount.
        object.put(FLOOR_LIMIT, floorLimit.toPlainString());
        object.put(THRESHOLD_VALUE, thresholdValue.toPlainString());
        // Unlike the decimal fields, both percentages are written as JSON numbers.
        object.put(TARGET_PERCENTAGE, targetPercentage);
        object.put(MAX_TARGET_PERCENTAGE, maxTargetPercentage);
        object.put(TAC_DEFAULT, tacDefault);
        object.put(TAC_DENIAL, tacDenial);
        object.put(TAC_ONLINE, tacOnline);
        object.put(APP_VERSION, appVersion);

        return object;
    }

    /**
     * Counts the leading bytes that are equal in both AIDs, up to the shorter length, and returns
     * 0 for null or empty input. For example, this AID "A0000000041010" against "A000000004" gives
     * 10, and against "B000000004" gives 0.
     */
    public int getAIDMatching(String otherAID) {
        if (TextUtils.isEmpty(otherAID)) {
            return 0;
        }

        int matchingLevel = 0;
        // getBytes uses the platform default charset; for ASCII AIDs each character is one byte.
        byte[] otherBytes = otherAID.getBytes();
        byte[] thisBytes = AID.getBytes();

        // Limiting the loop to the shorter array keeps both indexes in bounds.
        int length = otherBytes.length < thisBytes.length ? otherBytes.length : thisBytes.length;

        for (int i = 0; i < length; i++) {
            if (otherBytes[i] != thisBytes[i]) {
                // Stopping at the first difference means only the common prefix is counted, not
                // matches that come after it.
                break;
            } else {
                matchingLevel++;
            }
        }

        return matchingLevel;
    }

    public String serialize() throws JSONException {
        // Indents two spaces per nesting level.
        return toJson().toString(2);
    }

    public static AidConfig deserialize(String json) throws JSONException {
        // Text that is not valid JSON throws JSONException before any field is read.
        JSONObject object = new JSONObject(json);

        return configFrom(object);
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getAID() {
        return AID;
    }

    private void setAID(String AID) {
        this.AID = AID;
    }

    public BigDecimal getFloorLimit() {
        return floorLimit;
    }

    private void setFloorLimit(BigDecimal floorLimit) {
        this.floorLimit = floorLimit;
    }

    public BigDecimal getThresholdValue() {
        return thresholdValue;
    }

    private void setThresholdValue(BigDecimal thresholdValue) {
        this.thresholdValue = thresholdValue;
    }

    public long getTargetPercentage() {
        return targetPercentage;
    }

    private void setTargetPercentage(int targetPercentage) {
        this.targetPercentage = targetPercentage;
    }

    public long getMaxTargetPercentage() {
        return maxTargetPercentage;
    }

    private void setMaxTargetPercentage(int maxTargetPercentage) {
        this.maxTargetPercentage = maxTargetPercentage;
    }

    public String getTacDefault() {
        return tacDefault;
    }

    private void setTacDefault(String tacDefault) {
        this.tacDefault = tacDefault;
    }

    public String getTacOnline() {
        return tacOnline;
    }

    private void setTacOnline(String tacOnline) {
        this.tacOnline = tacOnline;
    }

    public String getTacDenial() {
        return tacDenial;
    }

    private void setTacDenial(String tacDenial) {
        this.tacDenial = tacDenial;
    }

    public String getAppVersion() {
        return appVersion;
    }

    private void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
