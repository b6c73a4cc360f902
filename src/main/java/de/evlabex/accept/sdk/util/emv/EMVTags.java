/*
 * Registers every named tag constant in one shared map keyed by id while the class initialises.
 * Tags are then resolved either from ASCII id text (find) or from raw tag bytes (forBytes).
 * EMVUtil.getNextTLV goes through forBytes, so parsed TLVs carry the same constant objects that
 * callers compare against. Ids that are not in the map are never added to it, and each lookup of
 * one builds a fresh unnamed tag.
 */
package de.evlabex.accept.sdk.util.emv;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The EMV tags that the SDK and its extensions name (ids from EMV Book 3; the DF81xx ones are the terminal's own).
 * Each id has one instance, so tags compare with ==.
 */
public final class EMVTags {

    /**
     * Must stay declared above the constants. Static fields initialise top to bottom, and each
     * constant's tag() call puts into this map, which would still be null if it came later, so
     * class initialisation would fail with a NullPointerException.
     */
    private static final Map<String, EmvTag> BY_ID = new HashMap<String, EmvTag>();

    /**
     * The TagValueType given with each id marks how its value bytes are read. NUMERIC ids such as
     * 9F02 carry EMV "n" BCD digits, TEXT ones carry characters, and DOL ones (8C, 8D, 97) carry
     * lists of tags with lengths.
     */
    public static final EmvTag AID_CARD = tag("4F", TagValueType.BINARY, "Application Identifier (AID) - card");
    public static final EmvTag APPLICATION_LABEL = tag("50", TagValueType.TEXT, "Application Label");
    public static final EmvTag TRACK_2_EQV_DATA = tag("57", TagValueType.BINARY, "Track 2 Equivalent Data");
    public static final EmvTag CARDHOLDER_NAME = tag("5F20", TagValueType.TEXT, "Cardholder Name");
    public static final EmvTag TRANSACTION_CURRENCY_CODE = tag("5F2A", TagValueType.NUMERIC, "Transaction Currency Code");
    public static final EmvTag PAN_SEQUENCE_NUMBER = tag("5F34", TagValueType.NUMERIC, "Application PAN Sequence Number");
    public static final EmvTag APPLICATION_INTERCHANGE_PROFILE = tag("82", TagValueType.BINARY, "Application Interchange Profile");
    public static final EmvTag DEDICATED_FILE_NAME = tag("84", TagValueType.BINARY, "Dedicated File (DF) Name");
    public static final EmvTag CDOL1 = tag("8C", TagValueType.DOL, "Card Risk Management Data Object List 1");
    public static final EmvTag CDOL2 = tag("8D", TagValueType.DOL, "Card Risk Management Data Object List 2");
    public static final EmvTag CVM_LIST = tag("8E", TagValueType.BINARY, "Cardholder Verification Method List");
    public static final EmvTag TERMINAL_VERIFICATION_RESULTS = tag("95", TagValueType.BINARY, "Terminal Verification Results");
    public static final EmvTag TDOL = tag("97", TagValueType.DOL, "Transaction Certificate Data Object List");
    public static final EmvTag TC_HASH_VALUE = tag("98", TagValueType.BINARY, "Transaction Certificate Hash Value");
    public static final EmvTag TRANSACTION_DATE = tag("9A", TagValueType.NUMERIC, "Transaction Date");
    public static final EmvTag TRANSACTION_STATUS_INFORMATION = tag("9B", TagValueType.BINARY, "Transaction Status Information");
    public static final EmvTag TRANSACTION_TYPE = tag("9C", TagValueType.NUMERIC, "Transaction Type");
    public static final EmvTag AMOUNT_AUTHORISED_NUMERIC = tag("9F02", TagValueType.NUMERIC, "Amount, Authorised (Numeric)");
    public static final EmvTag AMOUNT_OTHER_NUMERIC = tag("9F03", TagValueType.NUMERIC, "Amount, Other (Numeric)");
    public static final EmvTag AID_TERMINAL = tag("9F06", TagValueType.BINARY, "Application Identifier (AID) - terminal");
    public static final EmvTag APP_VERSION_NUMBER_TERMINAL = tag("9F09", TagValueType.BINARY, "Application Version Number - terminal");
    public static final EmvTag ISSUER_APPLICATION_DATA = tag("9F10", TagValueType.BINARY, "Issuer Application Data");
    public static final EmvTag CONSECUTIVE_TRANSACTION_LIMIT = tag("9F14", TagValueType.BINARY, "Lower Consecutive Offline Limit");
    public static final EmvTag MERCHANT_CATEGORY_CODE = tag("9F15", TagValueType.NUMERIC, "Merchant Category Code");
    public static final EmvTag MERCHANT_IDENTIFIER = tag("9F16", TagValueType.TEXT, "Merchant Identifier");
    public static final EmvTag TERMINAL_COUNTRY_CODE = tag("9F1A", TagValueType.NUMERIC, "Terminal Country Code");
    public static final EmvTag TERMINAL_IDENTIFICATION = tag("9F1C", TagValueType.TEXT, "Terminal Identification");
    public static final EmvTag TERMINAL_RISK_MANAGEMENT_DATA = tag("9F1D", TagValueType.BINARY, "Terminal Risk Management Data");
    public static final EmvTag INTERFACE_DEVICE_SERIAL_NUMBER = tag("9F1E", TagValueType.TEXT, "Interface Device (IFD) Serial Number");
    public static final EmvTag TRACK1_DISCRETIONARY_DATA = tag("9F1F", TagValueType.TEXT, "Track 1 Discretionary Data");
    public static final EmvTag TRANSACTION_TIME = tag("9F21", TagValueType.NUMERIC, "Transaction Time");
    public static final EmvTag APP_CRYPTOGRAM = tag("9F26", TagValueType.BINARY, "Application Cryptogram");
    public static final EmvTag CRYPTOGRAM_INFORMATION_DATA = tag("9F27", TagValueType.BINARY, "Cryptogram Information Data");
    public static final EmvTag CVM_RESULTS = tag("9F34", TagValueType.BINARY, "Cardholder Verification Method Results");
    public static final EmvTag TERMINAL_TYPE = tag("9F35", TagValueType.NUMERIC, "Terminal Type");
    public static final EmvTag APP_TRANSACTION_COUNTER = tag("9F36", TagValueType.BINARY, "Application Transaction Counter");
    public static final EmvTag UNPREDICTABLE_NUMBER = tag("9F37", TagValueType.BINARY, "Unpredictable Number");
    public static final EmvTag POINT_OF_SERVICE_ENTRY_MODE = tag("9F39", TagValueType.NUMERIC, "Point-of-Service Entry Mode");
    /**
     * Declaration order only sets the registration order; lookups go through the map, so placing
     * 9F33 after 9F39 changes nothing.
     */
    public static final EmvTag TERMINAL_CAPABILITIES = tag("9F33", TagValueType.BINARY, "Terminal Capabilities");
    public static final EmvTag ADDITIONAL_TERMINAL_CAPABILITIES = tag("9F40", TagValueType.BINARY, "Additional Terminal Capabilities");
    public static final EmvTag TRANSACTION_SEQUENCE_COUNTER = tag("9F41", TagValueType.NUMERIC, "Transaction Sequence Counter");
    public static final EmvTag APPLICATION_CAPABILITIES_INFORMATION = tag("9F5D", TagValueType.BINARY, "Application Capabilities Information");
    public static final EmvTag CVC3_Track1 = tag("9F60", TagValueType.BINARY, "CVC3 (Track 1)");
    public static final EmvTag CVC3_Track2 = tag("9F61", TagValueType.BINARY, "CVC3 (Track 2)");
    public static final EmvTag TERMINAL_TRANSACTION_QUALIFIERS = tag("9F66", TagValueType.BINARY, "Terminal Transaction Qualifiers");
    public static final EmvTag CARD_TRANSACTION_QUALIFIERS = tag("9F6C", TagValueType.BINARY, "Card Transaction Qualifiers");
    public static final EmvTag FORM_FACTOR_INDICATOR = tag("9F6E", TagValueType.BINARY, "Form Factor Indicator");
    public static final EmvTag CUSTOMER_EXCLUSEVE_DATA = tag("9F7C", TagValueType.BINARY, "Customer Exclusive Data");
    public static final EmvTag SPIRE_ENCRYPTED_TRACK2 = tag("DF8101", TagValueType.MIXED, "Terminal: encrypted track 2 and its KSN");
    public static final EmvTag SPIRE_DECRYPTED_T2_LENGTH = tag("DF8102", TagValueType.NUMERIC, "Terminal: length of the clear track 2");

    private EMVTags() {
    }

    /**
     * Builds the single instance for an id and registers it under the key the tag reports from
     * getId(); the label is passed for both of the last two TagImpl arguments.
     */
    private static EmvTag tag(String id, TagValueType type, String name) {
        EmvTag tag = new TagImpl(id, type, name, name);
        // If two constants used the same id, the map would keep only the later one, so find and
        // forBytes would never return the earlier.
        BY_ID.put(tag.getId(), tag);
        return tag;
    }

    /**
     * The tag whose id is the given text (hex digits as ASCII bytes, either case), or null.
     */
    public static EmvTag find(byte[] idText) {
        // The bytes are decoded as US-ASCII and lower-cased, so "9F26" and "9f26" give the same
        // key; a null idText throws from the String constructor.
        return BY_ID.get(new String(idText, StandardCharsets.US_ASCII).toLowerCase());
    }

    /**
     * The tag with these tag bytes: the known instance, or a new one for an unknown id.
     */
    static EmvTag forBytes(byte[] tagBytes) {
        // hexFromBytes yields lower-case text, so {0x5F, 0x20} looks up "5f20".
        EmvTag tag = BY_ID.get(EmvUtils.hexFromBytes(tagBytes));
        // Unknown tags are BINARY, named "Unknown", and a new object each time, so two unknown
        // tags with equal bytes are not ==; compare them by their bytes.
        return tag != null ? tag : new TagImpl(tagBytes, TagValueType.BINARY, "Unknown", "");
    }
}
