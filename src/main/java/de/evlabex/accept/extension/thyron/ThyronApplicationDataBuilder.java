/*
 * Turns the backend's AcceptTerminalConfiguration, whose values are mostly strings, into the two
 * structures the terminal needs: a Level2Data for initialisation and, for each card application,
 * an EPOS_GetTransactionAppData_42 answer. Per-AID settings are chosen by findValueForAid, numbers
 * go through parseLong and parseDecimal, and fixed-width hex or text values go through fixed.
 * Every missing or malformed value ends in an IllegalArgumentException, so the caller can handle
 * all configuration errors in one place. The Context only supplies the merchant language.
 */
package de.evlabex.accept.extension.thyron;

import android.content.Context;
import android.text.TextUtils;

import de.evlabex.accept.extension.thyron.model.Level2Data;
import de.evlabex.accept.extension.thyron.packet.EPOS_GetTransactionAppData_42;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.backend.AcceptTerminalAidConfiguration;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;
import de.evlabex.accept.sdk.model.EMVConfig;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the terminal's initialisation data and the per-AID application data from the terminal
 * configuration that the backend gives, in the widths the packets send them.
 */
public class ThyronApplicationDataBuilder {

    /**
     * Used for all three timeouts of the initialisation data, in seconds.
     */
    private static final long TIMEOUT_SECONDS = 30;

    /**
     * May be null; the device's default locale then gives the language.
     */
    private final Context context;

    public ThyronApplicationDataBuilder(Context context) {
        this.context = context;
    }

    /**
     * Value for the AID: an entry for the AID itself, else for the longest key the AID starts with
     * (e.g. the RID), else the entry for defaultKey.
     */
    public <T> T findValueForAid(Map<String, T> map, String aid, String defaultKey) {
        if (map == null) {
            return null;
        }
        String best = null;
        // Keys match as case-insensitive prefixes and the longest one wins: for aid "abcdef" with
        // keys "AB" and "ABCD", "ABCD" is chosen. Empty keys never match, and a null aid goes
        // straight to defaultKey.
        if (aid != null) {
            for (String key : map.keySet()) {
                if (!TextUtils.isEmpty(key) && aid.toUpperCase(Locale.US).startsWith(key.toUpperCase(Locale.US))
                        && (best == null || key.length() > best.length())) {
                    // The strict > keeps the first key seen when two of equal length match, which
                    // can only happen for keys that differ in case alone.
                    best = key;
                }
            }
        }
        // The fallback entry can itself be absent, which gives null; the callers check for that.
        return map.get(best != null ? best : defaultKey);
    }

    public EPOS_GetTransactionAppData_42 buildApplicationDataResponse(AcceptTerminalConfiguration atc, String aid,
            boolean allowPromptingGratuity, BigDecimal amountMinor, BigDecimal cashBackMinor,
            AcceptSDK.CashBack cashBack) throws IllegalArgumentException {
        if (atc == null) {
            throw new IllegalArgumentException("No terminal configuration");
        }
        // The AID configuration is required; TID and MID fall back to the configuration's default
        // keys and must not be empty.
        AcceptTerminalAidConfiguration aidConf = findValueForAid(atc.aidConfigurations, aid, "default");
        if (aidConf == null) {
            throw new IllegalArgumentException("No configuration for AID " + aid);
        }
        String tid = findValueForAid(atc.applicationTid, aid, AcceptTerminalConfiguration.DEFAULT_TID_KEY);
        String mid = findValueForAid(atc.applicationMid, aid, AcceptTerminalConfiguration.DEFAULT_MID_KEY);
        if (TextUtils.isEmpty(tid) || TextUtils.isEmpty(mid)) {
            throw new IllegalArgumentException("No terminal or merchant id for AID " + aid);
        }

        // The amounts are already in minor units; longValue drops any fraction, and a null
        // cash-back counts as 0.
        long amount = amountMinor.longValue();
        long other = cashBackMinor == null ? 0 : cashBackMinor.longValue();
        // An empty transaction type in the configuration means 0.
        long transactionType = parseLong(aidConf.emvTransactionType, 0);
        // In masterVisaCashBack mode the type becomes 9 and the amount includes the cash-back, so
        // 1000 plus 200 is sent as 1200, with 200 as the other amount. Any other active mode sets
        // type 1 and keeps the amount as given. With cash-back off or null, the other amount is
        // forced to 0 and the configured type stays.
        if (cashBack == AcceptSDK.CashBack.masterVisaCashBack) {
            transactionType = 9;
            amount += other;
        } else if (cashBack != null && cashBack != AcceptSDK.CashBack.off) {
            transactionType = 1;
        } else {
            other = 0;
        }

        // The packet is built as a successful answer, dated at the moment it is built.
        EPOS_GetTransactionAppData_42 p = new EPOS_GetTransactionAppData_42(BasePacket.ResponseCode.SUCCESS);
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_DATE, new Date());
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_TRANSACTION_TYPE, transactionType);
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_AMOUNT, amount);
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_OTHER_AMOUNT, other);
        // An empty acquirer id, threshold or floor limit is set as null, and non-numeric text
        // throws.
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_ACQUIRER_ID, parseDecimal(aidConf.acquirerIdentifier));
        // The TID is padded with spaces on the right to 8 characters, so "T12" becomes "T12"
        // followed by five spaces; a longer TID keeps its last 8 characters.
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_TERMINAL_ID, fixed(tid, 8, ' ', false));
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_MERCHANT_ID, mid);
        // Hex values are left-padded with zeros: version "2" becomes "0002", and each TAC becomes
        // 10 digits, so "F8" gives "00000000F8". A missing value throws.
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_APP_VERSION_NO, fixed(aidConf.emvApplicationVersionNumber, 4, '0', true));
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_TAC_DEFAULT, fixed(aidConf.emvTacDefault, 10, '0', true));
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_TAC_DENIAL, fixed(aidConf.emvTacDenial, 10, '0', true));
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_TAC_ONLINE, fixed(aidConf.emvTacOnline, 10, '0', true));
        // Accepts true or false in any case; otherwise the value is read as a number, where
        // anything above 0 means 1. Empty means 0, and other text throws.
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_FORCE_ONLINE,
                "true".equalsIgnoreCase(aidConf.emvForceOnline) ? 1L
                        : "false".equalsIgnoreCase(aidConf.emvForceOnline) ? 0L
                        : parseLong(aidConf.emvForceOnline, 0) > 0 ? 1L : 0L);
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_TARGET_PERCENTAGE, parseLong(aidConf.emvTargetPercentage, 0));
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_MAX_TARGET_PERCENTAGE, parseLong(aidConf.emvMaxTargetPercentage, 0));
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_THRESHOLD_VALUE, parseDecimal(aidConf.emvThresholdValue));
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_FLOOR_LIMIT, parseDecimal(aidConf.emvFloorLimit));
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_TDOL, aidConf.emvTdol);
        p.setValue(EPOS_GetTransactionAppData_42.TAG_GETAPP_DDOL, aidConf.emvDdol);
        // The gratuity prompt is added as an extra ICC check only when the caller asks for it.
        if (allowPromptingGratuity) {
            p.addAdditionalConstraintCheck(EPOS_GetTransactionAppData_42.AdditionalConstraintChecksICC.PromptForGratuity);
        }
        return p;
    }

    public Level2Data buildLevel2InitializationPacket(AcceptTerminalConfiguration atc, long serialNo,
            AcceptSDK.CashBack cashBack) throws IllegalArgumentException {
        if (atc == null) {
            throw new IllegalArgumentException("No terminal configuration");
        }
        Level2Data data = new Level2Data();
        // The serial is written as 8 digits: 1234 becomes "00001234", and a longer number keeps
        // its last 8 digits.
        data.setTerminalSerial(fixed(String.valueOf(serialNo), 8, '0', true));
        // Terminal type defaults to 22 when the configuration leaves it empty; country code and
        // merchant category default to 0.
        data.setTerminalType(parseLong(atc.emvTerminalType, 22));
        data.setTerminalCountryCode(parseLong(atc.terminalCountryCode, 0));
        data.setTerminalCapabilities(fixed(atc.terminalCapabilities, 6, '0', true));
        // The additional capabilities are 10 hex digits, that is 5 bytes.
        String additional = fixed(atc.terminalAdditionalCapabilities, 10, '0', true);
        if (cashBack != null && cashBack != AcceptSDK.CashBack.off) {
            // first byte, bit 5: cashback
            int first = Integer.parseInt(additional.substring(0, 2), 16) | 0x10;
            // With "6000F0A001", the first byte 0x60 becomes 0x70 and is written back as two
            // upper-case hex digits, giving "7000F0A001". Non-hex leading digits make parseInt
            // throw NumberFormatException, which is itself an IllegalArgumentException.
            additional = String.format(Locale.US, "%02X", first) + additional.substring(2);
        }
        data.setAdditionalCapabilities(additional);
        String currency = atc.currencyCode == null ? "" : atc.currencyCode.trim();
        // Three letters are looked up as an alphabetic currency code, giving its numeric code and
        // exponent. Anything else is read as the numeric code itself with exponent 2, and an empty
        // value gives 0.
        if (currency.matches("[A-Za-z]{3}")) {
            // the host gives the alphabetic code of the payment's currency
            data.setCurrencyCode(EMVConfig.getNumericCurrencyCode(currency.toUpperCase(Locale.US)));
            data.setCurrencyExponent(EMVConfig.getCurrencyExponent(currency.toUpperCase(Locale.US)));
        } else {
            data.setCurrencyCode(parseLong(currency, 0));
            data.setCurrencyExponent(2);
        }
        data.setMerchantCategoryCode(parseLong(atc.merchantCategoryCode, 0));
        String name = atc.merchantName == null ? "" : atc.merchantName;
        // The name is cut to its first 32 characters, unlike fixed, which keeps the last ones.
        data.setMerchantNameLocation(name.length() > 32 ? name.substring(0, 32) : name);
        // Only the first character of the category is kept; an empty or null category gives R.
        data.setTransCategoryCode(TextUtils.isEmpty(atc.transactionCategoryCode) ? "R" : atc.transactionCategoryCode.substring(0, 1));
        data.setTimeou1(TIMEOUT_SECONDS);
        data.setTimeout2(TIMEOUT_SECONDS);
        data.setTimeout3(TIMEOUT_SECONDS);
        // The operator PIN is copied only when the SDK is initialised and has an EMV
        // configuration; otherwise it stays unset.
        if (AcceptSDK.isInitialized() && AcceptSDK.getEMVConfig() != null) {
            data.setOperatorPIN(AcceptSDK.getEMVConfig().getOperatorPIN());
        }
        // The language comes from the Context's configuration, or from the device default when no
        // Context was given.
        String language = context != null ? context.getResources().getConfiguration().locale.getLanguage()
                : Locale.getDefault().getLanguage();
        // The language is padded or cut to two characters and lower-cased: "de" stays "de", an
        // empty language gives two spaces, and a three-letter code keeps its last two letters.
        data.setMerchantLanguageCode(fixed(language, 2, ' ', false).toLowerCase(Locale.US));
        return data;
    }

    /**
     * Pads or cuts the value to exactly length characters. Padding goes in front when left is true
     * and behind otherwise, and a value that is too long keeps its tail, so "123456789" cut to 8
     * gives "23456789". A null value counts as a missing required value and throws.
     */
    private static String fixed(String value, int length, char pad, boolean left) {
        if (value == null) {
            throw new IllegalArgumentException("Missing value of " + length + " characters");
        }
        if (value.length() > length) {
            return value.substring(value.length() - length);
        }
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < length) {
            if (left) {
                sb.insert(0, pad);
            } else {
                sb.append(pad);
            }
        }
        return sb.toString();
    }

    /**
     * Empty or null gives the default. Other text is trimmed, so " 22 " gives 22, and a non-number
     * such as "x" is rethrown as IllegalArgumentException with the cause kept.
     */
    private static long parseLong(String value, long defaultValue) {
        try {
            return TextUtils.isEmpty(value) ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + value, e);
        }
    }

    /**
     * Empty or null gives null; other text is trimmed and parsed exactly, so "50.00" keeps its two
     * decimal places.
     */
    private static BigDecimal parseDecimal(String value) {
        try {
            return TextUtils.isEmpty(value) ? null : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + value, e);
        }
    }
}
