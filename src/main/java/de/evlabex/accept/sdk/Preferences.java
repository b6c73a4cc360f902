/*
 * Keeps the SDK's merchant, user, session, amount, card-reading and firmware settings in one
 * private SharedPreferences file, and mirrors most of them in fields. The constructor loads the
 * mirrored keys once and applies defaults for missing ones; after that, getters return the fields
 * without touching storage. Most setters write their field and then commit a single key at once,
 * while storeMerchantInfo and storeAmountPreferences update groups of keys together. Payment items
 * round-trip through a JSON array string, and the firmware pair and the last terminal serial are
 * read from storage on every call. Calling finish drops the storage handle, so no method that
 * reads or writes storage may run after it.
 */
package de.evlabex.accept.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.evlabex.accept.sdk.model.PaymentItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preferences loads and saves all the values e.g. merchant name, user name, etc.
 */
class Preferences {

    /**
     * Keys for the firmware pair. No fields mirror them, so setFirmwareNumberAndUrlOnBackend and
     * getFirmwareNumberAndUrlOnBackend work on storage directly.
     */
    private static final String FIRMWARE_NUMBER = "FIRMWARE_NUMBER";
    private static final String FIRMWARE_URL = "FIRMWARE_URL";
    /**
     * Defaults used by the constructor when the session expiry keys are absent: an empty date text
     * and -1 for the base lifetime.
     */
    private final String DEFAULT_EXPIRATION_DATE = "";
    private final Integer DEFAULT_EXPIRES_IN = -1;
    /**
     * Default card-reading patterns held in fields. Stored values replace them when the matching
     * keys exist, and the pattern setters near the end persist new ones.
     */
    private final String DEFAULT_EFT_REGEX = "(^[^%]).{9}([^%])";
    private final String DEFAULT_CC_NUMBER_REGEX = "%\\*([0-9]{4}\\**[0-9]{4})\\^";
    private final String DEFAULT_EFT_NUMBER_REGEX = "[^\\*];([0-9]{4}\\**[0-9]{4})=";
    private final String DEFAULT_HOLDER_NAME_REGEX = "\\^([A-Za-z0-9\\/\\- \\.\\\\]+)\\^";

    /**
     * Handle to the private preferences file opened in the constructor; finish sets it to null.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Loaded from GRATUITY_TYPE, falling back to the default resolved from resources.
     */
    private AcceptSDK.GratuityType gratuityType;

    /**
     * Allowed currency codes, persisted as one comma-joined string under CURRENCIES. getCurrencies
     * hands out copies, so callers cannot change this set.
     */
    private Set<String> currencies = new HashSet<>();
    /**
     * Selected currency. It stays null until a value is stored, and storeAmountPreferences
     * replaces it only under the conditions it checks.
     */
    private String mCurrency;
    /**
     * Stored as primitive longs but held boxed; both limits default to 0 when their keys are
     * missing.
     */
    private Long mMinAmount;
    private Long mMaxAmount;
    private String mTipType;
    private String mTaxRatesStringArray;
    private float mServiceChargePercent;
    private float mServiceChargeTax;

    private float mMerchantServiceCharge;
    private float mMerchantServiceChargeTax;
    private float mMerchantServiceChargeFixedAmount;

    private boolean serviceChargeHidden;

    //when this string is empty it means we have never updated them
    private static final String DEFAULT_REGEX_UPDATE = "";

    /**
     * Joins currency codes on save and splits them on load, so a code that itself contains a comma
     * would come back as two entries.
     */
    private static final String CURRENCIES_SEPARATOR = ",";

    /**
     * Defaults to 90 seconds when TIMEOUT_IN_SECONDS is missing.
     */
    private int mTimeoutInSeconds;

    private String mUserName;
    private String mMerchantName;
    private String mMerchantPhoneNumber;
    private String mMerchantZipCode;
    private String mMerchantAddressLine1;
    private String mMerchantAddressLine2;
    private String mMerchantCity;

    private String mCustomerSupportNumber;
    private String mMerchantEmail;
    /**
     * Holds -1 when USER_ID has never been stored.
     */
    private int mUserId;
    private String mUserFirstName;
    private String mUserLastName;
    private boolean merchantNetTaxation;

    private String mMerchantId;
    private String mCountryCode;
    private String mCountryLocale;
    private String mSessionToken;
    /**
     * Receipt timing in milliseconds, protected and defaulting to 0. Their setters commit the same
     * lowercase keys the constructor reads.
     */
    protected int wait_for_receipt_ms;
    protected int refresh_receipt_freq_ms;

    /**
     * Persisted under two keys whose first letters differ in case, isRksv_ready and
     * IsRksv_initiated. The constructor, storeMerchantInfo and both setters must keep those exact
     * spellings to read back what they wrote.
     */
    private boolean isRksv_ready;
    private boolean isRksv_initiated;
    /**
     * Package-private, so other classes in the package can read it directly as well as through
     * getEftRegexUpdate.
     */
    String regexLastUpdate = DEFAULT_REGEX_UPDATE;

    private String eftRegex = DEFAULT_EFT_REGEX;
    private String ccNumberRegex = DEFAULT_CC_NUMBER_REGEX;
    private String eftNumberRegex = DEFAULT_EFT_NUMBER_REGEX;
    private String holderNameRegex = DEFAULT_HOLDER_NAME_REGEX;

    private String expirationDate = DEFAULT_EXPIRATION_DATE;
    private Integer baseExpiresIn = DEFAULT_EXPIRES_IN;

    /**
     * Holds -1 when merchant_category_code is missing.
     */
    private int merchantCategoryCode;
    /**
     * Defaults to the text {}, an empty JSON object, when emv_config is missing.
     */
    private String EMVConfigString;

    /**
     * Loads the mirrored settings once. Getters then reflect storage as it was at construction
     * plus this instance's own setter calls; writes made afterwards by another instance are not
     * seen here.
     */
    Preferences(Context context) {

        // Resolves the fallback gratuity type from a string resource. valueOf throws for text that
        // names no constant, and the empty catch plus the null check below turn that case into
        // NONE.
        String defGrat = context.getResources().getString(R.string.acceptsdk_default_gratuity_type);
        AcceptSDK.GratuityType type = null;
        try {
            type = AcceptSDK.GratuityType.valueOf(defGrat);
        } catch(Exception e) {}

        if(type == null) {
            type = AcceptSDK.GratuityType.NONE;
        }

        // MODE_PRIVATE keeps the file to this app, and every key this class uses lives in this one
        // file.
        sharedPreferences = context.getSharedPreferences("MOBILE_TERMINAL_SDK_PREFERENCES", Context.MODE_PRIVATE);
        mCurrency = sharedPreferences.getString("CURRENCY", null);
        // Missing numeric and tip keys get these local defaults: tip type "1", zero amount limits
        // and zero service charges.
        final String DEFAULT_TIP_TYPE = "1";
        mTipType = sharedPreferences.getString("TIP_TYPE", DEFAULT_TIP_TYPE);
        final long DEFAULT_MIN_AMOUNT = 0L;
        mMinAmount = sharedPreferences.getLong("MIN_AMOUNT", DEFAULT_MIN_AMOUNT);
        final long DEFAULT_MAX_AMOUNT = 0L;
        mMaxAmount = sharedPreferences.getLong("MAX_AMOUNT", DEFAULT_MAX_AMOUNT);
        final float DEFAULT_SERVICE_CHARGE_AMOUNT = 0.0f;
        mServiceChargePercent = sharedPreferences.getFloat("SERVICE_CHARGE", DEFAULT_SERVICE_CHARGE_AMOUNT);
        final float DEFAULT_SERVICE_CHARGE_TAX = 0.0f;
        mServiceChargeTax=sharedPreferences.getFloat("SERVICE_CHARGE_TAX",DEFAULT_SERVICE_CHARGE_TAX);

        mMerchantServiceCharge = sharedPreferences.getFloat("MERCHANT_SERVICE_CHARGE", DEFAULT_SERVICE_CHARGE_AMOUNT);
        mMerchantServiceChargeTax = sharedPreferences.getFloat("MERCHANT_SERVICE_CHARGE_TAX", DEFAULT_SERVICE_CHARGE_TAX);
        mMerchantServiceChargeFixedAmount = sharedPreferences.getFloat("MERCHANT_SERVICE_CHARGE_FIXED_AMOUNT", DEFAULT_SERVICE_CHARGE_AMOUNT);


        // String defaults differ by key. Merchant and user-name fields fall back to "", while tax
        // rates, country code, locale, session token and first and last names fall back to null,
        // so callers must handle both.
        mTaxRatesStringArray = sharedPreferences.getString("TAX_RATES_ARRAY", null);
        mMerchantName = sharedPreferences.getString("MERCHANT_NAME", "");
        mUserName = sharedPreferences.getString("USERNAME", "");
        mMerchantPhoneNumber = sharedPreferences.getString("MERCHANT_PHONE_NUMBER", "");
        mCustomerSupportNumber=sharedPreferences.getString("CUSTOMER_SUPPORT_NUMBER","");
        mMerchantEmail = sharedPreferences.getString("MERCHANT_EMAIL", "");
        mUserId = sharedPreferences.getInt("USER_ID", -1);
        mMerchantId = sharedPreferences.getString("MERCHANT_ID", "");
        mMerchantCity=sharedPreferences.getString("MERCHANT_CITY","");
        mMerchantAddressLine1=sharedPreferences.getString("MERCHANT_ADDRESS_LINE1","");
        mMerchantAddressLine2=sharedPreferences.getString("MERCHANT_ADDRESS_LINE2","");
        mMerchantZipCode=sharedPreferences.getString("MERCHANT_ZIP_CODE","");
        mCountryCode=sharedPreferences.getString("COUNTRY_CODE",null);
        mCountryLocale=sharedPreferences.getString("COUNTRY_LOCALE",null);
        mSessionToken=sharedPreferences.getString("SESSION_TOKEN",null);
        mUserFirstName = sharedPreferences.getString("user_first_name", null);
        mUserLastName = sharedPreferences.getString("user_last_name", null);
        merchantNetTaxation = sharedPreferences.getBoolean("merchant_net_taxation", false);
        wait_for_receipt_ms = sharedPreferences.getInt("wait_for_receipt_ms", 0);
        refresh_receipt_freq_ms = sharedPreferences.getInt("refresh_receipt_freq_ms", 0);
        final int DEFAULT_TIMEOUT_IN_SECONDS = 90;
        mTimeoutInSeconds=sharedPreferences.getInt("TIMEOUT_IN_SECONDS",DEFAULT_TIMEOUT_IN_SECONDS);

        // A stored GRATUITY_TYPE name wins over the resource default. type is non-null here
        // because of the fallback above.
        gratuityType =  AcceptSDK.GratuityType.valueOf(sharedPreferences.getString("GRATUITY_TYPE",type.toString()));

        // Each stored pattern replaces its default only when its key exists.
        eftRegex = sharedPreferences.getString("eft_recognition_regex",eftRegex);
        ccNumberRegex = sharedPreferences.getString("cc_card_number_regex", ccNumberRegex);
        eftNumberRegex = sharedPreferences.getString("eft_card_number_regex", eftNumberRegex);
        holderNameRegex = sharedPreferences.getString("cc_cardholder_regex", holderNameRegex);
        regexLastUpdate = sharedPreferences.getString("EFT_REGEX_UPDATE",regexLastUpdate);

        merchantCategoryCode = sharedPreferences.getInt("merchant_category_code", -1);
        EMVConfigString = sharedPreferences.getString("emv_config", "{}");

        baseExpiresIn = sharedPreferences.getInt("base_expires_in", DEFAULT_EXPIRES_IN);
        expirationDate = sharedPreferences.getString("expiration_date", DEFAULT_EXPIRATION_DATE);

        // The empty check is needed because splitting "" yields one empty element, which would put
        // "" in the set. Non-empty text splits normally, so "EUR,USD" becomes {EUR, USD}.
        String currenciesText = sharedPreferences.getString("CURRENCIES", "");
        if (TextUtils.isEmpty(currenciesText)) {
            currencies = new HashSet<>();
        } else {
            currencies = new HashSet<>(Arrays.asList(currenciesText.split(CURRENCIES_SEPARATOR)));
        }

        isRksv_ready = sharedPreferences.getBoolean("isRksv_ready", false);
        isRksv_initiated = sharedPreferences.getBoolean("IsRksv_initiated", false);
    }

    /**
     * Drops the storage handle. Any later call that edits or reads sharedPreferences throws
     * NullPointerException, while plain field getters still return their cached values.
     */
    protected void finish() {
        sharedPreferences = null;
    }

    /**
     * Copies a merchant's profile into storage and fields. The four address parts go through their
     * private setters, each committing on its own; the remaining keys are then written through one
     * editor and committed together at the end. The ID is saved as text, so an id of 42 is stored
     * and mirrored as "42".
     */
    void storeMerchantInfo(Merchant merchant){

        setMerchantAddressLine1(merchant.getAddressLine1());
        setMerchantAddressLine2(merchant.getAddressLine2());
        setMerchantCity(merchant.getCity());
        setMerchantZipCode(merchant.getZipCode());


        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("COUNTRY_CODE",merchant.getCountryCode());
        editor.putString("COUNTRY_LOCALE",merchant.getCountryLocale());
        editor.putString("MERCHANT_NAME",merchant.getName());
        editor.putString("MERCHANT_EMAIL",merchant.getEmail());
        editor.putString("MERCHANT_PHONE_NUMBER",merchant.getPhoneNumber());
        editor.putString("CUSTOMER_SUPPORT_NUMBER",merchant.getSupportNumber());
        editor.putInt("USER_ID",merchant.getUserId());
        editor.putString("user_first_name",merchant.getUserFirstName());
        editor.putString("user_last_name",merchant.getUserLastName());
        editor.putFloat("SERVICE_CHARGE_TAX",merchant.getServiceChargeTax());
        editor.putFloat("MERCHANT_SERVICE_CHARGE",merchant.getMerchantServiceCharge());
        editor.putFloat("MERCHANT_SERVICE_CHARGE_TAX",merchant.getMerchantServiceChargeTax());
        editor.putFloat("MERCHANT_SERVICE_CHARGE_FIXED_AMOUNT",merchant.getMerchantServiceChargeFixedAmount());
        editor.putBoolean("merchant_net_taxation", merchant.getNetTaxation());
        editor.putString("MERCHANT_ID", "" + merchant.getId());
        editor.putBoolean("IsRksv_initiated", merchant.isRksv_initiated());
        editor.putBoolean("isRksv_ready", merchant.isRksv_ready());

        // Sets the fields to the same values written above, keeping the getters in step with
        // storage.
        mCountryCode = merchant.getCountryCode();
        mCountryLocale = merchant.getCountryLocale();
        mMerchantName = merchant.getName();
        mMerchantEmail = merchant.getEmail();
        mMerchantPhoneNumber = merchant.getPhoneNumber();
        mCustomerSupportNumber = merchant.getSupportNumber();
        mUserId = merchant.getUserId();
        mUserFirstName = merchant.getUserFirstName();
        mUserLastName = merchant.getUserLastName();
        mServiceChargeTax = merchant.getServiceChargeTax();
        mMerchantServiceCharge=merchant.getMerchantServiceCharge();
        mMerchantServiceChargeTax=merchant.getMerchantServiceChargeTax();
        mMerchantServiceChargeFixedAmount=merchant.getMerchantServiceChargeFixedAmount();
        merchantNetTaxation = merchant.getNetTaxation();
        mMerchantId = "" + merchant.getId();
        isRksv_initiated = merchant.isRksv_initiated();
        isRksv_ready = merchant.isRksv_ready();

        editor.commit();

    }

    /**
     * Serializes items to a JSON array string under paymente_items. A null list returns early and
     * leaves the stored list as it was, while an empty list stores "[]". Prices are saved as their
     * toString text and tax rates through Float.toString, e.g. 7.0f becomes "7.0", which
     * restorePaymentItems parses back.
     */
    void storePaymentItems(List<PaymentItem> paymentItemsList) {
        if (paymentItemsList == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            if (paymentItemsList.size() > 0) {
                //serialize all parameters
                JSONObject item;
                for (PaymentItem pi : paymentItemsList) {
                    item = new JSONObject();
                    // These key spellings must match the ones read in restorePaymentItems exactly,
                    // or restored items lose those fields.
                    item.put("payment_item_gross_price", pi.getPrice().toString());
                    item.put("paymente_item_quantity", pi.getQuantity());
                    item.put("payment_item_note", pi.getNote());
                    item.put("paymente_item_tax_rate", Float.toString(pi.getTaxRate()));
                    item.put("paymente_item_id", pi.getItemId());
                    jsonArray.put(item);
                }
            }
        } catch (JSONException e) {
        }
        // Reached even after a JSONException, so the array holds the items serialized before the
        // failure and is still committed.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("paymente_items", jsonArray.toString());
        editor.commit();
    }

    /**
     * Rebuilds the list saved by storePaymentItems, always returning a new list and never null.
     * Missing or empty stored text gives an empty list. Text that is not a JSON array throws at
     * parse time and also gives an empty list, and array entries that are not objects are skipped.
     */
    List<PaymentItem> restorePaymentItems() {
        String jsonString = sharedPreferences.getString("paymente_items", "");
        ArrayList<PaymentItem> payItems = new ArrayList<>();
        try {
            if (jsonString.length() > 0) {
                JSONArray items = new JSONArray(jsonString);
                JSONObject item;
                for (int i = 0; i < items.length(); i++) {
                    item = items.optJSONObject(i);
                    if (item != null) {
                        //parse them
                        int quantity = item.optInt("paymente_item_quantity");
                        // Missing fields fall back as follows: quantity and item id to 0 through
                        // optInt and optLong, the note to an empty string, and the price to "0",
                        // which is BigDecimal zero.
                        BigDecimal grossPrice = new BigDecimal(item.optString("payment_item_gross_price", "0"));
                        String itemNote = item.optString("payment_item_note");
                        String taxRate = item.optString("paymente_item_tax_rate");
                        long itemId = item.optLong("paymente_item_id");
                        payItems.add(new PaymentItem(quantity, itemNote, grossPrice, Float.parseFloat(taxRate), itemId));
                    }
                }
            }
        } catch (JSONException e) {
        }
        return payItems;
    }

    /**
     * Writes the same USERNAME key and field as setUserName.
     */
    void storeUserName(String userName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("USERNAME", userName);
        mUserName = userName;
        editor.commit();
    }


    /**
     * Saves the amount limits, service charge, tax rates and allowed currencies in one commit. The
     * selected currency is replaced by currencyCode only when none is stored, the set is null, or
     * the set lacks the stored code. For example, stored EUR with {EUR, USD} keeps EUR, while
     * stored EUR with {USD} switches to currencyCode.
     */
    void storeAmountPreferences(String currencyCode, long minAmount,
                                long maxAmount, float serviceCharge,
                                String taxRatesArrayString, Set<String> currencies) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        //if no currency or currency not here
        if ((sharedPreferences.getString("CURRENCY", null) == null ||
                currencies == null ||
                !currencies.contains(sharedPreferences.getString("CURRENCY", null)))) {
            //set it
            editor.putString("CURRENCY", currencyCode);
            // mCurrency changes only in this branch, staying in step with the CURRENCY key.
            mCurrency = currencyCode;
        }
        editor.putLong("MIN_AMOUNT", minAmount);
        editor.putLong("MAX_AMOUNT", maxAmount);
        editor.putFloat("SERVICE_CHARGE", serviceCharge);
        editor.putString("TAX_RATES_ARRAY", taxRatesArrayString);
        // A null set stores "", so the constructor reloads an empty set. Otherwise the codes are
        // joined in the set's iteration order, e.g. "EUR,USD".
        String currenciesString = currencies == null ? "" : TextUtils.join(CURRENCIES_SEPARATOR, currencies);
        editor.putString("CURRENCIES", currenciesString);

        mMinAmount = minAmount;
        mMaxAmount = maxAmount;
        mServiceChargePercent = serviceCharge;
        mTaxRatesStringArray = taxRatesArrayString;
        // Copies the argument, so later changes by the caller do not reach this set.
        this.currencies = currencies == null ? new HashSet<String>() : new HashSet<>(currencies);
        editor.commit();
    }

    /**
     * Returns a copy, so changes to it never reach the stored set.
     */
    Set<String> getCurrencies() {
        return new HashSet<>(currencies);
    }

    String getEMVConfigString() {
        return EMVConfigString;
    }

    /**
     * Stores the text as given under emv_config, without checking that it is JSON.
     */
    protected void setEMVConfig(String emvConfigString) {
        EMVConfigString = emvConfigString;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("emv_config",emvConfigString);
        editor.commit();
    }

    AcceptSDK.GratuityType getGratuityType(){

        return gratuityType;
    }
    /**
     * Saves the constant's name, which the constructor turns back into the enum with valueOf.
     */
    void setGratuityType(AcceptSDK.GratuityType gt) {
        gratuityType=gt;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("GRATUITY_TYPE", gt.name());
        editor.commit();

    }

    /**
     * A null argument removes both firmware keys; otherwise both strings are written in one
     * commit.
     */
    void setFirmwareNumberAndUrlOnBackend(FirmwareNumberAndUrl firmwareNumberAndUrl){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (firmwareNumberAndUrl == null) {
            editor.remove(FIRMWARE_NUMBER);
            editor.remove(FIRMWARE_URL);
        } else {
            editor.putString(FIRMWARE_NUMBER, firmwareNumberAndUrl.getFwNumber());
            editor.putString(FIRMWARE_URL, firmwareNumberAndUrl.getFwUrl());
        }

        editor.commit();
    }

    /**
     * Rebuilds the pair from storage on each call. It returns null unless both number and URL are
     * non-empty, so a saved pair with an empty URL reads back as null.
     */
    FirmwareNumberAndUrl getFirmwareNumberAndUrlOnBackend(){
        String number = sharedPreferences.getString(FIRMWARE_NUMBER, null);
        String url = sharedPreferences.getString(FIRMWARE_URL, null);
        return TextUtils.isEmpty(number) || TextUtils.isEmpty(url) ?
                null : new FirmwareNumberAndUrl(number, url);
    }

    String getMerchantName() {
        return mMerchantName;
    }

    /**
     * Like the other single-value setters, this updates the field first and then commits one key
     * synchronously, so each call is a separate disk write.
     */
    protected void setMerchantName(String merchantName) {
        mMerchantName = merchantName;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_NAME", merchantName);
        editor.commit();
    }

    String getMerchantPhoneNumber() {
        return mMerchantPhoneNumber;
    }

    protected void setMerchantPhoneNumber(String merchantPhoneNumber) {
        mMerchantPhoneNumber = merchantPhoneNumber;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_PHONE_NUMBER", merchantPhoneNumber);
        editor.commit();
    }

    String getMerchantZipCode() {
        return mMerchantZipCode;
    }

    /**
     * Private and called only from storeMerchantInfo, as are the other three address setters.
     */
    private void setMerchantZipCode(String merchantZipCode) {
        mMerchantZipCode = merchantZipCode;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_ZIP_CODE", mMerchantZipCode);
        editor.commit();
    }

    String getMerchantAddressLine1() {
        return mMerchantAddressLine1;
    }

    private void setMerchantAddressLine1(String merchantAddressLine1) {
        mMerchantAddressLine1 = merchantAddressLine1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_ADDRESS_LINE1", mMerchantAddressLine1);
        editor.commit();
    }

    String getMerchantAddressLine2() {
        return mMerchantAddressLine2;
    }

    private void setMerchantAddressLine2(String merchantAddressLine2) {
        mMerchantAddressLine2 = merchantAddressLine2;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_ADDRESS_LINE2", mMerchantAddressLine2);
        editor.commit();
    }

    String getMerchantCity() {
        return mMerchantCity;
    }

    private void setMerchantCity(String merchantCity) {
        mMerchantCity = merchantCity;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_CITY", mMerchantCity);
        editor.commit();
    }

    String getCustomerSupportNumber() {
        return mCustomerSupportNumber;
    }

    protected void setCustomerSupportNumber(String customerSupportNumber) {
        mCustomerSupportNumber = customerSupportNumber;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CUSTOMER_SUPPORT_NUMBER", mCustomerSupportNumber);
        editor.commit();
    }

    String getUserName() {
        return mUserName;
    }

    /**
     * Same key and field as storeUserName.
     */
    protected void setUserName(String userName) {
        mUserName = userName;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("USERNAME", userName);
        editor.commit();
    }

    String getMerchantEmail() {
        return mMerchantEmail;
    }

    protected void setMerchantEmail(String merchantEmail) {
        mMerchantEmail = merchantEmail;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_EMAIL", merchantEmail);
        editor.commit();
    }

    int getUserId() {
        return mUserId;
    }

    protected void setUserId(int userId) {
        mUserId = userId;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("USER_ID", mUserId);
        editor.commit();
    }

    String getUserFirstName() {
        return mUserFirstName;
    }

    protected void setUserFirstName(String userFirstName) {
        mUserFirstName = userFirstName;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_first_name", mUserFirstName);
        editor.commit();
    }

    String getUserLastName() {
        return mUserLastName;
    }

    /**
     * Stored under "user_last_name", the same key storeMerchantInfo writes.
     */
    protected void setUserLastName(String userLastName) {
        mUserLastName = userLastName;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_last_name", mUserLastName);
        editor.commit();
    }

    boolean getMerchantNetTaxation() {
        return merchantNetTaxation;
    }

    protected void setMerchantNetTaxation(boolean merchantNetTaxation) {
        this.merchantNetTaxation = merchantNetTaxation;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("merchant_net_taxation", merchantNetTaxation);
        editor.commit();
    }

    String getMerchantId() {
        return mMerchantId;
    }

    /**
     * Takes the text form directly, unlike storeMerchantInfo, which builds it from a number.
     */
    protected void setMerchantId(String merchantId) {
        mMerchantId = merchantId;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MERCHANT_ID", mMerchantId);
        editor.commit();
    }

    String getCountryCode() {
        return mCountryCode;
    }

    protected void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("COUNTRY_CODE", countryCode);
        editor.commit();
    }

    /**
     * Public, unlike most setters here. The key starts with a lowercase i.
     */
    public void setRksv_ready(boolean rksv_ready) {
        isRksv_ready = rksv_ready;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isRksv_ready", isRksv_ready);
        editor.commit();
    }

    boolean isRksv_ready() {
        return isRksv_ready;
    }

    boolean isRksv_initiated() {
        return isRksv_initiated;
    }

    /**
     * The key starts with an uppercase I, matching the constructor and storeMerchantInfo.
     */
    public void setIsRksv_initiated(boolean isRksv_initiated) {
        this.isRksv_initiated = isRksv_initiated;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsRksv_initiated", isRksv_initiated);
        editor.commit();
    }

    String getCountryLocale() {
        return mCountryLocale;
    }

    protected void setCountryLocale(String countryLocale) {
        mCountryLocale = countryLocale;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("COUNTRY_LOCALE", countryLocale);
        editor.commit();
    }

    /**
     * Returns "1" when TIP_TYPE was never stored.
     */
    protected String getTipType() {
        return mTipType;
    }

    protected void setTipType(String tipType) {
        mTipType = tipType;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("TIP_TYPE", tipType);
        editor.commit();
    }

    String getTaxRatesStringArray() {
        return mTaxRatesStringArray;
    }

    /**
     * Shares TAX_RATES_ARRAY with storeAmountPreferences, so whichever runs last decides the
     * stored value.
     */
    protected void setTaxRatesStringArray(String taxRatesStringArray) {
        mTaxRatesStringArray = taxRatesStringArray;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("TAX_RATES_ARRAY", taxRatesStringArray);
        editor.commit();
    }

    float getServiceChargePercent() {
        return mServiceChargePercent;
    }

    /**
     * Sets the percentage that getServiceChargePercent returns, under the same "SERVICE_CHARGE"
     * key that storeAmountPreferences writes.
     */
    void setServiceChargePercent(float serviceChargePercent){

        mServiceChargePercent=serviceChargePercent;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("SERVICE_CHARGE",serviceChargePercent);
        editor.commit();
    }

    float getServiceChargeTaxPercent(){
        return mServiceChargeTax;
    }

    /**
     * Shares the SERVICE_CHARGE_TAX key with storeMerchantInfo, so a later merchant store
     * overwrites this value.
     */
    void setServiceChargeTax(float serviceChargePercentTax){

        mServiceChargeTax=serviceChargePercentTax;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("SERVICE_CHARGE_TAX",serviceChargePercentTax);
        editor.commit();
    }
    float getMerchantServiceCharge(){
        return mMerchantServiceCharge;
    }
    /**
     * Shares MERCHANT_SERVICE_CHARGE with storeMerchantInfo, which writes it together with the tax
     * and fixed-amount keys below.
     */
    void setMerchantServiceCharge(float serviceCharge){
        mMerchantServiceCharge=serviceCharge;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("MERCHANT_SERVICE_CHARGE",serviceCharge);
        editor.commit();
    }
    float getMerchantServiceChargeTax(){
        return mMerchantServiceChargeTax;
    }

    void setMerchantServiceChargeTax(float serviceChargeTax){
        mMerchantServiceChargeTax=serviceChargeTax;
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putFloat("MERCHANT_SERVICE_CHARGE_TAX",serviceChargeTax);
        editor.commit();
    }
    float getMerchantServiceChargeFixedAmount(){
        return mMerchantServiceChargeFixedAmount;
    }
    void setMerchantServiceChargeFixedAmount(float serviceChargeFixedAmount){
        mMerchantServiceChargeFixedAmount=serviceChargeFixedAmount;
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putFloat("MERCHANT_SERVICE_CHARGE_FIXED_AMOUNT",serviceChargeFixedAmount);
        editor.commit();
    }

    boolean getServiceChargeHidden() {
        return serviceChargeHidden;
    }

    protected void setServiceChargeHidden(boolean serviceChargeHidden) {
        this.serviceChargeHidden = serviceChargeHidden;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("service_charge_hidden", serviceChargeHidden);
        editor.commit();
    }

    protected String getCurrency() {
        return mCurrency;
    }

    /**
     * Sets the currency unconditionally, unlike storeAmountPreferences, which keeps a stored code
     * that is still in the allowed set.
     */
    protected void setCurrency(String currency) {
        mCurrency = currency;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CURRENCY", currency);
        editor.commit();
    }

    Long getMinAmount() {
        return mMinAmount;
    }

    /**
     * Unboxes the Long for putLong, so the argument must not be null.
     */
    protected void setMinAmount(Long minAmount) {
        mMinAmount = minAmount;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("MIN_AMOUNT", minAmount);
        editor.commit();
    }

    Long getMaxAmount() {
        return mMaxAmount;
    }

    /**
     * Unboxes the Long for putLong, so the argument must not be null.
     */
    protected void setMaxAmount(Long maxAmount) {
        mMaxAmount = maxAmount;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("MAX_AMOUNT", maxAmount);
        editor.commit();
    }

    /**
     * Returns null when SESSION_TOKEN was never stored.
     */
    String getSessionToken() {
        return mSessionToken;
    }

    void setSessionToken(String sessionToken) {
        this.mSessionToken = sessionToken;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SESSION_TOKEN", sessionToken);
        editor.commit();
    }

    protected int getMerchantWait_for_receipt_ms() {
        return wait_for_receipt_ms;
    }

    protected void setMerchantWait_for_receipt_ms(int wait_for_receipt_ms) {
        this.wait_for_receipt_ms = wait_for_receipt_ms;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("wait_for_receipt_ms", wait_for_receipt_ms);
        editor.commit();
    }

    protected int getMerchantRefreshReceiptFreqMs() {
        return refresh_receipt_freq_ms;
    }

    protected void setMerchantRefreshReceiptFreqMs(int refresh_receipt_freq_ms) {
        this.refresh_receipt_freq_ms = refresh_receipt_freq_ms;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("refresh_receipt_freq_ms", refresh_receipt_freq_ms);
        editor.commit();
    }
    int getTimeoutInSeconds(){
        return mTimeoutInSeconds;
    }
    /**
     * Writes the same TIMEOUT_IN_SECONDS key that the constructor reads with a 90-second default.
     */
    void setTimeoutSeconds(int timeoutInSeconds){
        mTimeoutInSeconds=timeoutInSeconds;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("TIMEOUT_IN_SECONDS", mTimeoutInSeconds);
        editor.commit();
    }

    int getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    void setMerchantCategoryCode(int merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("merchant_category_code", merchantCategoryCode);
        editor.commit();
    }

    protected String getEftRegexUpdate(){
        return regexLastUpdate;
    }

    /**
     * Records the update marker for the card patterns. It is stored apart from the four pattern
     * setters, so callers must update it separately.
     */
    void setEftRegexUpdate(String eftRegexLastUpdate){
        regexLastUpdate=eftRegexLastUpdate;
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString("EFT_REGEX_UPDATE",eftRegexLastUpdate);
        editor.commit();
    }
    String getEftRegex() {
        return eftRegex;
    }

    /**
     * Each pattern setter commits its own key, and the constructor reads these same keys, e.g.
     * eft_recognition_regex, when the next instance is created.
     */
    void setEftRegex(String eftRegex) {
        this.eftRegex = eftRegex;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("eft_recognition_regex", eftRegex);
        editor.commit();
    }

    String getCcNumberRegex() {
        return ccNumberRegex;
    }

    void setCcNumberRegex(String ccNumberRegex) {
        this.ccNumberRegex = ccNumberRegex;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cc_card_number_regex", ccNumberRegex);
        editor.commit();
    }

    protected String getEftNumberRegex() {
        return eftNumberRegex;
    }

    void setEftNumberRegex(String eftNumberRegex) {
        this.eftNumberRegex = eftNumberRegex;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("eft_card_number_regex",eftNumberRegex);
        editor.commit();
    }

    protected String getHolderNameRegex() {
        return holderNameRegex;
    }

    void setHolderNameRegex(String holderNameRegex) {
        this.holderNameRegex = holderNameRegex;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cc_cardholder_regex",holderNameRegex);
        editor.commit();
    }

    String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Stores the expiry text as given; the empty default means none has been set.
     */
    void setSessionExpirationAt(String expirationDate) {
        this.expirationDate = expirationDate;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("expiration_date", expirationDate);
        editor.commit();
    }
    Integer getBaseExpiresIn() {
        return baseExpiresIn;
    }

    /**
     * Unboxes expiresIn for putInt, so it must not be null. A value of -1 is what the constructor
     * reads when nothing was stored.
     */
    void setSessionExpirationBase(Integer expiresIn) {
        this.baseExpiresIn = expiresIn;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("base_expires_in", baseExpiresIn);
        editor.commit();
    }
    /**
     * The serial is kept only in storage, with no field; the getter below reads it back on each
     * call and returns "" when it is absent.
     */
    void setLastUsedTerminalSerialNumber(String serial) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_used_serial_number", serial);
        editor.commit();
    }

    String getLastUsedTerminalSerialNumber() {
        return sharedPreferences.getString("last_used_serial_number", "");
    }
}
