/*
 * Holds what a card reader reported for one card: magnetic tracks, holder name, card numbers, KSN,
 * PIN block and EMV tag data. The static cardForData factory turns raw reader bytes into an
 * EncryptedCard or DecryptedCard, chosen by a flag bit. It then validates the result and checks
 * terminal support, and returns both in a CardResult. EMV tags gather in tlvList through addTLV,
 * and buildEmvIccData later encodes them into the ICC data string. A separate tag batch can be
 * filtered into the last application cryptogram. getData and the encryption and PIN getters give
 * payload values, falling back to Defaults, and static helpers do hex conversion, Luhn checking
 * and word capitalization.
 */
package de.evlabex.accept.sdk.swiper;

import android.text.TextUtils;

import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.model.POSEntryMode;
import de.evlabex.accept.sdk.util.CardsUtils;
import de.evlabex.accept.sdk.util.emv.BERTLV;
import de.evlabex.accept.sdk.util.emv.EMVHelper;
import de.evlabex.accept.sdk.util.emv.EMVICCDataEncoder;
import de.evlabex.accept.sdk.util.emv.EmvUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses decide isEft, isEncrypted, isOnlineTransaction and getExtraString, and fill the
 * protected setters while parsing. cardForData picks which subclass is built from its flags byte.
 */
public abstract class Card {
    private static String TAG = Card.class.getSimpleName();

    public static final String DATA_FORMAT_FOR_SEPA = "thor-unimag123";
    /**
     * These two values are the only strings getEncryptionContextVersionForBBPOS returns.
     */
    public static final String ENCRYPTION_CONTEXT_VERSION_ONE = "1";
    public static final String ENCRYPTION_CONTEXT_VERSION_ZERO = "0";

    /**
     * Pairs a parsed card with an error message. The constructor is private, so only cardForData
     * builds results. Every result with a null error carries a non-null card, and an error result
     * may still carry the card that failed validation or the support check.
     */
    public static class CardResult {
        /**
         * Used as the error when a card parsed and validated but fails the terminal support check,
         * or is not EFT while only EFT is allowed. Callers can compare with it to tell this case
         * from corrupt data.
         */
        public static String NOT_SUPPORTED_CARD_CODE = "NOT_SUPPORTED_CARD_CODE";
        private Card card;
        private String error;

        private CardResult(Card card, String error) {
            this.card = card;
            this.error = error;
        }

        public Card getCard() {
            return card;
        }

        public String getError() {
            return error;
        }

        /**
         * Validity depends on the error alone; the card itself is not inspected here.
         */
        public boolean isValid() {
            return error == null;
        }

        @Override
        public String toString() {
            String ret = "..........................\n";
            ret += "Card data:\n";
            ret += card == null ? "N/A" : card.toString();
            ret += "\n";

            ret += "Error:\n";
            ret += error != null ? error : "N/A";
            ret += "\n..........................";

            return ret;
        }
    }

    /**
     * Computed by getPINStatus from the pinEntered flag and whether an encrypted PIN block is
     * stored.
     */
    public enum PINStatus {
        NONE, OFFLINE, ONLINE
    }

    /**
     * A payload description set from outside; when none is set, getData builds one from the EMV
     * data or the tracks.
     */
    public static class Data {
        public final String dataEncoding;
        public final String dataFormat;
        public final String dataValue;
        public Data(String dataEncoding, String dataFormat, String dataValue) {
            this.dataEncoding = dataEncoding;
            this.dataFormat = dataFormat;
            this.dataValue = dataValue;
        }
    }

    /**
     * Starting values for the encryption-context and PIN-block fields, plus the encoding and
     * formats getData uses when no Data was set.
     */
    private interface Defaults {
        String ENCRYPTION_CONTEXT_ALGORITHM = "dukpt";
        String ENCRYPTION_CONTEXT_VALUE = "paymentengine.thor-2";
        String ENCRYPTION_CONTEXT_VERSION = "0";
        String PIN_DATA_ENCODING = "hex";
        String PIN_DATA_FORMAT = "ISO-0";
        String DATA_ENCODING = "hex";
        String DATA_FORMAT_FOR_EMV_ICC = "thor-posmate-chip";
        String DATA_FORMAT_FOR_NON_EMV = "thor-posmate-magstripe";
    }

    /**
     * Captures the digits and '*' between ';' and '=', for example "4111**1111" from
     * ";4111**1111=".
     */
    protected static final String decCardNumberRegexString = ";([0-9\\**]*)=";
    /**
     * Captures the text between '%' and '?', allowing letters, digits, '/', '-', space, '.',
     * backslash, '=' and '^'.
     */
    protected static final String t1DecRegex = "%([0-9A-Za-z\\/\\- \\.\\\\\\=\\^]*)\\?";;
    /**
     * Captures the digits and '=' between ';' and '?'.
     */
    protected static final String t2DecRegex = ";([0-9\\=]*)\\?";
    /**
     * With find() and the '^' anchor, this matches only when the first character is not '%' and
     * the character at index 10 is not '%'. So the data needs at least 11 characters, with no line
     * break before index 10.
     */
    private static final String defaultEftRegex = "(^[^%]).{9}([^%])";
    /**
     * Bit tested in the flags byte given to cardForData; when it is set, the bytes are parsed as
     * an EncryptedCard.
     */
    private static final byte encryptedFlag = 4;

    /**
     * EMV tags that are kept from a transaction update to build the last application cryptogram.
     */
    public static final Set<Integer> TAGS_FOR_TRANSACTION_UPDATE_USED_FOR_TC
        = new HashSet<Integer>();

    static {
        // Tags are stored as ints, so a two-byte tag 9F 26 must map to 0x9F26. Lookups depend on
        // EmvUtils.byteArrayToInt producing the same values.
        TAGS_FOR_TRANSACTION_UPDATE_USED_FOR_TC.add(0x9F26);           // Application Cryptogram.
        TAGS_FOR_TRANSACTION_UPDATE_USED_FOR_TC.add(0x9F27);           // Cryptogram Information Data.
        TAGS_FOR_TRANSACTION_UPDATE_USED_FOR_TC.add(0x9F36);           // Application Transaction Counter.
        TAGS_FOR_TRANSACTION_UPDATE_USED_FOR_TC.add(0x95);              // Terminal Verification Result.
        TAGS_FOR_TRANSACTION_UPDATE_USED_FOR_TC.add(0x9F34);           // CVM Results
        TAGS_FOR_TRANSACTION_UPDATE_USED_FOR_TC.add(0x9B);              // Transaction Status Information.
        TAGS_FOR_TRANSACTION_UPDATE_USED_FOR_TC.add(0x9F5D);

    }

    /**
     * Changed only through setError, which ignores null, so once a subclass records an error it
     * stays. cardForData reads it before validation.
     */
    private String error = null;
    private byte[] rawData = null;
    private String cardHolderName = "";
    private String cardHolderFirstName = "";
    private String cardHolderLastName = "";
    private String cardNumber = "";
    private String eftCardNumber = "";
    private String track1 = "";
    private String track2 = "";
    private String track3 = "";
    private String maskedString = "";
    /**
     * Kept in step with the track strings by setTrack1 to setTrack3, and read by validateCard.
     */
    private boolean hasTrack1 = false;
    private boolean hasTrack2 = false;
    private boolean hasTrack3 = false;
    private String transactionType;
    /**
     * Holds at most one entry per tag byte sequence, because addTLV replaces an existing entry
     * with the same tag.
     */
    private ArrayList<BERTLV> tlvList = new ArrayList<>();
    private String accountNumber;
    /**
     * Starts empty; validateCard rejects any card whose KSN is still empty.
     */
    private String KSN = "";
    private String encryptedPIN = "";
    private String pinKSN = "";
    private String emvICCData = "";
    private String transactionCertificate;
    private String lastApplicationCryptogram;
    private boolean pinEntered = false;
    private String pinInputCapability  = "";
    private String terminalID;
    private String merchantID;
    private String applicationID;
    private String applicationLabel;
    private String authorozationNumber;
    private String terminalVerificationResult;
    private String transactionStatusInfo;
    private String issuerResponseCode;

    private boolean isMaestro = false;
    private boolean isMastercard = false;
    private boolean isAmex = false;
    /**
     * Never null: the constructor creates one and setPOSEntryMode ignores null.
     */
    private POSEntryMode entryMode;

    private String encryptionContextAlgorithm = Defaults.ENCRYPTION_CONTEXT_ALGORITHM;
    private String encryptionContextValue = Defaults.ENCRYPTION_CONTEXT_VALUE;
    private String encryptionContextVersion = Defaults.ENCRYPTION_CONTEXT_VERSION;
    private String pinDataEncoding = Defaults.PIN_DATA_ENCODING;
    private String pinDataFormat = Defaults.PIN_DATA_FORMAT;

    /**
     * When null, getData derives a fresh payload on every call instead of returning this.
     */
    private Data data;

    public Card() {
        entryMode = new POSEntryMode();
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    protected void setAccountNumber(String accNumber) {
        accountNumber = accNumber;
    }

    public String getPOSEntryMode() {
        return entryMode.getEntryMode();
    }

    public void setPOSEntryMode(POSEntryMode mode) {
        if (mode == null) {
            return;
        }

        this.entryMode = mode;
    }

    public void setPINEntered(boolean pinEntered) {
        this.pinEntered = pinEntered;
    }

    /**
     * Returns NONE when no PIN was entered, OFFLINE when a PIN was entered but the encrypted PIN
     * block is null or empty, and ONLINE otherwise.
     */
    public PINStatus getPINStatus() {
        if (!pinEntered) {
            return PINStatus.NONE;
        } else if (TextUtils.isEmpty(encryptedPIN)){
            return PINStatus.OFFLINE;
        } else {
            return PINStatus.ONLINE;
        }
    }

    protected void setIsMaestroCard(boolean isMaestro) {
        this.isMaestro = isMaestro;
    }

    public boolean isMaestroCard() {
        return isMaestro;
    }

    protected void setIsMastercard(boolean isMastercard) {
        this.isMastercard = isMastercard;
    }

    public boolean isMastercard() {
        return isMastercard;
    }

    public boolean isAmex() {
        return isAmex;
    }

    public void setIsAmex(boolean isAmex) {
        this.isAmex = isAmex;
    }

    // ---- EMV ----
    public void addTLV(BERTLV tlv) {
        // Existing entries whose tag bytes equal the new entry's tag bytes are collected first and
        // removed after the loop, because removing while iterating tlvList would throw
        // ConcurrentModificationException.
        ArrayList<BERTLV> rem = new ArrayList<BERTLV>();
        for (BERTLV temp : tlvList) {
            if (Arrays.equals(temp.getTag().getTagBytes(), tlv.getTag().getTagBytes())) {
                rem.add(temp);
            }
        }
        if (rem.size() > 0) {
            tlvList.removeAll(rem);
        }
        // The new entry goes to the end, so replacing a tag moves it after all other tags, which
        // changes its position in the ICC data built later.
        tlvList.add(tlv);
    }

    /**
     * Encodes every collected TLV in list order and stores the same string as both the EMV ICC
     * data and the transaction certificate. Once that string is non-empty, hasEMVIccData becomes
     * true and getData switches to the chip format.
     */
    public void buildEmvIccData() throws IOException {
        L.v(TAG + "-buildEmvIccData", "Got " + tlvList.size() + " tags");
        String cryptogram = EMVICCDataEncoder.buildEmvIccData(tlvList);
        setEMVICCData(cryptogram);
        setTransactionCertificate(cryptogram);
    }

    /**
     * Keeps only the batch tags listed in TAGS_FOR_TRANSACTION_UPDATE_USED_FOR_TC and stores their
     * encoding as the last application cryptogram. tlvList, the ICC data and the transaction
     * certificate are left unchanged.
     */
    public void setApplicationCryptogramToTheCard(String tlvBatchData) throws IOException {
        ArrayList<BERTLV> cryptoTags = new ArrayList<>();

        List<BERTLV> tags;
        try {
            tags = EMVHelper.parseString(tlvBatchData);
        } catch(EMVHelper.EMVHelperException e) {
            // Parse failures are rethrown as IOException, so callers handle one checked exception
            // type for both parsing and encoding.
            throw new IOException(e);
        }

        for (BERTLV tag : tags) {
            if (TAGS_FOR_TRANSACTION_UPDATE_USED_FOR_TC.contains(
                    EmvUtils.byteArrayToInt(tag.getTag().getTagBytes()))) {
                cryptoTags.add(tag);
            }
        }
        String cryptogram  = EMVICCDataEncoder.buildEmvIccData(cryptoTags);
        setLastApplicationCryptogram(cryptogram);
    }
    // ---- EMV ----

    public boolean hasEMVIccData() {
        return !TextUtils.isEmpty(emvICCData);
    }

    public boolean hasPIN() {
        return !TextUtils.isEmpty(encryptedPIN);
    }

    public static CardResult cardForData(String hexString, byte flags, String eftRegexp, CardsUtils cardUtils, boolean supportOnlyEft) {
        // A null hex string gives null bytes, which leads to the "Card data is empty" result.
        byte[] data = hexToByte(hexString);
        return cardForData(data, flags, eftRegexp, cardUtils, supportOnlyEft);
    }

    public ArrayList<BERTLV> getTLVList() {
        return tlvList;
    }

    /**
     * Order of checks: empty input, then length, EFT detection, subclass parsing, the subclass's
     * own error, validateCard, and finally terminal support. The first error found is the one
     * reported.
     */
    public static CardResult cardForData(byte[] data, byte flags, String eftRegexp, CardsUtils cardUtils, boolean supportOnlyEft) {
        try {
            L.e("CARDDATA", "" + (data != null ? String.valueOf(data.length) : "null"));
            // checking data for null and length
            if (data != null && data.length > 0) {
                // One to five bytes count as corrupt; null or zero-length input goes to the else
                // branch instead.
                if (data.length < 6) {
                    return new CardResult(null, "Card data is corrupted");
                }

                // Bytes are decoded with the platform default charset so the EFT pattern can run
                // over them as text.
                String rawData = new String(data);

                // A null or empty pattern falls back to defaultEftRegex; a supplied pattern with
                // invalid syntax throws and becomes an "Unexpected error" result.
                if (eftRegexp == null || eftRegexp.length() <= 0) {
                    eftRegexp = defaultEftRegex;
                }
                Pattern pattern = Pattern.compile(eftRegexp);
                Matcher matcher = pattern.matcher(rawData);

                boolean isEft = false;
                if (matcher.find()) {
                    isEft = true;
                }

                Card card;
                // For example, flags 0x05 has bit 0x04 set and yields an EncryptedCard, while 0x03
                // yields a DecryptedCard.
                if ((flags & encryptedFlag) > 0) {
                    card = new EncryptedCard(data, isEft);
                } else {
                    card = new DecryptedCard(data, isEft);
                }

                // If the subclass constructor recorded a parse error, validation and the support
                // check are skipped, but the card is still returned with that error.
                String error = card.getError();

                if (error == null) {
                    error = validateCard(card);
                }

                if (error == null) {
                    // With supportOnlyEft, a non-EFT card is rejected even when the terminal
                    // supports its number. cardUtils is consulted only after validation passes.
                    if (supportOnlyEft) {
                        if (!isEft || !cardUtils.isSupportedCardForTerminal(card.getCardNumber())) {
                            error = CardResult.NOT_SUPPORTED_CARD_CODE;
                        }
                    } else if (!cardUtils.isSupportedCardForTerminal(card.getCardNumber())) {
                        error = CardResult.NOT_SUPPORTED_CARD_CODE;
                    }
                }

                return new CardResult(card, error);

            } else {
                return new CardResult(null, "Card data is empty");
            }
        } catch (Exception ex) {
            return new CardResult(null, "Unexpected error: " + ex.getMessage());
        }
    }

    protected void setCardHolderName(String name)
    {
        try
        {
            // A null name makes capitalizeWords throw, so the raw value is kept.
            this.cardHolderName = capitalizeWords(name);
        }
        catch(Exception ex)
        {
            this.cardHolderName = name;
        }

        try
        {
            String[] parts;
            // For a '/'-separated name, "DOE/JOHN" gives first name "Doe" and last name "John".
            // These are split from the raw name, while cardHolderName becomes "Doe John".
            if(name.contains("/")) {
                parts = name.split("/");
                this.cardHolderFirstName = capitalizeWords(parts[0]);
                if (parts.length > 1) {
                    this.cardHolderLastName = capitalizeWords(parts[1]);
                }
            } else {
                // Otherwise the capitalized name is split on spaces: the first word becomes the
                // last name and the remaining words, joined by single spaces, the first name. For
                // example, "SMITH JOHN PAUL" gives last name "Smith" and first name "John Paul".
                parts = cardHolderName.split(" ");
                this.cardHolderLastName = parts[0];
                String sep = "";

                for(int partsIteratorInc = 1; partsIteratorInc < parts.length; partsIteratorInc++)
                {
                    this.cardHolderFirstName += sep +parts[partsIteratorInc];
                    if(sep.length()<1)
                        sep=" ";
                }
            }
        }
        catch(Exception ex)
        {
            // Reached on any exception, such as a null name: the whole name becomes the last name
            // and the first name is cleared.
            this.cardHolderLastName = name;
            this.cardHolderFirstName = "";
        }
    }

    public void setCardNumber(String number)
    {
        this.cardNumber = number;
    }

    public void setRawData(byte[] rawData)
    {
        this.rawData = rawData;
    }

    protected void setMaskedString(String maskedString)
    {
        this.maskedString = maskedString;
    }

    protected void setKSN(String KSN)
    {
        this.KSN = KSN;
    }

    protected void setTrack1(String track1)
    {
        this.track1 = track1;
        // A null or empty track clears the flag, which validateCard and toString rely on instead
        // of the string itself.
        if(track1!=null && track1.length()>0)
            this.hasTrack1 = true;
        else
            this.hasTrack1 = false;
    }

    protected void setTrack2(String track2)
    {
        this.track2 = track2;
        if(track2!=null && track2.length()>0)
            this.hasTrack2 = true;
        else
            this.hasTrack2 = false;
    }

    protected void setTrack3(String track3)
    {
        this.track3 = track3;
        if(track3!=null && track3.length()>0)
            this.hasTrack3 = true;
        else
            this.hasTrack3 = false;
    }

    protected void setEftCardNumber(String cardNumber) {
        this.eftCardNumber = cardNumber;
    }

    public String getMaskedString()
    {
        return this.maskedString;
    }

    public String getKSN()
    {
        return this.KSN;
    }

    protected byte[] getRawData()
    {
        return this.rawData;
    }

    public abstract boolean isEft();

    public abstract boolean isEncrypted();

    public abstract boolean isOnlineTransaction();

    protected String getError()
    {
        return this.error;
    }

    public String getCardHolderName()
    {
        return this.cardHolderName;
    }

    public String getCardHolderFirstName()
    {
        return this.cardHolderFirstName;
    }

    public String getCardHolderLastName()
    {
        return this.cardHolderLastName;
    }

    public String getCardNumber()
    {
        return this.cardNumber;
    }

    public String getEftCardNumber()
    {
        return this.eftCardNumber;
    }

    public boolean hasTrack1()
    {
        return this.hasTrack1;
    }

    public boolean hasTrack2()
    {
        return this.hasTrack2;
    }

    public boolean hasTrack3()
    {
        return this.hasTrack3;
    }

    public String getTrack1()
    {
        return this.track1;
    }

    public String getTrack2()
    {
        return this.track2;
    }

    public String getTrack3()
    {
        return this.track3;
    }

    public String getEncryptedPIN() {
        return this.encryptedPIN;
    }

    public String getEMVIccData() {
        return this.emvICCData;
    }

    public String getPINKSN() {
        return this.pinKSN;
    }

    public void setEncryptedPIN(String pin) {
        this.encryptedPIN = pin;
    }

    public void setPINKSN(String ksn) {
        this.pinKSN = ksn;
    }

    public void setEMVICCData(String emvData) {
        this.emvICCData = emvData;
    }

    public String getTransactionType() {
        return this.transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public boolean hasTransactionType() {
        return !TextUtils.isEmpty(transactionType);
    }

    public String getCardLast4() {
        // Unencrypted EFT cards read eftCardNumber and all others read cardNumber; "12345678"
        // gives "5678".
        if (isEft() && !isEncrypted()) {
            if (eftCardNumber != null && eftCardNumber.length() >= 4) {
                return eftCardNumber.substring(eftCardNumber.length() - 4, eftCardNumber.length());
            }
        } else {
            if (cardNumber != null && cardNumber.length() >= 4) {
                return cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
            }
        }
        // Returned when the chosen number is null or shorter than four characters, which
        // validateCard treats as corrupt data.
        return "";
    }

    public static String capitalizeWords(String inputString) {
        // Splits on whitespace, backslash, dot and slash. Consecutive separators leave empty
        // pieces, which the isEmpty check skips, so "JOHN..DOE/JR" gives "John Doe Jr".
        String[] parts = inputString.split("[\\s\\\\\\./]");
        String res = "";
        for (int i = 0; i < parts.length; i++) {
            if (!TextUtils.isEmpty(parts[i])) {
                char firstCapital = Character.toUpperCase(parts[i].charAt(0));
                res = res + " " + firstCapital + parts[i].substring(1, parts[i].length()).toLowerCase();
            }
        }
        // Trimming drops the leading space added before the first word; input with no words gives
        // "".
        return res.trim();
    }

    public static String hexToAscii(String s) {
        StringBuilder output = new StringBuilder();
        // Reads two hex digits per character, so "4142" gives "AB". An odd length throws
        // StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
        for (int i = 0; i < s.length(); i += 2) {
            String str = s.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * Checking card number with the Luhn algorithm
     *
     * @param fullCardNumber full card number (last 4 digits included)
     * @return validation result (true, false)
     */
    public static boolean luhnTest(String fullCardNumber) {
        // Traced on "79927398713": the reversed digits at even positions sum to 42 and the doubled
        // odd positions to 28. The total, 70, is divisible by 10, so the test passes.
        int s1 = 0, s2 = 0;
        String reverse = new StringBuffer(fullCardNumber).reverse().toString();
        for (int i = 0; i < reverse.length(); i++) {
            int digit = Character.digit(reverse.charAt(i), 10);
            if (i % 2 == 0) {
                s1 += digit;
            } else {
                s2 += 2 * digit;
                // Doubling a digit of 5 or more gives a two-digit value; subtracting 9 equals
                // adding its digits, so 7 becomes 14 and then 5.
                if (digit >= 5) {
                    s2 -= 9;
                }
            }
        }
        return (s1 + s2) % 10 == 0;
    }

    public static String getHexStringFromBytes(byte[] data) {
        if (data == null)
            return null;
        if (data.length <= 0)
            return "";

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF stops sign extension: byte 0xF0 is -16 and becomes 240, giving
            // "f0". A single digit is padded, so 0x0A gives "0a", and all output is lowercase.
            String fix = Integer.toHexString(0xFF & data[i]);
            if (fix.length() == 1) {
                fix = "0" + fix;
            }
            hexString.append(fix);
        }
        return hexString.toString();
    }

    public static byte[] hexToByte(String inString) {
        if (inString == null) {
            return null;
        }
        int len = inString.length();
        // Expects an even number of hex digits; "0A1F" gives bytes 0x0A and 0x1F, and an odd count
        // reads past the end and throws StringIndexOutOfBoundsException.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(inString.charAt(i), 16) << 4) + Character.digit(inString.charAt(i + 1), 16));
        }
        return data;
    }

    protected void setError(String error) {
        // Null is ignored, so an error recorded earlier cannot be cleared through this setter.
        if (error == null) {
            return;
        }
        this.error = error;
    }

    private static String validateCard(Card card) {
        // Encrypted EFT cards need track 3, unencrypted EFT cards need track 2, and non-EFT cards
        // need track 2 whether encrypted or not.
        if (card.isEft()) {
            if (card.isEncrypted() && !card.hasTrack3()) {
                return "Encrypted eft card should have track 3";
            }
            if (!card.isEncrypted() && !card.hasTrack2()) {
                return "Decrypted eft card should have at least track 2";
            }
        } else {
            if (!card.hasTrack2()) {
                return "CC card should always have track 2";
            }
        }
        try {
            // The last four characters must be non-empty and parse as an integer, and the KSN must
            // be non-empty. For example, "12a4" fails to parse and yields "Card data is
            // corrupted".
            if (card.getCardLast4() != null && card.getCardLast4().length() != 0) {
                if (Integer.valueOf(card.getCardLast4()) != null && card.getKSN().length() != 0) {
                    return null;
                } else {
                    return "Card data is corrupted";
                }

            } else {
                return "Card data is corrupted";
            }
        } catch (NumberFormatException ex) {
            return "Card data is corrupted";
        }
    }

    private String formatStringValue(String value) {
        // Null and empty values both print as "N/A".
        return TextUtils.isEmpty(value) ? "N/A" : value;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Encrypted: " + isEncrypted() + "\n");
        // The masked string and KSN are printed only for encrypted cards; subclass details are
        // appended last through getExtraString.
        if (this.isEncrypted()) {
            builder.append(" > masked string: " + this.getMaskedString() + "\n");
            builder.append("KSN: " + formatStringValue(this.getKSN()) + "\n");
        }
        builder.append("EncryptionContextValue: " + encryptionContextVersion  + "\n");

        builder.append("Is eft: " + isEft() + "\n");

        builder.append("Last 4: " + formatStringValue(getCardLast4()) + "\n");

        builder.append("Card holder: " + formatStringValue(this.getCardHolderName()) + "\n");
        builder.append(" > last name: " + formatStringValue(this.getCardHolderLastName()) + "\n");
        builder.append(" > first name: " + formatStringValue(this.getCardHolderFirstName()) + "\n");
        builder.append("Byte data length: " + (this.getRawData() == null ? "null" : this.getRawData().length) + "\n");
        builder.append("Tracks:\n");
        builder.append(" > track1 length: " + ((this.getTrack1() != null && this.hasTrack1()) ? this.getTrack1().length() : "N/A") + "\n");
        builder.append(" > track2 length: " + ((this.getTrack2() != null && this.hasTrack2()) ? this.getTrack2().length() : "N/A") + "\n");
        builder.append(" > track3 length: " + ((this.getTrack3() != null && this.hasTrack3()) ? this.getTrack3().length() : "N/A") + "\n");
        builder.append("Is online (preauthorized): " + isOnlineTransaction() + "\n");
        builder.append(getExtraString());

        return builder.toString();
    }

    protected abstract String getExtraString();

    public String getTerminalID() {
        return terminalID;
    }

    protected void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public String getMerchantID() {
        return merchantID;
    }

    protected void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    protected void setApplicationLabel(String applicationLabelName) {
        this.applicationLabel = applicationLabelName;
    }

    public String getApplicationID() {
        return applicationID;
    }

    protected void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getTransactionCertificate() {
        return transactionCertificate;
    }

    protected void setTransactionCertificate(String transactionCertificate) {
        this.transactionCertificate = transactionCertificate;
    }

    public String getLastApplicationCryptogram() {
        return lastApplicationCryptogram;
    }

    private void setLastApplicationCryptogram(String lastApplicationCryptogram) {
        this.lastApplicationCryptogram = lastApplicationCryptogram;
    }

    public String getAuthorozationNumber() {
        return authorozationNumber;
    }

    public void setAuthorozationNumber(String authorozationNumber) {
        this.authorozationNumber = authorozationNumber;
    }

    public String getTerminalVerificationResult() {
        return terminalVerificationResult;
    }

    protected void setTerminalVerificationResult(String terminalVerificationResult) {
        this.terminalVerificationResult = terminalVerificationResult;
    }

    protected void setTransactionStatusInfo(String transactionStatusInformation) {
        this.transactionStatusInfo = transactionStatusInformation;
    }

    public String getTransactionStatusInfo() {
        return transactionStatusInfo;
    }

    public String getPinInputCapability() {
        return pinInputCapability;
    }

    protected void setPinInputCapability(String pinInputCapability) {
        this.pinInputCapability = pinInputCapability;
    }

    public String getIssuerResponseCode() {
        return issuerResponseCode;
    }

    protected void setIssuerResponseCode(String issuerResponseCode) {
        this.issuerResponseCode = issuerResponseCode;
    }

    public String getEncryptionContextAlgorithm() {
        return encryptionContextAlgorithm;
    }

    public void setEncryptionContextAlgorithm(String encryptionContextAlgorithm) {
        this.encryptionContextAlgorithm = encryptionContextAlgorithm;
    }

    public String getEncryptionContextValue() {
        return encryptionContextValue;
    }

    public void setEncryptionContextValue(String encryptionContextValue) {
        this.encryptionContextValue = encryptionContextValue;
    }

    public String getEncryptionContextVersion() {
        return encryptionContextVersion;
    }

    public void setEncryptionContextVersion(String encryptionContextVersion) {
        // Logs "0-production" only for exactly "0", and "1-test" for anything else, including
        // null.
        L.e(TAG, "ENCRYPTION_CONTEXT_VERSION: " + ("0".equals(encryptionContextVersion) ? "0-production " : "1-test"));
        this.encryptionContextVersion = encryptionContextVersion;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        // A Data set through setData always wins. Otherwise, stored EMV data selects the chip
        // format with track 2 as the value. Without EMV data, the three tracks are joined with
        // '+', so tracks "A", "B" and "" give "A+B+".
        if (data == null) {
            if (hasEMVIccData()) {
                return new Data(Defaults.DATA_ENCODING, Defaults.DATA_FORMAT_FOR_EMV_ICC, this.getTrack2());
            } else {
                String tracksData = this.getTrack1() + '+'+ this.getTrack2() + '+' +this.getTrack3();
                return new Data(Defaults.DATA_ENCODING, Defaults.DATA_FORMAT_FOR_NON_EMV, tracksData);
            }
        }

        return data;
    }

    public String getPinDataEncoding() {
        return pinDataEncoding;
    }

    public String getPinDataFormat() {
        return pinDataFormat;
    }

    public void setPinDataFormat(String pinDataFormat) {
        this.pinDataFormat = pinDataFormat;
    }

    public void setPinDataEncoding(String pinDataEncoding) {
        this.pinDataEncoding = pinDataEncoding;
    }

    public String getEncryptionContextVersionForBBPOS(String KSN) {

        // Returns "1" for a KSN starting with "0000", "FFFF" or "8888", and "0" otherwise. The
        // check is case-sensitive, so a KSN starting with "ffff" gives "0". A null KSN throws
        // NullPointerException, and the result is not stored in encryptionContextVersion.
        if (KSN.startsWith("0000")) {
            return "1";
        }

        if (KSN.startsWith("FFFF")) {
            return "1";
        }

        if (KSN.startsWith("8888")) {
            return "1";
        }

        return "0";
    }
}
