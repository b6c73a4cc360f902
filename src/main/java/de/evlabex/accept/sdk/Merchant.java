/*
 * Holds a merchant's profile, amount limits, service-charge and tax settings, country data and
 * receipt timing, built either from a JSON response or from an Android Parcel. The JSON
 * constructor reads the top-level response, its "merchant" and "white_label_app" objects and the
 * merchant's nested "country" object, and flattens tax-rate arrays into space-separated strings.
 * writeToParcel and the Parcel constructor are a matched pair: they must write and read every
 * field in the same order, with currencies carried as one semicolon-joined string and booleans as
 * single bytes. Equality rests on the merchant id alone.
 */
package de.evlabex.accept.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Merchant implements Parcelable {

    /**
     * Android calls this creator to rebuild a Merchant from a Parcel through the Parcel
     * constructor, and to allocate typed arrays of the given size.
     */
    public static final Parcelable.Creator<Merchant> CREATOR = new Parcelable.Creator<Merchant>() {
        @Override
        public Merchant createFromParcel(Parcel source) {
            return new Merchant(source);
        }

        @Override
        public Merchant[] newArray(int size) {
            return new Merchant[size];
        }
    };
    public static final String LOGOUT_INTENT = "logout_intent";
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String EXTERNAL_ID = "external_id";
    private static final String CURRENCY = "currency";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String ID = "id";
    private static final String CUSTOMER_SUPPORT_NUMBER = "customer_support_phone_number";
    private static final String CURRENCIES = "currencies";
    private static final String AMOUNT_LOWER_LIMIT = "amount_lower_limit";
    private static final String AMOUNT_UPPER_LIMIT = "amount_upper_limit";
    private static final String TAX_RATES = "tax_rates";
    private static final String MERCHANT = "merchant";
    private static final String COUNTRY = "country";
    private static final String COUNTRY_CODE = "country_code";
    private static final String LOCALE = "locale";
    private static final String MERCHANT_CATEGORY_CODE = "merchant_category_code";
    private static final String ADDRESS_LINE_1 = "address_1";
    private static final String ADDRESS_LINE_2 = "address_2";
    private static final String ZIP_CODE = "zip_code";
    private static final String CITY = "city";
    private static final String COUNTRY_NAME = "name";
    private static final String COUNTRY_ISO = "iso";
    private static final String COUNTRY_ISO3 = "iso3";
    private static final String COUNTRY_PRINTABLE_NAME = "printable_name";
    private static final String COUNTRY_TAX_RATES = "tax_rates";
    private static final String USER_FIRST_NAME = "first_name";
    private static final String USER_LAST_NAME = "last_name";
    private static final String NET_TAXATION = "net_taxation";
    /**
     * Joins the currency set into one string for the Parcel and splits it back on reading, so a
     * currency code containing ";" would not survive the round trip.
     */
    private static final String CURRENCIES_SEPARATOR = ";";
    private static final String RKSV_READY = "rksv_ready";
    private static final String RKSV_INITIATED = "rksv_initiated";

    private static final String SERVICE_CHARGE = "service_charge";
    private static final String SERVICE_CHARGE_FIXED_AMOUNT = "service_charge_fixed_amount";

    private static final String WAIT_FOR_RECEIPT_MS = "wait_for_receipt_ms";
    private static final String REFRESH_RECEIPT_FREQ_MS = "refresh_receipt_freq_ms";

    private static final String SERVICE_CHARGE_TAX = "service_charge_tax";
    private static final String SERVICE_CHARGE_AMOUNT = "service_charge_amount";
    private static final String WHITE_LABEL_APP = "white_label_app";

    private final String name;
    private final String email;
    private final String externalId;
    private final String currency;
    private final String phoneNumber;
    private final int id;
    private final int userId;
    private final long amountLowerLimit;
    private final long amountUpperLimit;
    private final float serviceChargeAmount;
    private final float serviceChargeTax;
    private final float merchantServiceCharge;
    private final float merchantServiceChargeFixedAmount;
    private final float merchantServiceChargeTax;
    /**
     * Tax rates from the white_label_app array, each followed by one space, so ["10","20"] is
     * stored as "10 20 " and an absent array as "".
     */
    private final String taxRatesArrayString;
    private final String countryCode;
    private final String countryLocale;
    private final int merchantCategoryCode;
    private final String customerSupportNumber;
    private final String addressLine1;
    private final String addressLine2;
    private final String zipCode;
    private final String city;
    /**
     * Filled by either constructor and only ever copied out by getCurrencies, so callers cannot
     * change it.
     */
    private final Set<String> currencies = new HashSet<>();
    private final String countryIso;
    private final String countryIso3;
    private final String countryName;
    private final String countryPrintableName;
    private final String countryTaxRatesArrayString;
    private final String userFirstName;
    private final String userLastName;
    private final boolean netTaxation;

    /**
     * These four are not final because the JSON constructor assigns them in a try block and again
     * in its catch, which Java's definite-assignment rules forbid for final fields.
     */
    private boolean rksv_ready;
    private boolean rksv_initiated;
    private int wait_for_receipt_ms;
    private int refresh_receipt_freq_ms;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read and corrupts the object.
     */
    public Merchant(Parcel in) {

        String name = in.readString();
        String email = in.readString();
        String externalId = in.readString();
        String phoneNumber = in.readString();
        int id = in.readInt();

        String currency = in.readString();

        long amountLowerLimit = in.readLong();
        long amountUpperLimit = in.readLong();
        float serviceChargeAmount = in.readFloat();
        float serviceChargeTax = in.readFloat();
        float merchantServiceCharge = in.readFloat();
        float merchantServiceChargeFixedAmount = in.readFloat();
        float merchantServiceChargeTax = in.readFloat();
        String taxRates = in.readString();

        String countryCode = in.readString();
        String countryLocale = in.readString();
        int merchantCategoryCode = in.readInt();

        String customerSupportNumber = in.readString();

        String addressLine1 = in.readString();
        String addressLine2 = in.readString();
        String zipCode = in.readString();
        String city = in.readString();

        String countryIso = in.readString();
        String countryIso3 = in.readString();
        String countryName = in.readString();
        String countryPrintableName = in.readString();
        String countryTaxRates = in.readString();
        String userFirstName = in.readString();
        String userLastName = in.readString();
        // Booleans travel as one byte each; only the value 1 reads back as true.
        boolean netTaxation = in.readByte() == 1;
        // Currencies arrive as one semicolon-joined string, for example "EUR;USD".
        String currencies = in.readString();
        int userId = in.readInt();
        boolean rksv_ready = in.readByte() == 1;
        boolean rksv_initiated = in.readByte() == 1;

        int wait_for_receipt_ms = in.readInt();
        int refresh_receipt_freq_ms = in.readInt();

        this.name = name;
        this.email = email;
        this.externalId = externalId;
        this.userId = userId;
        this.currency = currency;
        this.phoneNumber = phoneNumber;
        this.id = id;
        this.amountLowerLimit = amountLowerLimit;
        this.amountUpperLimit = amountUpperLimit;
        this.serviceChargeAmount = serviceChargeAmount;
        this.serviceChargeTax = serviceChargeTax;
        this.merchantServiceCharge = merchantServiceCharge;
        this.merchantServiceChargeFixedAmount = merchantServiceChargeFixedAmount;
        this.merchantServiceChargeTax = merchantServiceChargeTax;
        this.taxRatesArrayString = taxRates;
        this.countryCode = countryCode;
        this.countryLocale = countryLocale;
        this.merchantCategoryCode = merchantCategoryCode;
        this.customerSupportNumber = customerSupportNumber;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.zipCode = zipCode;
        this.city = city;
        this.currencies.clear();
        // Splitting "EUR;USD" gives {"EUR", "USD"}; an empty string splits into one empty element,
        // so the set then holds "".
        this.currencies.addAll(Arrays.asList(currencies.split(CURRENCIES_SEPARATOR)));

        this.countryIso = countryIso;
        this.countryIso3 = countryIso3;
        this.countryName = countryName;
        this.countryPrintableName = countryPrintableName;
        this.countryTaxRatesArrayString = countryTaxRates;
        this.userFirstName = userFirstName;
        this.userLastName = userLastName;
        this.netTaxation = netTaxation;

        this.rksv_ready = rksv_ready;
        this.rksv_initiated = rksv_initiated;
        this.refresh_receipt_freq_ms = refresh_receipt_freq_ms;
        this.wait_for_receipt_ms = wait_for_receipt_ms;
    }

    /**
     * Builds the merchant from a login-style response; throws JSONException when "merchant",
     * "white_label_app", the merchant's "country", "first_name", "last_name" or "net_taxation" is
     * missing, while most other fields fall back to empty strings or zero.
     */
    public Merchant(JSONObject response) throws JSONException {
        // getJSONObject throws rather than returning null when a key is absent, so all three
        // objects must be present before any field is set.
        JSONObject merchantObject = response.getJSONObject(MERCHANT);
        JSONObject whiteLabelApp = response.getJSONObject(WHITE_LABEL_APP);
        JSONObject merchantCountry = merchantObject.getJSONObject(COUNTRY);

        if (merchantObject != null) {
            // The same "id" key is read twice: on the top-level response it gives the user id, and
            // on the merchant object it gives the merchant id. Email and external id also come
            // from the top-level response.
            this.userId = response.optInt(ID);
            this.email = response.optString(EMAIL);

            this.name = merchantObject.optString(NAME);
            this.externalId = response.optString(EXTERNAL_ID);

            this.currency = merchantObject.optString(CURRENCY);
            this.phoneNumber = merchantObject.optString(PHONE_NUMBER);
            this.id = merchantObject.optInt(ID);

            // optLong yields 0 when a limit is missing or not numeric.
            this.amountLowerLimit = whiteLabelApp.optLong(AMOUNT_LOWER_LIMIT);
            this.amountUpperLimit = whiteLabelApp.optLong(AMOUNT_UPPER_LIMIT);

            // Both white-label service-charge values must be numeric text; optString returns ""
            // for a missing key and Float.parseFloat then throws NumberFormatException, which this
            // constructor does not catch.
            this.serviceChargeAmount = Float.parseFloat(whiteLabelApp.optString(SERVICE_CHARGE_AMOUNT));
            this.serviceChargeTax = Float.parseFloat(whiteLabelApp.optString(SERVICE_CHARGE_TAX));

            // isNull is true both for an absent key and for JSON null, so either case gives 0;
            // otherwise the text is parsed, for example "2.5" becomes 2.5f. The tax and
            // fixed-amount values below follow the same rule.
            String serviceCharge = merchantObject.isNull(SERVICE_CHARGE) ? null : merchantObject.optString(SERVICE_CHARGE);
            this.merchantServiceCharge = serviceCharge == null ? 0 : Float.parseFloat(serviceCharge);

            String serviceChargeTax = merchantObject.isNull(SERVICE_CHARGE_TAX) ? null : merchantObject.optString(SERVICE_CHARGE_TAX);
            this.merchantServiceChargeTax = serviceChargeTax == null ? 0 : Float.parseFloat(serviceChargeTax);

            String serviceChargeFixedAmount = merchantObject.isNull(SERVICE_CHARGE_FIXED_AMOUNT) ? null : merchantObject.optString(SERVICE_CHARGE_FIXED_AMOUNT);
            this.merchantServiceChargeFixedAmount = serviceChargeFixedAmount == null ? 0 : Float.parseFloat(serviceChargeFixedAmount);

            this.countryCode = merchantObject.optString(COUNTRY_CODE);
            this.countryLocale = merchantObject.optString(LOCALE);
            this.merchantCategoryCode = merchantObject.optInt(MERCHANT_CATEGORY_CODE);
            this.customerSupportNumber = merchantObject.optString(CUSTOMER_SUPPORT_NUMBER);
            this.city = merchantObject.optString(CITY);
            this.zipCode = merchantObject.optString(ZIP_CODE);
            this.addressLine1 = merchantObject.optString(ADDRESS_LINE_1);
            this.addressLine2 = merchantObject.optString(ADDRESS_LINE_2);

            // Each rate is appended with a trailing space, so ["7","19"] becomes "7 19 "; a
            // missing array leaves the string empty.
            JSONArray rates = whiteLabelApp.optJSONArray(TAX_RATES);
            StringBuilder ratesBuilder = new StringBuilder();

            if (rates != null) {
                for (int i = 0; i < rates.length(); i++) {
                    ratesBuilder.append(rates.optString(i));
                    ratesBuilder.append(" ");
                }
            }
            this.taxRatesArrayString = ratesBuilder.toString();

            // Supported currencies
            this.currencies.clear();
            // Empty or null entries are skipped, and the set drops duplicates, so ["EUR", "",
            // "EUR"] yields {"EUR"}.
            JSONArray merchantCurrencies = merchantObject.optJSONArray(CURRENCIES);
            if (merchantCurrencies != null) {
                for (int i = 0; i < merchantCurrencies.length(); i++) {
                    String currency = merchantCurrencies.optString(i);
                    if (!TextUtils.isEmpty(currency)) {
                        this.currencies.add(currency);
                    }
                }
            }

            //Merchant country data
            this.countryIso = merchantCountry.optString(COUNTRY_ISO);
            this.countryIso3 = merchantCountry.optString(COUNTRY_ISO3);
            this.countryName = merchantCountry.optString(COUNTRY_NAME);
            this.countryPrintableName = merchantCountry.optString(COUNTRY_PRINTABLE_NAME);

            // Country tax rates use the same space-terminated format as the white-label rates
            // above.
            JSONArray taxRates = merchantCountry.optJSONArray(COUNTRY_TAX_RATES);
            StringBuilder taxRatesString = new StringBuilder();
            if (taxRates != null) {
                for (int i = 0; i < taxRates.length(); i++) {
                    taxRatesString.append(taxRates.optString(i));
                    taxRatesString.append(" ");
                }
            }
            this.countryTaxRatesArrayString = taxRatesString.toString();

            // Unlike the opt* reads above, these get* calls are required: a missing or wrongly
            // typed value throws JSONException out of the constructor.
            this.userFirstName = response.getString(USER_FIRST_NAME);
            this.userLastName = response.getString(USER_LAST_NAME);
            this.netTaxation = merchantObject.getBoolean(NET_TAXATION);

            // The two rksv flags are optional: a missing or non-boolean value falls back to false.
            try {
                this.rksv_initiated = merchantObject.getBoolean(RKSV_INITIATED);
            } catch (JSONException e) {
                this.rksv_initiated = false;
            }

            try {
                this.rksv_ready = merchantObject.getBoolean(RKSV_READY);
            } catch (JSONException e) {
                this.rksv_ready = false;
            }

            // A missing or non-integer value falls back to 5000 ms for the wait and 3000 ms for
            // the refresh interval; the Parcel path keeps whatever values were written.
            try {
                this.wait_for_receipt_ms = merchantObject.getInt(WAIT_FOR_RECEIPT_MS);
            } catch (JSONException e) {
                this.wait_for_receipt_ms = 5000;
            }

            try {
                this.refresh_receipt_freq_ms = merchantObject.getInt(REFRESH_RECEIPT_FREQ_MS);
            } catch (JSONException e) {
                this.refresh_receipt_freq_ms = 3000;
            }

        } else {
            // Placeholder values: ids and category code become -1, amounts and charges 0, currency
            // null, strings empty, flags false, and timing 5000 ms and 3000 ms as in the JSON
            // path.
            this.currencies.clear();
            this.name = "";
            this.email = "";
            this.externalId = "";
            this.currency = null;
            this.phoneNumber = "";
            this.id = -1;
            this.userId = -1;
            this.amountLowerLimit = 0l;
            this.amountUpperLimit = 0l;
            this.serviceChargeAmount = 0f;
            this.serviceChargeTax = 0f;
            this.merchantServiceChargeTax = 0f;
            this.merchantServiceCharge = 0f;
            this.merchantServiceChargeFixedAmount = 0f;
            this.taxRatesArrayString = "";
            this.countryCode = "";
            this.countryLocale = "";
            this.merchantCategoryCode = -1;
            this.customerSupportNumber = "";
            this.city = "";
            this.zipCode = "";
            this.addressLine1 = "";
            this.addressLine2 = "";
            this.countryIso = "";
            this.countryIso3 = "";
            this.countryName = "";
            this.countryPrintableName = "";
            this.countryTaxRatesArrayString = "";
            this.userFirstName = "";
            this.userLastName = "";
            this.netTaxation = false;
            this.rksv_ready = false;
            this.rksv_initiated = false;
            this.wait_for_receipt_ms = 5000;
            this.refresh_receipt_freq_ms = 3000;
        }
    }

    public String getCountryLocale() {
        return countryLocale;
    }

    public String getTaxRatesArrayString() {
        return taxRatesArrayString;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSupportNumber() {
        return customerSupportNumber;
    }

    public int getId() {
        return id;
    }

    public long getAmountLowerLimit() {
        return amountLowerLimit;
    }

    public long getAmountUpperLimit() {
        return amountUpperLimit;
    }

    public float getServiceChargeAmount() {
        return serviceChargeAmount;
    }

    public float getServiceChargeTax() {
        return serviceChargeTax;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returns a fresh copy on every call, so edits by the caller never reach this merchant's set.
     */
    public Set<String> getCurrencies() {
        return new HashSet<>(currencies);
    }

    public String getCountryIso() {
        return countryIso;
    }

    public String getCountryIso3() {
        return countryIso3;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryPrintableName() {
        return countryPrintableName;
    }

    public String getCountryTaxRatesArrayString() {
        return countryTaxRatesArrayString;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public boolean getNetTaxation() {
        return netTaxation;
    }

    public boolean isRksv_ready() {
        return rksv_ready;
    }

    public boolean isRksv_initiated() {
        return rksv_initiated;
    }

    public int getUserId() {
        return userId;
    }

    public float getMerchantServiceChargeTax() {
        return merchantServiceChargeTax;
    }

    public float getMerchantServiceChargeFixedAmount() {
        return merchantServiceChargeFixedAmount;
    }

    public float getMerchantServiceCharge() {
        return merchantServiceCharge;
    }

    public int getWait_for_receipt_ms() {
        return wait_for_receipt_ms;
    }

    public int getRefresh_receipt_freq_ms() {
        return refresh_receipt_freq_ms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here defines the Parcel layout that the Parcel constructor reads back field
        // by field; keep the two lists in step.
        dest.writeString(getName());
        dest.writeString(getEmail());
        dest.writeString(getExternalId());
        dest.writeString(getPhoneNumber());
        dest.writeInt(getId());
        dest.writeString(getCurrency());
        dest.writeLong(getAmountLowerLimit());
        dest.writeLong(getAmountUpperLimit());
        dest.writeFloat(getServiceChargeAmount());
        dest.writeFloat(getServiceChargeTax());
        dest.writeFloat(getMerchantServiceCharge());
        dest.writeFloat(getMerchantServiceChargeFixedAmount());
        dest.writeFloat(getMerchantServiceChargeTax());
        dest.writeString(getTaxRatesArrayString());
        dest.writeString(getCountryCode());
        dest.writeString(getCountryLocale());
        dest.writeInt(merchantCategoryCode);
        dest.writeString(getSupportNumber());
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(zipCode);
        dest.writeString(city);
        dest.writeString(countryIso);
        dest.writeString(countryIso3);
        dest.writeString(countryName);
        dest.writeString(countryPrintableName);
        dest.writeString(countryTaxRatesArrayString);
        dest.writeString(userFirstName);
        dest.writeString(userLastName);
        dest.writeByte((byte) (getNetTaxation() ? 1 : 0));
        // HashSet iteration order is unspecified, so the joined string's order can vary, but
        // reading it back into a set restores the same members.
        dest.writeString(TextUtils.join(CURRENCIES_SEPARATOR, currencies.toArray(new String[currencies.size()])));
        dest.writeInt(getUserId());
        dest.writeByte((byte) (isRksv_ready() ? 1 : 0));
        dest.writeByte((byte) (isRksv_initiated() ? 1 : 0));
        dest.writeInt(getWait_for_receipt_ms());
        dest.writeInt(getRefresh_receipt_freq_ms());
    }

    @Override
    public String toString() {
        return "Merchant {" + getName() +
                " id:" +
                " name:" +
                getName() +
                getId() +
                " tel:" +
                getPhoneNumber() +
                " email:" +
                getEmail() +
                " user First Name: " +
                getUserFirstName() +
                " user Last Name: " +
                getUserLastName() +
                " externalId:" +
                getExternalId() +
                " currency:" +
                getCurrency() +
                " amount lower limit:" +
                getAmountLowerLimit() +
                " amount upper limit:" +
                getAmountUpperLimit() +
                " gateway login:" +
                " country iso: " +
                getCountryIso() +
                " country iso3: " +
                getCountryIso3() +
                " country name: " +
                getCountryName() +
                " country printable name: " +
                getCountryPrintableName() +
                " country tax rates: " +
                getCountryTaxRatesArrayString() +
                " country code:" +
                getCountryCode() +
                " country locale:" +
                getCountryLocale() +
                " net taxation:" +
                getNetTaxation() +
                " user id:" +
                getUserId() +
                " rksv ready:" +
                (isRksv_ready() ? "true" : "false") +
                " rksv initialised:" +
                (isRksv_initiated() ? "true" : "false") +
                "}" +
                " wait_for_receipt_ms:" +
                getWait_for_receipt_ms() +
                " refresh_receipt_freq_ms:" +
                getRefresh_receipt_freq_ms() +
                "}";
    }

    @Override
    public int hashCode() {
        // The hash uses the name alone, while equals below compares only ids.
        return getName().hashCode();
    }

    @Override
    public boolean equals(Object ob) {
        // Two merchants are equal when their ids match; every other field is ignored.
        if (ob instanceof Merchant) {
            Merchant pay = (Merchant) ob;
            return pay.getId() == this.getId();
        } else {
            return false;
        }
    }
}
