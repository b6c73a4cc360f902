/*
 * Models one payment transaction parsed from a JSON object and lets it travel between Android
 * components as a Parcelable. The JSON constructor first strips null-valued keys. It then turns
 * integer minor-unit amounts into two-decimal BigDecimals, seconds into milliseconds, and raw
 * strings into enum values with fallbacks, and only at the end assigns the fields. The Parcel
 * constructor and writeToParcel read and write the fields in the same sequence, so the two must be
 * edited together. Status and the reversible, refundable and capturable flags stay mutable so
 * callers can change them after construction. A helper pulls single tags out of the hex-encoded
 * EMV transaction certificate.
 */
package de.evlabex.accept.sdk.model;

import android.location.Location;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.EvlabexAPI;
import de.evlabex.accept.sdk.util.emv.BERTLV;
import de.evlabex.accept.sdk.util.emv.EMVUtil;
import de.evlabex.accept.sdk.util.emv.EmvUtils;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Payment implements Parcelable {

    // Number of decimal places for money values. JSON amounts arrive as integers in minor units,
    // so scaling by ten to the power of minus SCALE turns 1234 into 12.34.
    public static final int SCALE = 2;
    // Android uses this to rebuild instances from a Parcel through the Parcel constructor.
    // newArray only allocates an empty typed array.
    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
    // Default values
    private static final String DEFAULT_PAYMENT_STATUS = "REJECTED";
    // Fallback used when transaction_type is absent or, after upper-casing, is not a
    // TransactionType constant.
    private static final String DEFAULT_TRANSACTION_TYPE = "CARD_PAYMENT";
    // Used only when the currency key is absent or was removed by cleanUp because it held JSON
    // null.
    private static final String DEFAULT_CURRENCY = "EUR";
    // Key of the numeric id stored in the id field, which is separate from the unique_id string
    // returned by getTransactionId.
    private static final String ID = "id";
    // Json values keys
    private static final String URL = "url";
    private static final String STATUS = "state";
    private static final String AMOUNT = "amount";
    private static final String TIP = "tip";
    // Service charge is read as an integer in minor units and scaled like the tip.
    private static final String SERVICE_CHARGE = "service_charge_amount";
    private static final String TAX = "tax";
    private static final String NET_TAXATION = "net_taxation";
    private static final String DISCOUNT = "discount";
    private static final String CURRENCY = "currency";
    private static final String COUNTRY_CODE = "country_code";
    private static final String CARD_NUMBER = "card_number";
    private static final String NOTE = "note";
    private static final String CARD_HOLDER_FIRST_NAME = "card_holder_first_name";
    private static final String CARD_HOLDER_LAST_NAME = "card_holder_last_name";
    private static final String BANK_CODE = "bank_code";
    private static final String SERVICE_CHARGE_HIDDEN = "service_charge_hidden";
    private static final String TRANSACTION_TYPE = "transaction_type";
    private static final String SIGNATURE = "signature";
    private static final String TRANSACTION_CERTIFICATE = "cnp_transaction_certificate";
    private static final String AUTHORIZATION_CODE = "authorization_code";
    private static final String UNIQUE_ID = "unique_id";
    private static final String CREATED_AT = "created_at";
    private static final String CREATED_AT_UTC = "created_at_utc";
    private static final String PROCESSED_AT_UTC = "processed_at_utc";
    private static final String REVERSIBLE_UNTIL_UTC = "reversible_until_utc";
    private static final String REVERSIBLE = "reversible";
    private static final String REFUNDABLE = "refundable";
    private static final String CAPTURABLE = "capturable";
    private static final String EXPECTS_TC = "expects_tc";
    private static final String TERMINAL_ID = "cnp_terminal_id";
    private static final String MERCHANT_ID = "cnp_merchant_id";
    private static final String ORIGIN_MERCHANT_ID = "merchant_id";
    private static final String APPLICATION_LABEL = "cnp_application_label";
    private static final String APPLICATION_ID = "cnp_application_id";
    private static final String TVR_KEY = "cnp_tvr";
    private static final String AUTHORIZATION_NUMBER = "cnp_authorization_number";
    private static final String TSI_KEY = "cnp_tsi";
    private static final String ISSUER_AUTHORIZATION_CODE = "cnp_issuer_response_code";
    private static final String POSENTRY_MODE = "cnp_entry_mode";
    // The value under this key is kept only if it parses as an int; otherwise the receipt number
    // becomes null.
    private static final String RECEIPT_NUMBER = "tx_number";
    private static final String FOOTER = "footer";
    private static final String CASHBACK_ITEM = "cashback_item";
    // Both this key and the next are looked up inside the nested cashback_item object, not at the
    // top level, even though they share text with AMOUNT and NOTE.
    private static final String CASHBACK_ITEM_AMOUNT = "amount";
    private static final String CASHBACK_ITEM_NOTE = "note";
    private static final String TIP_TAX_RATE = "tip_tax_rate";
    private static final String GUWID = "guwid";
    private static final String RRN = "rrn";
    private static final String TECHNICAL_MESSAGE = "technical_message";
    private static final String ERROR_CODE = "error_code";
    private static final String AUTHORIZATION_METHOD = "authorization_method";
    private static final String CARD_TYPE = "card_type";
    private static final String EMV_TRANSACTION_TYPE = "emv_transaction_type";
    private static final String CUSTOM_FIELDS = "custom_fields";
    private static final String ALI_CONSUMER_ID = "ali_consumerid";
    private static final String REVERSALS = "reversals";
    private static final String REFUNDS = "refunds";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String QR_PAYLOAD = "qr_payload";
    private static final String ATRUST_ID = "atrust_id";
    private static final String ACQUIRER_LABEL = "acquirer_label";
    private static final String TRIGGERED_BY = "triggered_by";
    private static final String CASHIER_ID = "cashier_id";
    private static final String RECEIPT_READY = "receipt_ready";


    // Returned by both getTransactionId and getUniqueId. It is empty when the JSON has no
    // unique_id.
    private final String uniqueId;
    private final String transactionTypeString;
    // Normalized enum, always a valid constant after JSON parsing. transactionTypeString keeps the
    // raw text as received, or empty when absent.
    private final AcceptSDK.TransactionType transactionType;
    // Milliseconds since the epoch, converted from JSON seconds. isDifferentDay compares against
    // it.
    private final long processedAtUTC;
    private final long createdAtUTC;
    private final BigDecimal totalAmount;
    private final Float discount;
    // Derived value, not read from JSON: total amount minus tip minus service charge.
    private final BigDecimal itemsPrice;
    private final String countryCode;
    private final BigDecimal tip;
    private final String bankCode;
    private final BigDecimal serviceCharge;
    private final Location location;
    private final String note;
    private final BigDecimal tax;
    private final String signature;
    private final String currency;
    private final String cardholderFirstName;
    private final String cardHolderLastName;
    private final String cardNumber;
    private final String terminalID;
    private final String merchantID;
    private final String originMerchantID;
    private final String applicationLabel;
    private final String applicationID;
    private final String transactionCertificate;
    private final String TVR;
    private final String authorizationNumber;
    private final String TSI;
    private final String issuerAuthorizationCode;
    private final String posEntryMode;
    private final String receiptNumber;
    private final String footer;
    // Defaults to 0 when the JSON has no id.
    private final int id;
    // Defaults to -1 when the JSON has no error_code.
    private final int errorCode;
    private final ArrayList<PaymentItem> paymentItems;
    private final Float tipTaxRate;
    private final HashMap<String, String> customFields;
    // Milliseconds deadline, 0 when absent. Combined with isReversible in
    // isReversibleForShowingButton.
    private final long reversibleUntilUTC;
    private final String aliConsumerId;
    // Fields from here on are not final because setters and statusOverride change status and the
    // flags after construction.
    private AcceptSDK.Status status;
    private ArrayList<ReverseRefundItem> reverseItems;
    private ArrayList<ReverseRefundItem> refundItems;
    private boolean isReversible;
    private String authorizationCode;
    private boolean isRefundable;
    private boolean isCapturable;
    // This initializer only matters before a constructor runs. Both constructors overwrite it, and
    // the JSON path defaults to false when the key is missing.
    private boolean serviceChargeHidden = true;
    public String guwid;
    private String rrn;
    private boolean netTaxation;
    // Stays null when the JSON has no cashback object, or when its amount is empty or not numeric.
    private CashBackItem cashbackItem;
    private String emvTransactionType;
    private String atrust_id;
    private String qr_payload;
    private boolean receipt_ready;
    private String usage;
    private String acquirer_label;
    private String cashier_id;
    public String technicalMessage;
    public AcceptSDK.AuthorizationMethod authorizationMethod;
    public String cardType;

    // Reads fields in exactly the sequence writeToParcel writes them. Inserting, removing or
    // reordering a field on one side must be mirrored on the other, or every later field is read
    // from the wrong position. Long timestamps come back through readSerializable because they
    // were written as boxed Longs.
    public Payment(Parcel in) {
        uniqueId = in.readString();
        transactionTypeString = in.readString();
        transactionType = (AcceptSDK.TransactionType) in.readSerializable();
        status = (AcceptSDK.Status) in.readSerializable();
        processedAtUTC = (long) in.readSerializable();
        createdAtUTC = (long) in.readSerializable();
        totalAmount = (BigDecimal) in.readSerializable();
        discount = (Float) in.readSerializable();
        itemsPrice = (BigDecimal) in.readSerializable();
        countryCode = in.readString();
        tip = (BigDecimal) in.readSerializable();
        serviceCharge = (BigDecimal) in.readSerializable();
        location = in.readParcelable(Location.class.getClassLoader());
        note = in.readString();
        tax = (BigDecimal) in.readSerializable();
        // Booleans travel as one byte, 1 for true and 0 for false.
        netTaxation = in.readByte() == 1;
        signature = in.readString();
        paymentItems = new ArrayList<>();
        in.readList(paymentItems, PaymentItem.class.getClassLoader());
        reverseItems = new ArrayList<>();
        in.readList(reverseItems, ReverseRefundItem.class.getClassLoader());
        refundItems = new ArrayList<>();
        in.readList(refundItems, ReverseRefundItem.class.getClassLoader());
        currency = in.readString();
        cardholderFirstName = in.readString();
        cardHolderLastName = in.readString();
        cardNumber = in.readString();
        // Written with writeFloat, so this reads a primitive float that is autoboxed into the
        // Float field.
        tipTaxRate = in.readFloat();
        bankCode = in.readString();
        isReversible = in.readByte() == 1;
        isRefundable = in.readByte() == 1;
        isCapturable = in.readByte() == 1;
        serviceChargeHidden = in.readByte() == 1;
        terminalID = in.readString();
        merchantID = in.readString();
        originMerchantID = in.readString();
        applicationLabel = in.readString();
        applicationID = in.readString();
        transactionCertificate = in.readString();
        TVR = in.readString();
        authorizationNumber = in.readString();
        TSI = in.readString();
        issuerAuthorizationCode = in.readString();
        posEntryMode = in.readString();
        receiptNumber = in.readString();
        id = in.readInt();
        footer = in.readString();
        technicalMessage = in.readString();
        errorCode = in.readInt();
        authorizationCode = in.readString();
        authorizationMethod = (AcceptSDK.AuthorizationMethod) in.readSerializable();
        guwid = in.readString();
        rrn = in.readString();
        cardType = in.readString();
        reversibleUntilUTC = (long) in.readSerializable();
        emvTransactionType = in.readString();
        // Unchecked cast of the map that writeToParcel stored with writeSerializable.
        customFields = (HashMap<String, String>) in.readSerializable();
        aliConsumerId = in.readString();
        atrust_id = in.readString();
        qr_payload = in.readString();
        cashier_id = in.readString();
        receipt_ready = in.readByte() == 1;
        usage = in.readString();
        // A BadParcelableException here is caught and printed. cashbackItem keeps its default
        // null, and reading continues with acquirer_label.
        try {
            cashbackItem = in.readParcelable(CashBackItem.class.getClassLoader());
        }catch(BadParcelableException e){
            e.printStackTrace();
        }
        acquirer_label = in.readString();
    }

    // Reads every value into locals first and assigns the fields in one block at the end. Runtime
    // parse failures, such as a non-numeric amount or coordinate, propagate out of the
    // constructor.
    public Payment(JSONObject json) throws ParseException {

        // Must run before any opt call. Removing null-valued keys makes the opt fallbacks apply,
        // so a note sent as JSON null yields the empty default instead of the string form of the
        // null value.
        cleanUp(json);

        // The amount is effectively required. If it is missing or not numeric, the BigDecimal
        // constructor throws NumberFormatException, which leaves this constructor.
        BigDecimal amount = new BigDecimal(json.optString(AMOUNT, ""));

        // Null when the key is absent, which tells "no discount" apart from a discount of 0.
        Float discount = json.has(DISCOUNT)
                ? (float) json.optDouble(DISCOUNT)
                : null;

        String currency = json.optString(CURRENCY, DEFAULT_CURRENCY);

        // Minor units to currency units: 1234 becomes 12.34 with scale 2.
        BigDecimal money = amount.scaleByPowerOfTen(-SCALE);
        // Raw value kept for getTransactionTypeString, empty when absent. The next line builds the
        // normalized, upper-cased form.
        String transactionTypeString = json.optString(TRANSACTION_TYPE);
        String transactionType = json.optString(TRANSACTION_TYPE, DEFAULT_TRANSACTION_TYPE).toUpperCase();
        // "cash" in any letter case maps to CASH_PAYMENT. Any value still unknown falls back to
        // CARD_PAYMENT, so the valueOf call further down cannot fail.
        if ("CASH".equalsIgnoreCase(transactionType)) {
            transactionType = "CASH_PAYMENT";
        }
        if (!AcceptSDK.TransactionType.hasValue(transactionType)) {
            transactionType = DEFAULT_TRANSACTION_TYPE;
        }

        String note = json.optString(NOTE);

        // Coordinates default to "0", so a payment without them gets a Location at 0,0.
        // Non-numeric text makes Double.valueOf throw.
        Double lat = Double.valueOf(json.optString(LAT, "0"));
        Double lng = Double.valueOf(json.optString(LNG, "0"));

        String cardNumber = json.optString(CARD_NUMBER);
        String cardHolderFirstName = json.optString(CARD_HOLDER_FIRST_NAME);
        String cardHolderLastName = json.optString(CARD_HOLDER_LAST_NAME);
        // optInt gives 0 when the key is missing, and getEFTCountryId maps 0 and every unlisted
        // code to an empty string.
        int countryCodeInt    = json.optInt(COUNTRY_CODE);
        String countryCode = getEFTCountryId(countryCodeInt);
        String bankCode = json.optString(BANK_CODE);

        JSONObject sig = json.optJSONObject(SIGNATURE);

        boolean isReversible = json.optBoolean(REVERSIBLE);
        boolean isRefundable = json.optBoolean(REFUNDABLE);
        boolean isCapturable = json.optBoolean(CAPTURABLE);
        boolean scHidden     = json.optBoolean(SERVICE_CHARGE_HIDDEN, false);

        String signature = "";
        // The signature URL is taken only when the signature object exists and its url is
        // non-null. Otherwise the empty string from above remains.
        if (sig != null && !sig.isNull(URL)) {
            signature = sig.optString(URL);
        }
        // Upper-cased so that both the hasValue check and valueOf match the enum constant names.
        String status = json.optString(STATUS, DEFAULT_PAYMENT_STATUS).toUpperCase();

        // If we don't know the status yet, set it to 'rejected'
        if (!AcceptSDK.Status.hasValue(status)) {
            status = DEFAULT_PAYMENT_STATUS;
        }

        // Tip in minor units: 150 becomes 1.50, and a missing tip becomes 0.00.
        BigDecimal tip = BigDecimal.valueOf(json.optInt(TIP), SCALE);
        BigDecimal serviceCharge = BigDecimal.valueOf(json.optInt(SERVICE_CHARGE), SCALE);
        // Seconds to milliseconds, so 1500 becomes 1500000. A missing value stays 0.
        long createdUTC = json.optLong(CREATED_AT_UTC, 0) * 1000L;
        // When processed_at_utc is absent, the creation time is used instead, still converted to
        // milliseconds.
        long processedUTC = json.optLong(PROCESSED_AT_UTC, json.optLong(CREATED_AT_UTC, 0)) * 1000L;
        long reversibleUntilUTC = json.optLong(REVERSIBLE_UNTIL_UTC, 0) * 1000L;
        // Parsed from text with a default of "0", so a missing rate gives 0.0.
        Float tipTaxRate = Float.parseFloat(json.optString(TIP_TAX_RATE, "0"));
        String terminalID = json.optString(TERMINAL_ID);
        String merchantID = json.optString(MERCHANT_ID);
        String originMerchantID = json.optString(ORIGIN_MERCHANT_ID);
        String applicationLabel = json.optString(APPLICATION_LABEL);
        String applicationID = json.optString(APPLICATION_ID);
        String transactionCertificate = json.optString(TRANSACTION_CERTIFICATE);
        String TVR = json.optString(TVR_KEY);
        String authorizationNumber = json.optString(AUTHORIZATION_NUMBER);
        String TSI = json.optString(TSI_KEY);
        String issuerAuthorizationCode = json.optString(ISSUER_AUTHORIZATION_CODE);
        String posEntryMode = json.optString(POSENTRY_MODE);
        String receiptNumber = json.optString(RECEIPT_NUMBER);
        // Only a value that parses as an int survives: "42" stays "42", while "A-7" or a missing
        // value becomes null. The text itself is kept, so "007" stays "007".
        try {
            Integer.parseInt(receiptNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            receiptNumber = null;
        }
        int id = json.optInt(ID, 0);
        String guwid = json.optString(GUWID, "");
        String rrn = json.optString(RRN, "");
        String footer = json.optString(FOOTER, "");
        String technicalMessage = json.optString(TECHNICAL_MESSAGE, "");
        int errorCode = json.optInt(ERROR_CODE, -1);
        String authorizationCode = json.optString(AUTHORIZATION_CODE, "");
        String authorizationMethod = json.optString(AUTHORIZATION_METHOD, "");
        String cardType = json.optString(CARD_TYPE);
        String emvTransactionType = json.optString(EMV_TRANSACTION_TYPE, "");
        // Tax is an integer in minor units and is scaled to two decimals when assigned further
        // down.
        Integer tax = json.optInt(TAX);
        boolean netTaxation = json.optBoolean(NET_TAXATION);

        // Entries that are not JSON objects are skipped. Quantity defaults to 0, and the price is
        // in minor units, so "250" becomes 2.50.
        JSONArray items = json.optJSONArray("items");
        ArrayList<PaymentItem> payItems = new ArrayList<>();

        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    int quantity = item.optInt("quantity");
                    BigDecimal grossPrice = new BigDecimal(item.optString("price", "0"));
                    String itemNote = item.optString(NOTE);
                    String taxRate = item.optString("tax_rate");
                    payItems.add(new PaymentItem(quantity, itemNote,
                            grossPrice.scaleByPowerOfTen(-SCALE), Float.parseFloat(taxRate)));
                }
            }
        }

        // Each reversal's created_at is converted from seconds to milliseconds. Its amount is an
        // integer in minor units, so 500 becomes 5.00.
        JSONArray reversals = json.optJSONArray(REVERSALS);
        ArrayList<ReverseRefundItem> reversalsItems = new ArrayList<>();

        if (reversals != null) {
            for (int i = 0; i < reversals.length(); i++) {
                JSONObject reversal = reversals.optJSONObject(i);
                String reversalNote = reversal.optString(NOTE);
                long date = reversal.optLong(CREATED_AT, 0) * 1000;
                String triggeredBy = reversal.optString(TRIGGERED_BY);
                int amountInt = reversal.optInt(AMOUNT);
                reversalsItems.add(new ReverseRefundItem(reversalNote, date, triggeredBy, BigDecimal.valueOf(amountInt, SCALE)));
            }
        }

        // Refunds are parsed exactly like reversals into the same ReverseRefundItem shape and kept
        // in a separate list.
        JSONArray refunds = json.optJSONArray(REFUNDS);
        ArrayList<ReverseRefundItem> refundItems = new ArrayList<>();

        if (refunds != null) {
            for (int i = 0; i < refunds.length(); i++) {
                JSONObject refund = refunds.optJSONObject(i);
                String refundNote = refund.optString(NOTE);
                long date = refund.optLong(CREATED_AT, 0) * 1000;
                String triggeredBy = refund.optString(TRIGGERED_BY);
                int amountInt = refund.optInt(AMOUNT);
                refundItems.add(new ReverseRefundItem(refundNote, date, triggeredBy, BigDecimal.valueOf(amountInt, SCALE)));
            }
        }

        json.optString(UNIQUE_ID);
        // Cannot throw, because status was replaced by the default above whenever it did not name
        // a constant.
        AcceptSDK.Status mStatus = AcceptSDK.Status.valueOf(status);

        // If we must track incomplete payments, make sure to correct the status when we receive an approved payment that still expects a TC!
        if (AcceptSDK.isEnabledIncompletePaymentStateLocalProcessing()) {
            // Applies only when the SDK option is on. For example, state "approved" with
            // expects_tc true ends up INCOMPLETE. With the option off, or expects_tc false or
            // absent, the status stays as parsed.
            if (mStatus == AcceptSDK.Status.APPROVED && json.optBoolean(EXPECTS_TC)) {
                mStatus = AcceptSDK.Status.INCOMPLETE;
            }
        }

        // Every key of custom_fields is copied through optString, so numbers and booleans are
        // stored as their text form.
        HashMap<String, String> customFields = new HashMap<>();
        JSONObject customFieldsJSONObject = json.optJSONObject(CUSTOM_FIELDS);
        if (customFieldsJSONObject != null) {
            for (Iterator<String> iterator = customFieldsJSONObject.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = customFieldsJSONObject.optString(key);
                if (value != null) {
                    customFields.put(key, value);
                }
            }
        }

        String alipayConsumerId = json.optString(ALI_CONSUMER_ID);

        // Empty when unique_id is absent.
        uniqueId = json.optString(UNIQUE_ID);
        String atrust_id = json.optString(ATRUST_ID,"");
        String qr_payload = json.optString(QR_PAYLOAD,"");
        String cashier_id = json.optString(CASHIER_ID,"");
        boolean receipt_ready = json.optBoolean(RECEIPT_READY);
        String usage         = json.optString("usage", "");
        String acquirer_label = json.optString(ACQUIRER_LABEL,"");

        // A cashback item is built only when the nested object exists and its amount is non-empty.
        // The amount "500" becomes 5.00. A note that is the literal text "null" is treated as
        // absent, and a non-numeric amount leaves the item null.
        JSONObject cashBackItemJSONObject = json.optJSONObject(CASHBACK_ITEM);
        if(cashBackItemJSONObject != null) {
            String cBAmount = cashBackItemJSONObject.optString(CASHBACK_ITEM_AMOUNT, null);
            if (!TextUtils.isEmpty(cBAmount)) {
                try {
                    BigDecimal cashBackAmount = new BigDecimal(cBAmount).scaleByPowerOfTen(-SCALE);
                    String cashBackNote = cashBackItemJSONObject.optString(CASHBACK_ITEM_NOTE, null);
                    if (cashBackNote != null && cashBackNote.equals("null")) {
                        cashBackNote = null;
                    }
                    cashbackItem = new CashBackItem(cashBackNote, cashBackAmount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    cashbackItem = null;
                }
            } else {
                cashbackItem = null;
            }
        }

        this.transactionTypeString = transactionTypeString;
        this.transactionType = AcceptSDK.TransactionType.valueOf(transactionType);
        this.status = mStatus;
        this.processedAtUTC = processedUTC;
        this.createdAtUTC = createdUTC;
        // A Location with a null provider serves only as a holder for the parsed coordinates.
        this.location =  new Location((String) null);
        location.setLatitude(lat);
        location.setLongitude(lng);
        this.signature = signature;
        this.paymentItems = payItems;
        this.reverseItems = reversalsItems;
        this.refundItems = refundItems;
        this.totalAmount = money;
        this.discount = discount;
        // Example: total 12.34, tip 1.50 and service charge 0.50 give an items price of 10.34.
        this.itemsPrice = totalAmount != null ? totalAmount.subtract(tip).subtract(serviceCharge) : null;
        this.countryCode = countryCode;
        this.tip = tip;
        this.tipTaxRate = tipTaxRate;
        this.serviceCharge = serviceCharge;
        // Example: a tax of 1900 becomes 19.00.
        this.tax = BigDecimal.valueOf(tax, SCALE);
        this.netTaxation = netTaxation;
        this.note = note;
        this.currency = currency;
        this.cardNumber = cardNumber;
        this.cardholderFirstName = cardHolderFirstName;
        this.cardHolderLastName = cardHolderLastName;
        this.bankCode = bankCode;
        this.reversibleUntilUTC = reversibleUntilUTC;
        this.isReversible = isReversible;
        this.isRefundable = isRefundable;
        this.isCapturable = isCapturable;
        this.serviceChargeHidden = scHidden;
        this.receiptNumber = receiptNumber;
        this.id = id;
        this.footer = footer;
        this.terminalID = terminalID;
        this.merchantID = merchantID;
        this.originMerchantID = originMerchantID;
        this.applicationLabel = applicationLabel;
        this.applicationID = applicationID;
        this.transactionCertificate = transactionCertificate;
        this.TVR = TVR;
        this.authorizationNumber = authorizationNumber;
        this.TSI = TSI;
        this.issuerAuthorizationCode = issuerAuthorizationCode;
        this.posEntryMode = posEntryMode;
        this.technicalMessage = technicalMessage;
        this.errorCode = errorCode;
        this.authorizationCode = authorizationCode;
        try {
            // An empty or unrecognized method makes valueOf throw IllegalArgumentException, which
            // is caught so the field becomes null instead of failing the parse.
            this.authorizationMethod = AcceptSDK.AuthorizationMethod.valueOf(authorizationMethod.toUpperCase());
        }
        catch(IllegalArgumentException e) {
            this.authorizationMethod = null;
        }
        this.guwid = guwid;
        this.rrn = rrn;
        this.cardType = cardType;
        this.emvTransactionType = emvTransactionType;
        this.customFields = customFields;
        this.aliConsumerId = alipayConsumerId;
        this.atrust_id = atrust_id;
        this.qr_payload = qr_payload;
        this.cashier_id = cashier_id;
        this.receipt_ready = receipt_ready;
        this.usage = usage;
        this.acquirer_label = acquirer_label;

    }

    public String getFooter() {
        return footer;
    }

    public boolean isReversible() {
        return isReversible;
    }

    public boolean isRefundable() {
        return isRefundable;
    }

    public boolean isCapturable() {
        return isCapturable;
    }

    public boolean isServiceChargeHidden() {
        return serviceChargeHidden;
    }

    public String getBankCode() {
        return bankCode;
    }

    // Replaces the status unconditionally, including an INCOMPLETE value set during JSON parsing.
    // It has the same effect as setStatus.
    public void statusOverride(AcceptSDK.Status status) {
        this.status = status;
    }

    public String getTransactionId() {
        return uniqueId;
    }

    public AcceptSDK.TransactionType getTransactionType() {
        return transactionType;
    }

    public String getTransactionTypeString() {
        return transactionTypeString;
    }

    public AcceptSDK.Status getStatus() {
        return status;
    }

    public long getProcessUTC() {
        return processedAtUTC;
    }

    public long getCreatedUTC() {
        return createdAtUTC;
    }

    public long getReversibleUntilUTC() {
        return reversibleUntilUTC;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public Float getDiscount() {
        return discount;
    }

    public BigDecimal getItemsTotalPrice() {
        return itemsPrice;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public BigDecimal getTip() {
        return tip;
    }

    public BigDecimal getServiceCharge() {
        return serviceCharge;
    }

    public Location getLocation() {
        return location;
    }

    public String getNote() {
        return note;
    }

    public BigDecimal getTotalTax() {
        return tax;
    }

    public Float getTipTaxRate() {
        return tipTaxRate;
    }

    public String getSignature() {
        return signature;
    }

    public ArrayList<PaymentItem> getPaymentItems() {
        return paymentItems;
    }

    public ArrayList<ReverseRefundItem> getPaymentReversals() {
        return reverseItems;
    }

    public ArrayList<ReverseRefundItem> getPaymentRefunds() {
        return refundItems;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCardHolderFirstName() {
        return cardholderFirstName;
    }

    public String getCardHolderLastName() {
        return cardHolderLastName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public String getPOSEntryMode() {
        return posEntryMode;
    }

    public int getID() {
        return id;
    }

    public String getCardType() {
        return cardType;
    }

    public String getGUIWID() {
        return guwid;
    }

    public String getRRN() {
        return rrn;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getEMVTransacionType() {
        return emvTransactionType;
    }

    public HashMap<String, String> getCustomFields() {
        // Returns a copy, so changes made by the caller do not reach the map stored in the
        // payment.
        return new HashMap<>(customFields);
    }

    public CashBackItem getCashbackItem() {
        return this.cashbackItem;
    }

    public boolean containsCashback() {
        // Returns true only for a cashback item with a non-null amount strictly above zero. A zero
        // or negative amount counts as no cashback.
        if(getCashbackItem() == null || getCashbackItem().getAmount() == null ){
            return false;
        }
        return getCashbackItem().getAmount().compareTo(BigDecimal.ZERO) > 0;
    }

    public String getUsage() {
        return usage;
    }

    public String getAcquirer_label() {
        return acquirer_label;
    }

    public boolean getNetTaxation() {
        return this.netTaxation;
    }

    public String getAtrust_id() {
        return atrust_id;
    }

    public String getQr_payload() {
        return qr_payload;
    }

    public String getCashier_id() {
        return cashier_id;
    }

    public boolean isReceipt_ready() {
        return receipt_ready;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public String getOriginMerchantID() {
        return originMerchantID;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public String getTransactionCertificate() {
        return transactionCertificate;
    }

    public String getTVR() {
        return TVR;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public String getTransactionStatusInformation() {
        return TSI;
    }

    public String getIssuerAuthorizationCode() {
        return issuerAuthorizationCode;
    }

    public String getAliConsumerId() {
        return aliConsumerId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    // Package-private helper used by the JSON constructor. It maps the numeric codes listed in the
    // switch to two-letter codes and returns an empty string for anything else, including 0 for a
    // missing key.
    String getEFTCountryId(int countryCode) {
        String retVal = "";
        switch (countryCode) {
            case 276: // Germany
            case 278:  //EAST GERMANY (DE)
            case 280: retVal = "DE"; break;
            case 40: retVal = "AT"; break;
            case 530: retVal = "NL"; break;
            default: retVal = ""; break;
        }
        return retVal;
    }

    public boolean isReversibleForShowingButton() {
        // Requires both the flag and a deadline later than the device clock in milliseconds. A
        // missing deadline (0) therefore always gives false, whatever the flag says.
        return isReversible && reversibleUntilUTC > System.currentTimeMillis();
    }

    // Helper method to read the info from the transaction certificate to tag with the same
    // id passed by the tag argument
    public String getTagFromTLVTransactionCertificate(String tag, boolean returnString){
        // The certificate comes from optString and is never null on the JSON path, but it can be
        // null after unparcelling.
        if (transactionCertificate == null) {
            return "";
        }
        // Decodes the hex string and reads TLV elements in order until the stream is empty. The
        // first element whose tag id matches, ignoring case, is returned either as UTF-8 text or
        // as upper-case hex. If nothing matches, or decoding or TLV parsing throws anything, the
        // result is an empty string.
        byte[] data = EvlabexAPI.hexStringToByteArray(transactionCertificate);
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        try {
            while (stream.available() > 0) {
                BERTLV tlv = EMVUtil.getNextTLV(stream);
                if (tlv.getTag().getId().equalsIgnoreCase(tag)) {
                    if (returnString) {
                        return new String(tlv.getValueBytes(), "UTF-8");
                    }
                    return EmvUtils.hexFromBytes(tlv.getValueBytes()).toUpperCase();
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    // Deletes null-valued keys in place through the key iterator, so the map is changed while it
    // is iterated without a separate key list. equals(null) catches the JSON null marker object,
    // and isNull covers the same case by name.
    private static void cleanUp(JSONObject json) {
        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            try {
                if (json.get(key).equals(null) || json.isNull(key)) {
                    iterator.remove();
                }
            } catch (JSONException e) {
                // Should never happen!
            }
        }
    }

    // Changes only the flag. isReversibleForShowingButton still also requires the deadline to lie
    // in the future.
    public void setIsReversible(boolean isReversible) {
        this.isReversible = isReversible;
    }

    public void setIsRefundable(boolean isRefundable) {
        this.isRefundable = isRefundable;
    }

    public void setIsCapturable(boolean isCapturable) {
        this.isCapturable = isCapturable;
    }

    // These shortcuts overwrite whatever status came from JSON or the parcel, with no check of the
    // current value.
    public void setStatusToReversed() {
        this.status = AcceptSDK.Status.REVERSED;
    }

    public void setStatusToRefunded() {
        this.status = AcceptSDK.Status.REFUNDED;
    }

    public void setStatusToApproved() {
        this.status = AcceptSDK.Status.APPROVED;
    }

    public void setStatus(AcceptSDK.Status newStatus) {
        status = newStatus;
    }

    public boolean isDifferentDay(long otherDate) {
        // Integer division by the milliseconds in a day gives a UTC day index. For example, 0 and
        // 86399999 fall on the same day and give false, while 0 and 86400000 give true. Local time
        // zones are not considered.
        return (otherDate/86400000L) != (processedAtUTC/86400000L);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    // Writes fields in exactly the sequence the Parcel constructor reads them. Any change here
    // must be made there too.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueId);
        dest.writeString(transactionTypeString);
        dest.writeSerializable(transactionType);
        dest.writeSerializable(status);
        // Long timestamps are written as boxed Serializable values, which is why the reader casts
        // the result of readSerializable.
        dest.writeSerializable(processedAtUTC);
        dest.writeSerializable(createdAtUTC);
        dest.writeSerializable(totalAmount);
        dest.writeSerializable(discount);
        dest.writeSerializable(itemsPrice);
        dest.writeString(countryCode);
        dest.writeSerializable(tip);
        dest.writeSerializable(serviceCharge);
        dest.writeParcelable(location, flags);
        dest.writeString(note);
        dest.writeSerializable(tax);
        dest.writeByte((byte) (netTaxation ? 1 : 0));
        dest.writeString(signature);
        dest.writeList(paymentItems);
        dest.writeList(reverseItems);
        dest.writeList(refundItems);
        dest.writeString(currency);
        dest.writeString(cardholderFirstName);
        dest.writeString(cardHolderLastName);
        dest.writeString(cardNumber);
        // The Float is unboxed into a primitive float.
        dest.writeFloat(tipTaxRate);
        dest.writeString(bankCode);
        dest.writeByte((byte) (isReversible() ? 1 : 0));
        dest.writeByte((byte) (isRefundable() ? 1 : 0));
        dest.writeByte((byte) (isCapturable() ? 1 : 0));
        dest.writeByte((byte) (isServiceChargeHidden() ? 1 : 0));
        dest.writeString(terminalID);
        dest.writeString(merchantID);
        dest.writeString(originMerchantID);
        dest.writeString(applicationLabel);
        dest.writeString(applicationID);
        dest.writeString(transactionCertificate);
        dest.writeString(TVR);
        dest.writeString(authorizationNumber);
        dest.writeString(TSI);
        dest.writeString(issuerAuthorizationCode);
        dest.writeString(posEntryMode);
        dest.writeString(receiptNumber);
        dest.writeInt(id);
        dest.writeString(footer);
        dest.writeString(technicalMessage);
        dest.writeInt(errorCode);
        dest.writeString(authorizationCode);
        dest.writeSerializable(authorizationMethod);
        dest.writeString(guwid);
        dest.writeString(rrn);
        dest.writeString(cardType);
        dest.writeSerializable(reversibleUntilUTC);
        dest.writeString(emvTransactionType);
        dest.writeSerializable(customFields);
        dest.writeString(aliConsumerId);
        dest.writeString(atrust_id);
        dest.writeString(qr_payload);
        dest.writeString(cashier_id);
        dest.writeByte((byte) (isReceipt_ready() ? 1 : 0));
        dest.writeString(usage);
        // A null cashbackItem is written as a null parcelable, which readParcelable turns back
        // into null.
        dest.writeParcelable(cashbackItem, flags);
        dest.writeString(acquirer_label);
    }
}
