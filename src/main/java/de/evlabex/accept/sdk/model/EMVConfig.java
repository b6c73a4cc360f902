/*
 * Builds the EMV terminal and merchant settings for a payment, either from user JSON or from its
 * own serialized text. fromUserData looks up each key at the top level of the user JSON first,
 * then under "merchant", then under "merchant"."white_label_app". It turns country and currency
 * letter codes into numeric codes, takes the currency exponent from java.util.Currency, and cuts
 * the locale to two letters. serialize writes the fields as one flat, indented JSON object, and
 * deserialize reads that form back. Numeric fields use -1 and object fields use null to mean "not
 * set".
 */
package de.evlabex.accept.sdk.model;

import android.text.TextUtils;

import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.util.CountryCode;
import de.evlabex.accept.sdk.util.CurrencyCode;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EMVConfig class holds all the EMV parameters for payment authorization
 */
public class EMVConfig {
    /**
     * Used only by serialize and deserialize. User data never supplies the exponent; it is derived
     * from the currency code.
     */
    private static final String TERMINAL_CURRENCY_EXPONENT_KEY = "TerminalCurrencyExponent";
    /**
     * Name of the nested object checked second, after the top level, when looking up a user-data
     * key.
     */
    private static String PRIORITY1 = "merchant";
    /**
     * Name of the object inside "merchant" that is checked last, when neither higher level has the
     * key.
     */
    private static String PRIORITY2 = "white_label_app";
    private static String POS_ENTRY_MODE_KEY = "cnp_pos_entry_mode";
    private static String TERMINAL_TYPE_KEY = "cnp_terminal_type";
    /**
     * In user data this key holds a letter country code; in serialized form it holds the numeric
     * code.
     */
    private static String TERMINAL_COUNTRY_CODE_KEY = "country_code";
    private static String TERMINAL_CAPABILITIES_KEY = "cnp_terminal_capabilities";
    private static String TERMINAL_ADDITIONAL_CAPABILITIES_KEY = "cnp_terminal_additional_capabilities";
    /**
     * Same split as the country key: a letter code in user data and an int in serialized form. If
     * it yields no code, "default_currency" is tried.
     */
    private static String TERMINAL_CURRENCY_CODE_KEY = "currency";
    private static String TERMINAL_CURRENCY_DEFAULT_CODE_KEY = "default_currency";
    private static String MERCHANT_CATEGORY_CODE_KEY = "merchant_category_code";
    private static String MERCHANT_NAME_AND_LOCATION_KEY = "name";
    private static String TRANSACTION_CATEGORY_CODE_KEY = "cnp_transaction_category_code";
    private static String MERCHANT_LANGUAGE_KEY = "locale";
    private static String TRANSACTION_TYPE_KEY = "cnp_transaction_type";
    private static String ACQUIRER_IDENTIFIER_KEY = "acquirer_identifier";
    private static String TERMINAL_IDENTIFIER_KEY = "terminal_id";
    private static String MERCHANT_IDENTIFIER_KEY = "cnp_merchant_identifier";
    private static String APPLICATION_VERSION_NUMBER_KEY = "cnp_application_version_number";
    private static String TAC_DEFAULT_KEY = "cnp_tac_default";
    private static String TAC_ONLINE_KEY = "cnp_tac_online";
    private static String TAC_DENIAL_KEY = "cnp_tac_denial";
    private static String FORCE_ONLINE_KEY = "cnp_force_online";
    private static String TARGET_PERCENTAGE_KEY = "cnp_target_percentage";
    private static String MAX_TARGET_PERCENTAGE_KEY = "cnp_max_target_percentage";
    private static String THRESHOLD_VALUE_KEY = "cnp_treshold_value";
    private static String FLOOR_LIMIT_KEY = "cnp_floor_limit";
    private static String TDOL_TAG_KEY = "cnp_tdol";
    private static String DDOL_TAG_KEY = "cnp_ddol";
    private static String CONSTRAINT_CHECKS_KEY = "cnp_constraint_checks";
    private static String OPERATOR_PIN = "cnp_operator_pin";

    /**
     * Int fields hold -1 until a value is found. They are written out as -1, so a reader sees
     * "unset" rather than a missing key.
     */
    private int POSEntryMode;
    private int TerminalType;
    private int TerminalCountryCode;
    private String TerminalCapabilities;
    private String TerminalAdditionalCapabilities;
    /**
     * Numeric currency code, filled from the "currency" key or else from "default_currency".
     */
    private int TerminalCurrencyCode;
    /**
     * Fraction digits of the chosen currency; for example 2 for EUR and 0 for JPY.
     */
    private long TerminalCurrencyExponent;
    private int MerchantCategoryCode;
    private String MerchantNameAndLocation;
    private String TransactionCategoryCode;
    /**
     * When filled from user data this is always two lowercase letters; see getLocaleLanguageISO2.
     */
    private String MerchantLanguage;
    private int TransactionType;
    /**
     * Kept as BigDecimal and written with toPlainString, so a value such as 1E+3 is written as
     * "1000" and not in exponent form.
     */
    private BigDecimal AcquirerIdentifier;
    private String TerminalIdentifier;
    private String MerchantIdentifier;
    private String ApplicationVersionNumber;
    private String TACDefault;
    private String TACOnline;
    private String TACDenial;
    /**
     * User data gives this, and the two percentage fields, as strings that are parsed with
     * Integer.parseInt.
     */
    private int ForceOnline;
    private int TargetPercentage;
    private int MaxTargetPercentage;
    private BigDecimal ThresholdValue;
    private BigDecimal FloorLimit;
    private String TDOL;
    private String DDOL;
    private String ConstraintChecks;
    /**
     * Stored as the raw string. getOperatorPIN parses it on each call.
     */
    private String OperatorPIN;

    /**
     * These sentinels also act as the fallbacks in fillWithUserData, which passes the current
     * field value whenever a key is absent.
     */
    public EMVConfig() {
        POSEntryMode = -1;
        TerminalType = -1;
        TerminalCountryCode = -1;
        TerminalCapabilities = null;
        TerminalAdditionalCapabilities = null;
        TerminalCurrencyCode = -1;
        TerminalCurrencyExponent = -1;
        MerchantCategoryCode = -1;
        MerchantNameAndLocation = null;
        TransactionCategoryCode = null;
        MerchantLanguage = null;
        TransactionType = -1;
        AcquirerIdentifier = null;
        TerminalIdentifier = null;
        MerchantIdentifier = null;
        ApplicationVersionNumber = null;
        TACDefault = null;
        TACOnline = null;
        TACDenial = null;
        ForceOnline = -1;
        TargetPercentage = -1;
        MaxTargetPercentage = -1;
        ThresholdValue = null;
        FloorLimit = null;
        TDOL = null;
        DDOL = null;
        ConstraintChecks = null;
        OperatorPIN = null;
    }

    /**
     * Fill EMVConfig object with data from user
     *
     * @param userData information provided by the whitelabel application
     * @throws JSONException exception related to the parsing of the userData JSON object
     */
    private void fillWithUserData(JSONObject userData) throws JSONException {
        // Each line uses the same pattern. checkField is called once to test for the key and again
        // to get the object that holds it. A missing or JSON-null key at every level leaves the
        // field at its current value. getInt on a value that cannot be read as a number throws
        // JSONException, which ends the whole fill.
        setPOSEntryMode(checkField(userData, POS_ENTRY_MODE_KEY) != null ? checkField(userData, POS_ENTRY_MODE_KEY).getInt(POS_ENTRY_MODE_KEY) : POSEntryMode);
        setTerminalType(checkField(userData, TERMINAL_TYPE_KEY) != null ? checkField(userData, TERMINAL_TYPE_KEY).getInt(TERMINAL_TYPE_KEY) : TerminalType);
        // The country code is read as text and mapped through CountryCode. If the key is absent,
        // or getByCode gives null, the field keeps its current value.
        String cCode = checkField(userData, TERMINAL_COUNTRY_CODE_KEY) != null ? checkField(userData, TERMINAL_COUNTRY_CODE_KEY).getString(TERMINAL_COUNTRY_CODE_KEY) : null;
        CountryCode code = null;
        if (cCode != null) {
            code = CountryCode.getByCode(cCode);
        }
        setTerminalCountryCode(code == null ? TerminalCountryCode : code.getNumeric());
        setTerminalCapabilities(checkField(userData, TERMINAL_CAPABILITIES_KEY) != null ? checkField(userData, TERMINAL_CAPABILITIES_KEY).getString(TERMINAL_CAPABILITIES_KEY) : TerminalCapabilities);
        setTerminalAdditionalCapabilities(checkField(userData, TERMINAL_ADDITIONAL_CAPABILITIES_KEY) != null ? checkField(userData, TERMINAL_ADDITIONAL_CAPABILITIES_KEY).getString(TERMINAL_ADDITIONAL_CAPABILITIES_KEY) : TerminalAdditionalCapabilities);
        // The letter code is converted to its numeric form through getNumericCurrencyCode.
        setTerminalCurrencyCode(checkField(userData, TERMINAL_CURRENCY_CODE_KEY) != null ? getNumericCurrencyCode(checkField(userData, TERMINAL_CURRENCY_CODE_KEY).getString(TERMINAL_CURRENCY_CODE_KEY)) : TerminalCurrencyCode);
        // The value is still negative when "currency" was absent at every level, so
        // "default_currency" is tried next. For example, with
        // {"merchant":{"default_currency":"EUR"}} the code comes from EUR and the exponent is 2.
        if (getTerminalCurrencyCode() < 0) {
            setTerminalCurrencyCode(checkField(userData, TERMINAL_CURRENCY_DEFAULT_CODE_KEY) != null ? getNumericCurrencyCode(checkField(userData, TERMINAL_CURRENCY_DEFAULT_CODE_KEY).getString(TERMINAL_CURRENCY_DEFAULT_CODE_KEY)) : TerminalCurrencyCode);
            setTerminalCurrencyExponent(checkField(userData, TERMINAL_CURRENCY_DEFAULT_CODE_KEY) != null ? getCurrencyExponent(checkField(userData, TERMINAL_CURRENCY_DEFAULT_CODE_KEY).getString(TERMINAL_CURRENCY_DEFAULT_CODE_KEY)) : TerminalCurrencyExponent);
        } else {
            // The exponent is taken from the same key as the code, so the two always describe the
            // same currency. If neither key exists, the exponent stays -1.
            setTerminalCurrencyExponent(checkField(userData, TERMINAL_CURRENCY_CODE_KEY) != null ? getCurrencyExponent(checkField(userData, TERMINAL_CURRENCY_CODE_KEY).getString(TERMINAL_CURRENCY_CODE_KEY)) : TerminalCurrencyExponent);
        }
        setMerchantCategoryCode(checkField(userData, MERCHANT_CATEGORY_CODE_KEY) != null ? checkField(userData, MERCHANT_CATEGORY_CODE_KEY).getInt(MERCHANT_CATEGORY_CODE_KEY) : MerchantCategoryCode);
        setMerchantNameAndLocation(checkField(userData, MERCHANT_NAME_AND_LOCATION_KEY) != null ? checkField(userData, MERCHANT_NAME_AND_LOCATION_KEY).getString(MERCHANT_NAME_AND_LOCATION_KEY) : MerchantNameAndLocation);
        setTransactionCategoryCode(checkField(userData, TRANSACTION_CATEGORY_CODE_KEY) != null ? checkField(userData, TRANSACTION_CATEGORY_CODE_KEY).getString(TRANSACTION_CATEGORY_CODE_KEY) : TransactionCategoryCode);
        // Example: "de_DE" becomes "de".
        setMerchantLanguage(checkField(userData, MERCHANT_LANGUAGE_KEY) != null ? getLocaleLanguageISO2(checkField(userData, MERCHANT_LANGUAGE_KEY).getString(MERCHANT_LANGUAGE_KEY)) : MerchantLanguage);
        setTransactionType(checkField(userData, TRANSACTION_TYPE_KEY) != null ? checkField(userData, TRANSACTION_TYPE_KEY).getInt(TRANSACTION_TYPE_KEY) : TransactionType);
        // An empty string is treated like an absent key and keeps the current value. Otherwise the
        // text goes straight to the BigDecimal constructor, which throws NumberFormatException on
        // text that is not numeric.
        setAcquirerIdentifier(checkField(userData, ACQUIRER_IDENTIFIER_KEY) != null && !TextUtils.isEmpty(checkField(userData, ACQUIRER_IDENTIFIER_KEY).getString(ACQUIRER_IDENTIFIER_KEY)) ? new BigDecimal(checkField(userData, ACQUIRER_IDENTIFIER_KEY).getString(ACQUIRER_IDENTIFIER_KEY)) : AcquirerIdentifier);
        setTerminalIdentifier(checkField(userData, TERMINAL_IDENTIFIER_KEY) != null ? checkField(userData, TERMINAL_IDENTIFIER_KEY).getString(TERMINAL_IDENTIFIER_KEY) : TerminalIdentifier);
        setMerchantIdentifier(checkField(userData, MERCHANT_IDENTIFIER_KEY) != null ? checkField(userData, MERCHANT_IDENTIFIER_KEY).getString(MERCHANT_IDENTIFIER_KEY) : MerchantIdentifier);
        setApplicationVersionNumber(checkField(userData, APPLICATION_VERSION_NUMBER_KEY) != null ? checkField(userData, APPLICATION_VERSION_NUMBER_KEY).getString(APPLICATION_VERSION_NUMBER_KEY) : ApplicationVersionNumber);
        setTACDefault(checkField(userData, TAC_DEFAULT_KEY) != null ? checkField(userData, TAC_DEFAULT_KEY).getString(TAC_DEFAULT_KEY) : TACDefault);
        setTACOnline(checkField(userData, TAC_ONLINE_KEY) != null ? checkField(userData, TAC_ONLINE_KEY).getString(TAC_ONLINE_KEY) : TACOnline);
        setTACDenial(checkField(userData, TAC_DENIAL_KEY) != null ? checkField(userData, TAC_DENIAL_KEY).getString(TAC_DENIAL_KEY) : TACDenial);
        // getString turns a JSON number such as 1 into "1" before parsing. Text such as "yes" or
        // "1.5" makes parseInt throw; the trace is printed and the field keeps its value.
        try {
            setForceOnline(checkField(userData, FORCE_ONLINE_KEY) != null ? Integer.parseInt(checkField(userData, FORCE_ONLINE_KEY).getString(FORCE_ONLINE_KEY)) : ForceOnline);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            setForceOnline(ForceOnline);
        }
        try {
            setTargetPercentage(checkField(userData, TARGET_PERCENTAGE_KEY) != null ? Integer.parseInt(checkField(userData, TARGET_PERCENTAGE_KEY).getString(TARGET_PERCENTAGE_KEY)) : TargetPercentage);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            setTargetPercentage(TargetPercentage);
        }
        try {
            setMaxTargetPercentage(checkField(userData, MAX_TARGET_PERCENTAGE_KEY) != null ? Integer.parseInt(checkField(userData, MAX_TARGET_PERCENTAGE_KEY).getString(MAX_TARGET_PERCENTAGE_KEY)) : MaxTargetPercentage);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            setMaxTargetPercentage(MaxTargetPercentage);
        }
        // Threshold and floor limit follow the same rule as the acquirer identifier: an empty
        // string is skipped and other text becomes a BigDecimal.
        setThresholdValue(checkField(userData, THRESHOLD_VALUE_KEY) != null && !TextUtils.isEmpty(checkField(userData, THRESHOLD_VALUE_KEY).getString(THRESHOLD_VALUE_KEY)) ? new BigDecimal(checkField(userData, THRESHOLD_VALUE_KEY).getString(THRESHOLD_VALUE_KEY)) : ThresholdValue);
        setFloorLimit(checkField(userData, FLOOR_LIMIT_KEY) != null && !TextUtils.isEmpty(checkField(userData, FLOOR_LIMIT_KEY).getString(FLOOR_LIMIT_KEY)) ? new BigDecimal(checkField(userData, FLOOR_LIMIT_KEY).getString(FLOOR_LIMIT_KEY)) : FloorLimit);
        setTDOL(checkField(userData, TDOL_TAG_KEY) != null ? checkField(userData, TDOL_TAG_KEY).getString(TDOL_TAG_KEY) : TDOL);
        setDDOL(checkField(userData, DDOL_TAG_KEY) != null ? checkField(userData, DDOL_TAG_KEY).getString(DDOL_TAG_KEY) : DDOL);
        setConstraintChecks(checkField(userData, CONSTRAINT_CHECKS_KEY) != null ? checkField(userData, CONSTRAINT_CHECKS_KEY).getString(CONSTRAINT_CHECKS_KEY) : ConstraintChecks);
        // Kept as given. Digits are only parsed when getOperatorPIN is read.
        setOperatorPIN(checkField(userData, OPERATOR_PIN) != null ? checkField(userData, OPERATOR_PIN).getString(OPERATOR_PIN) : OperatorPIN);
    }

    /**
     * Fill EMVConfig with the parameters defined by the user
     *
     * @param userData information provided by the user
     * @return an EMVConfig object filled with the parameters defined by user
     */
    public static EMVConfig fromUserData(JSONObject userData) {
        // A fresh object, so every key missing from userData ends up as -1 or null.
        EMVConfig config = new EMVConfig();
        try {
            // Only JSONException is caught here. Fields set before the failing key keep their
            // values and later fields stay at their sentinels. For example,
            // "cnp_terminal_type":"abc" stops the fill right after POS entry mode.
            config.fillWithUserData(userData);
        } catch (JSONException ignored) {
        }
        return config;
    }

    /**
     * Check an specific key in merchant and white label app parameters
     *
     * @param object object where the key should be searched
     * @param key    the key to be searched
     * @return the JSONObject of the object where key was found. Priority and non null key are important
     * @throws JSONException exception related to the parsing of the userData JSON object
     */
    private static JSONObject checkField(JSONObject object, String key) throws JSONException {
        // The top level wins. For {"currency":"EUR","merchant":{"currency":"USD"}} the top-level
        // object is returned, so EUR is used. A key present with JSON null counts as missing, so
        // the lower levels are still searched.
        if (object.has(key) && !object.isNull(key)) {
            return object;
        } else {
            // The object returned is the one that holds the key, so the caller reads it with the
            // same key name.
            return getObjectPriority1(object, key);
        }
    }

    /**
     * Get object which has key not null at "white_label_app" field.
     *
     * @param object current json object to check key
     * @param key    checked key in white_label_app object
     * @return JSONObject, white_label_app object or null if the key is missing or null there
     * @throws JSONException exception related to the parsing of the userData JSON object
     */
    private static JSONObject getObjectPriority2(JSONObject object, String key) throws JSONException {
        // This path is reached only after the key was missing at both higher levels. A missing
        // "white_label_app" object also gives null.
        if (object.getJSONObject(PRIORITY1).optJSONObject(PRIORITY2) != null && object.getJSONObject(PRIORITY1).getJSONObject(PRIORITY2).has(key) && !object.getJSONObject(PRIORITY1).getJSONObject(PRIORITY2).isNull(key)) {
            // The lowest level, reached only when both the top level and "merchant" lack a
            // non-null value.
            return object.getJSONObject(PRIORITY1).getJSONObject(PRIORITY2);
        } else {
            return null;
        }
    }

    /**
     * Get object which has key not null at "merchant" field.
     *
     * @param object current json object to check key
     * @param key    checked key in merchant object
     * @return JSONObject, merchant object, otherwise the result of the white_label_app lookup
     * @throws JSONException exception related to the parsing of the userData JSON object
     */
    private static JSONObject getObjectPriority1(JSONObject object, String key) throws JSONException {
        // If the top level lacks the "merchant" object, the key counts as absent at every lower
        // level and null comes back.
        if (object.optJSONObject(PRIORITY1) == null) {
            return null;
        }
        // A non-null value inside "merchant" takes priority over "white_label_app".
        if (object.getJSONObject(PRIORITY1).has(key) && !object.getJSONObject(PRIORITY1).isNull(key)) {
            return object.getJSONObject(PRIORITY1);
        } else {
            return getObjectPriority2(object, key);
        }
    }

    /**
     * Get numeric code from de.evlabex.accept.sdk.util.CurrencyCode
     *
     * @param alphaCode - alpha code representation of the currency
     * @return currency numeric code
     */
    public static int getNumericCurrencyCode(String alphaCode) {
        // Relies on CurrencyCode to map the letter code.
        CurrencyCode ccode = CurrencyCode.getCodeByName(alphaCode);
        return ccode.getNumericCode();
    }

    /**
     * Get locale ISO code with 2 characters
     *
     * @param localeString string which stands for locale
     * @return locale string in the right format, "en" when it is shorter than 2 characters.
     */
    private static String getLocaleLanguageISO2(String localeString) {
        // Keeps only the first two characters. For example, "en_US" becomes "en".
        if (localeString.length() > 2) {
            localeString = localeString.substring(0, 2);
        }
        // Lowercased after truncation, so "DE" becomes "de".
        localeString = localeString.toLowerCase();
        // Only an input shorter than two characters reaches "en" here. For example, "e" and ""
        // both give "en".
        return localeString.length() == 2 ? localeString : "en";
    }

    /**
     * Get the currency exponent
     *
     * @param currencyCode alphabetic currency code.
     * @return the default number of fraction digits of the currency
     */
    public static long getCurrencyExponent(String currencyCode) {
        // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
        // code.
        Currency currency = Currency.getInstance(currencyCode);
        return currency.getDefaultFractionDigits();
    }

    /**
     * Serialize EMVConfig object
     *
     * @return serialized EMVConfig as JSON text
     */
    public String serialize() {
        // Writes a flat object. The "merchant" and "white_label_app" nesting of user data does not
        // appear here, and country and currency are written as numbers.
        JSONObject object = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so every null field is left out.
            // deserialize then skips it, and the field stays null.
            object.put(POS_ENTRY_MODE_KEY, POSEntryMode);
            object.put(TERMINAL_TYPE_KEY, TerminalType);
            object.put(TERMINAL_COUNTRY_CODE_KEY, TerminalCountryCode);
            object.put(TERMINAL_CAPABILITIES_KEY, TerminalCapabilities);
            object.put(TERMINAL_ADDITIONAL_CAPABILITIES_KEY, TerminalAdditionalCapabilities);
            object.put(TERMINAL_CURRENCY_CODE_KEY, TerminalCurrencyCode);
            // Written as a long. deserialize reads it back with getInt.
            object.put(TERMINAL_CURRENCY_EXPONENT_KEY, TerminalCurrencyExponent);
            object.put(MERCHANT_CATEGORY_CODE_KEY, MerchantCategoryCode);
            object.put(MERCHANT_NAME_AND_LOCATION_KEY, MerchantNameAndLocation);
            object.put(TRANSACTION_CATEGORY_CODE_KEY, TransactionCategoryCode);
            object.put(MERCHANT_NAME_AND_LOCATION_KEY, MerchantNameAndLocation);
            object.put(MERCHANT_LANGUAGE_KEY, MerchantLanguage);
            object.put(TRANSACTION_TYPE_KEY, TransactionType);
            // The plain-string form is what deserialize passes to the BigDecimal constructor.
            object.put(ACQUIRER_IDENTIFIER_KEY, AcquirerIdentifier == null ? null : AcquirerIdentifier.toPlainString());
            object.put(TERMINAL_IDENTIFIER_KEY, TerminalIdentifier);
            object.put(MERCHANT_IDENTIFIER_KEY, MerchantIdentifier);
            object.put(APPLICATION_VERSION_NUMBER_KEY, ApplicationVersionNumber);
            object.put(TAC_DEFAULT_KEY, TACDefault);
            object.put(TAC_ONLINE_KEY, TACOnline);
            object.put(TAC_DENIAL_KEY, TACDenial);
            object.put(FORCE_ONLINE_KEY, ForceOnline);
            object.put(TARGET_PERCENTAGE_KEY, TargetPercentage);
            object.put(MAX_TARGET_PERCENTAGE_KEY, MaxTargetPercentage);
            object.put(THRESHOLD_VALUE_KEY, ThresholdValue == null ? null : ThresholdValue.toPlainString());
            object.put(FLOOR_LIMIT_KEY, FloorLimit != null ? FloorLimit : null);
            object.put(TDOL_TAG_KEY, TDOL);
            object.put(DDOL_TAG_KEY, DDOL);
            object.put(CONSTRAINT_CHECKS_KEY, ConstraintChecks);
            object.put(OPERATOR_PIN, OperatorPIN);
        } catch (Exception ignored) {
        }
        try {
            // Indented by two spaces per level. If toString fails, "{}" comes back, and
            // deserialize turns that into an object with only sentinel values.
            return object.toString(2);
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Deserialize EMVConfig parameter into EMVConfig object
     *
     * @param serializedEMVConfig EMVConfig in JSONObject form.
     * @return EMVConfig object
     */
    public static EMVConfig deserialize(String serializedEMVConfig) {
        // Starts from sentinels, so any key absent from the text stays -1 or null.
        EMVConfig config = new EMVConfig();
        try {
            // Malformed text throws here, and the method returns the fresh, unfilled object.
            JSONObject object = new JSONObject(serializedEMVConfig);
            if (object.has(POS_ENTRY_MODE_KEY)) {
                config.setPOSEntryMode(object.getInt(POS_ENTRY_MODE_KEY));
            }
            if (object.has(TERMINAL_TYPE_KEY)) {
                config.setTerminalType(object.getInt(TERMINAL_TYPE_KEY));
            }
            if (object.has(TERMINAL_COUNTRY_CODE_KEY)) {
                // Read as an int because serialize writes the numeric country code, not the letter
                // code that user data holds.
                config.setTerminalCountryCode(object.getInt(TERMINAL_COUNTRY_CODE_KEY));
            }
            if (object.has(TERMINAL_CAPABILITIES_KEY)) {
                config.setTerminalCapabilities(object.getString(TERMINAL_CAPABILITIES_KEY));
            }
            if (object.has(TERMINAL_ADDITIONAL_CAPABILITIES_KEY)) {
                config.setTerminalAdditionalCapabilities(object.getString(TERMINAL_ADDITIONAL_CAPABILITIES_KEY));
            }
            if (object.has(TERMINAL_CURRENCY_CODE_KEY)) {
                config.setTerminalCurrencyCode(object.getInt(TERMINAL_CURRENCY_CODE_KEY));
            }
            if (object.has(TERMINAL_CURRENCY_EXPONENT_KEY)) {
                // The int read here is widened to the long field.
                config.setTerminalCurrencyExponent(object.getInt(TERMINAL_CURRENCY_EXPONENT_KEY));
            }
            if (object.has(MERCHANT_CATEGORY_CODE_KEY)) {
                config.setMerchantCategoryCode(object.getInt(MERCHANT_CATEGORY_CODE_KEY));
            }
            if (object.has(MERCHANT_NAME_AND_LOCATION_KEY)) {
                config.setMerchantNameAndLocation(object.getString(MERCHANT_NAME_AND_LOCATION_KEY));
            }
            if (object.has(TRANSACTION_CATEGORY_CODE_KEY)) {
                config.setTransactionCategoryCode(object.getString(TRANSACTION_CATEGORY_CODE_KEY));
            }
            if (object.has(MERCHANT_LANGUAGE_KEY)) {
                config.setMerchantLanguage(object.getString(MERCHANT_LANGUAGE_KEY));
            }
            if (object.has(TRANSACTION_TYPE_KEY)) {
                config.setTransactionType(object.getInt(TRANSACTION_TYPE_KEY));
            }
            if (object.has(ACQUIRER_IDENTIFIER_KEY)) {
                // Expects the plain-string form written by serialize.
                config.setAcquirerIdentifier(new BigDecimal(object.getString(ACQUIRER_IDENTIFIER_KEY)));
            }
            if (object.has(TERMINAL_IDENTIFIER_KEY)) {
                config.setTerminalIdentifier(object.getString(TERMINAL_IDENTIFIER_KEY));
            }
            if (object.has(MERCHANT_IDENTIFIER_KEY)) {
                config.setMerchantIdentifier(object.getString(MERCHANT_IDENTIFIER_KEY));
            }
            if (object.has(APPLICATION_VERSION_NUMBER_KEY)) {
                config.setApplicationVersionNumber(object.getString(APPLICATION_VERSION_NUMBER_KEY));
            }
            if (object.has(TAC_DEFAULT_KEY)) {
                config.setTACDefault(object.getString(TAC_DEFAULT_KEY));
            }
            if (object.has(TAC_ONLINE_KEY)) {
                config.setTACOnline(object.getString(TAC_ONLINE_KEY));
            }
            if (object.has(TAC_DENIAL_KEY)) {
                config.setTACDenial(object.getString(TAC_DENIAL_KEY));
            }
            if (object.has(FORCE_ONLINE_KEY)) {
                config.setForceOnline(object.getInt(FORCE_ONLINE_KEY));
            }
            if (object.has(TARGET_PERCENTAGE_KEY)) {
                config.setTargetPercentage(object.getInt(TARGET_PERCENTAGE_KEY));
            }
            if (object.has(MAX_TARGET_PERCENTAGE_KEY)) {
                config.setMaxTargetPercentage(object.getInt(MAX_TARGET_PERCENTAGE_KEY));
            }
            if (object.has(THRESHOLD_VALUE_KEY)) {
                config.setThresholdValue(new BigDecimal(object.getString(THRESHOLD_VALUE_KEY)));
            }
            if (object.has(FLOOR_LIMIT_KEY)) {
                config.setFloorLimit(new BigDecimal(object.getString(FLOOR_LIMIT_KEY)));
            }
            if (object.has(TDOL_TAG_KEY)) {
                config.setTDOL(object.getString(TDOL_TAG_KEY));
            }
            if (object.has(DDOL_TAG_KEY)) {
                config.setDDOL(object.getString(DDOL_TAG_KEY));
            }
            if (object.has(CONSTRAINT_CHECKS_KEY)) {
                config.setConstraintChecks(object.getString(CONSTRAINT_CHECKS_KEY));
            }
            if (object.has(OPERATOR_PIN)) {
                config.setOperatorPIN(object.getString(OPERATOR_PIN));
            }
        } catch (Exception ex) {
            // Any failure (bad JSON, wrong type, or non-numeric BigDecimal text) is logged and
            // ends reading. Fields read before the failing key keep their values.
            L.d("EMVConfig", "deserialize: " + ex.getMessage());
        }
        // Never null, even when the input could not be parsed.
        return config;
    }

    public int getPOSEntryMode() {
        return POSEntryMode;
    }

    public void setPOSEntryMode(int POSEntryMode) {
        this.POSEntryMode = POSEntryMode;
    }

    public int getTerminalType() {
        return TerminalType;
    }

    public void setTerminalType(int terminalType) {
        TerminalType = terminalType;
    }

    /**
     * Holds the numeric code from CountryCode, or -1.
     */
    public int getTerminalCountryCode() {
        return TerminalCountryCode;
    }

    public void setTerminalCountryCode(int terminalCountryCode) {
        TerminalCountryCode = terminalCountryCode;
    }

    public String getTerminalCapabilities() {
        return TerminalCapabilities;
    }

    public void setTerminalCapabilities(String terminalCapabilities) {
        TerminalCapabilities = terminalCapabilities;
    }

    public String getTerminalAdditionalCapabilities() {
        return TerminalAdditionalCapabilities;
    }

    public void setTerminalAdditionalCapabilities(String terminalAdditionalCapabilities) {
        TerminalAdditionalCapabilities = terminalAdditionalCapabilities;
    }

    /**
     * fillWithUserData uses a negative result here to decide that the "default_currency" fallback
     * is needed.
     */
    public int getTerminalCurrencyCode() {
        return TerminalCurrencyCode;
    }

    public void setTerminalCurrencyCode(int terminalCurrencyCode) {
        TerminalCurrencyCode = terminalCurrencyCode;
    }

    /**
     * -1 when no currency was resolved from user data or from serialized text.
     */
    public long getTerminalCurrencyExponent() {
        return TerminalCurrencyExponent;
    }

    public void setTerminalCurrencyExponent(long terminalCurrencyExponent) {
        TerminalCurrencyExponent = terminalCurrencyExponent;
    }

    public int getMerchantCategoryCode() {
        return MerchantCategoryCode;
    }

    public void setMerchantCategoryCode(int merchantCategoryCode) {
        MerchantCategoryCode = merchantCategoryCode;
    }

    public String getMerchantNameAndLocation() {
        return MerchantNameAndLocation;
    }

    public void setMerchantNameAndLocation(String merchantNameAndLocation) {
        MerchantNameAndLocation = merchantNameAndLocation;
    }

    public String getTransactionCategoryCode() {
        return TransactionCategoryCode;
    }

    public void setTransactionCategoryCode(String transactionCategoryCode) {
        TransactionCategoryCode = transactionCategoryCode;
    }

    public String getMerchantLanguage() {
        return MerchantLanguage;
    }

    public void setMerchantLanguage(String merchantLanguage) {
        MerchantLanguage = merchantLanguage;
    }

    public int getTransactionType() {
        return TransactionType;
    }

    public void setTransactionType(int transactionType) {
        TransactionType = transactionType;
    }

    /**
     * null when unset, or when user data gave an empty string.
     */
    public BigDecimal getAcquirerIdentifier() {
        return AcquirerIdentifier;
    }

    public void setAcquirerIdentifier(BigDecimal acquirerIdentifier) {
        AcquirerIdentifier = acquirerIdentifier;
    }

    public String getTerminalIdentifier() {
        return TerminalIdentifier;
    }

    public void setTerminalIdentifier(String terminalIdentifier) {
        TerminalIdentifier = terminalIdentifier;
    }

    public String getMerchantIdentifier() {
        return MerchantIdentifier;
    }

    public void setMerchantIdentifier(String merchantIdentifier) {
        MerchantIdentifier = merchantIdentifier;
    }

    public String getApplicationVersionNumber() {
        return ApplicationVersionNumber;
    }

    public void setApplicationVersionNumber(String applicationVersionNumber) {
        ApplicationVersionNumber = applicationVersionNumber;
    }

    public String getTACDefault() {
        return TACDefault;
    }

    public void setTACDefault(String TACDefault) {
        this.TACDefault = TACDefault;
    }

    public String getTACOnline() {
        return TACOnline;
    }

    public void setTACOnline(String TACOnline) {
        this.TACOnline = TACOnline;
    }

    public String getTACDenial() {
        return TACDenial;
    }

    public void setTACDenial(String TACDenial) {
        this.TACDenial = TACDenial;
    }

    /**
     * -1 when unset or when user data held text that parseInt rejected.
     */
    public int getForceOnline() {
        return ForceOnline;
    }

    public void setForceOnline(int forceOnline) {
        ForceOnline = forceOnline;
    }

    public int getTargetPercentage() {
        return TargetPercentage;
    }

    public void setTargetPercentage(int targetPercentage) {
        TargetPercentage = targetPercentage;
    }

    public int getMaxTargetPercentage() {
        return MaxTargetPercentage;
    }

    public void setMaxTargetPercentage(int maxTargetPercentage) {
        MaxTargetPercentage = maxTargetPercentage;
    }

    public BigDecimal getThresholdValue() {
        return ThresholdValue;
    }

    public void setThresholdValue(BigDecimal thresholdValue) {
        ThresholdValue = thresholdValue;
    }

    /**
     * null when unset, or when user data gave an empty string.
     */
    public BigDecimal getFloorLimit() {
        return FloorLimit;
    }

    public void setFloorLimit(BigDecimal floorLimit) {
        FloorLimit = floorLimit;
    }

    public String getTDOL() {
        return TDOL;
    }

    public void setTDOL(String TDOL) {
        this.TDOL = TDOL;
    }

    public String getDDOL() {
        return DDOL;
    }

    public void setDDOL(String DDOL) {
        this.DDOL = DDOL;
    }

    public String getConstraintChecks() {
        return ConstraintChecks;
    }

    public void setConstraintChecks(String constraintChecks) {
        ConstraintChecks = constraintChecks;
    }

    /**
     * Parses the stored string on every call. A null or empty PIN gives -1, "1234" gives 1234, and
     * "0012" gives 12. Text that is not a valid long makes Long.parseLong throw
     * NumberFormatException.
     */
    public long getOperatorPIN() {
        return TextUtils.isEmpty(OperatorPIN) ? -1 : Long.parseLong(OperatorPIN);
    }

    /**
     * Private, so the PIN can only be set through fromUserData or deserialize.
     */
    private void setOperatorPIN(String operatorPIN) {
        OperatorPIN = operatorPIN;
    }
}
