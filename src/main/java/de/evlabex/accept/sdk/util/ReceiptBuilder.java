package de.evlabex.accept.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.R;
import de.evlabex.accept.sdk.EvlabexAPI;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.PaymentItem;
import de.evlabex.accept.sdk.util.emv.BERTLV;
import de.evlabex.accept.sdk.util.emv.EMVTags;
import de.evlabex.accept.sdk.util.emv.EMVUtil;
import de.evlabex.accept.sdk.util.emv.EmvUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class, which collects all available information from the payment regarding one transaction,
 * so this information can be used to print receipt.
 */
public class ReceiptBuilder {
    private final String TAG = ReceiptBuilder.class.getSimpleName();

    @SuppressLint("SimpleDateFormat")
    public ReceiptBuilder() {

    }

    public void writeToSDFile(String content, Payment p){
        // Find the root of the external storage.
        File root = Environment.getExternalStorageDirectory();
        // Receipts go into an "accept" folder in the root of external storage; mkdirs returns
        // false both on failure and when the folder already exists, so the log line does not tell
        // them apart.
        File dir = new File (root.getAbsolutePath() + "/accept");
        if (dir.mkdirs()){
            L.d(TAG, "folder was created");
        } else {
            L.d(TAG, "folder was not created");
        }
        // The file name comes from the receipt number, so writing a payment with the same number
        // again replaces the earlier file.
        File file = new File(dir, "receipt-" + getReceiptNumber(p) + ".html");
        try {
            FileOutputStream f = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(f);
            pw.println(content);
            pw.flush();
            pw.close();
            f.close();
            L.i(TAG, "******* File SUCCESSFULLY CREATED *******");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            L.i(TAG, "******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * method used to get merchant name and surname.
     *
     * @return merchant name and surname.
     */
    public static String getMerchantNameAndSurname() {
        return AcceptSDK.getMerchantName();
    }

    /**
     * method used to get merchant first address line.
     *
     * @return merchant first address line
     */
    public static String getMerchantAddressLine1() {
        return AcceptSDK.getMerchantAddressLine1();
    }

    /**
     * method used to get merchant second address line.
     *
     * @return merchant second address line
     */
    public static String getMerchantAddressLine2() {
        return AcceptSDK.getMerchantAddressLine2();
    }

    /**
     * method used to get merchant city.
     *
     * @return merchant city.
     */
    public static String getMerchantAddressCity() {
        return AcceptSDK.getMerchantAddressCity();
    }

    /**
     * method used to get merchant zip code.
     *
     * @return merchant zip code.
     */
    public static String getMerchantAddressZipCode() {
        return AcceptSDK.getMerchantAddressZipCode();
    }

    /**
     * method used to get the merchant country.
     *
     * @return the merchant country.
     */
    public static String getMerchantCountryCode() {
        return AcceptSDK.getMerchantCountryCode();
    }

    /**
     * method used to get total amount of the payment, which was already done.
     *
     * @param payment final payment with all information about payment itself
     * @return BigDecimal of total amount
     */
    public static BigDecimal getTransactionAmount(Payment payment) {
        // With cashback the receipt amount is the payment total plus the cashback amount;
        // otherwise it is the total alone.
        if(payment.containsCashback()){
            return payment.getTotalAmount().add(payment.getCashbackItem().getAmount());
        }
        return payment.getTotalAmount();
    }

    /**
     * method used to get type of currency in which transaction was done.
     *
     * @param payment final payment with all information about payment itself
     *
     * @return currency of the payment.
     *
     */
    public static String getTransactionCurrency(Payment payment) {
        return payment.getCurrency();
    }

    /**
     * method used to get the date of transaction.
     *
     * @param payment final payment with all information about payment itself
     * @return date
     */
    public static long getTransactionDate(Payment payment) {
        return payment.getProcessUTC();
    }

    /**
     * method used to get the date of transaction.
     *
     * @param payment      final payment with all information about payment itself
     * @param dateTimeForm date time formater
     * @return date
     */
    public static String getTransactionDate(Payment payment, SimpleDateFormat dateTimeForm) {
        // getProcessUTC is used as epoch milliseconds; the printed time zone is whatever the given
        // formatter is set to.
        Date date = new Date(payment.getProcessUTC());

        return dateTimeForm.format(date);
    }

    /**
     * method used to get the description of goods and service.
     *
     * @param context context used to resolve the default description
     * @param payment final payment with all information about payment itself
     * @return description of goods and services.
     */
    public static List<String> getDescriptionOfGoodsAndServices(Context context, Payment payment) {
        // One entry per payment item, in item order, with the localized default text standing in
        // for an empty or null note, so the list size always matches the item count.
        ArrayList<String> description = new ArrayList<>();
        for (PaymentItem item : payment.getPaymentItems()) {
            if (TextUtils.isEmpty(item.getNote())) {
                description.add(context.getString(R.string.acceptsdk_no_description));
            } else {
                description.add(item.getNote());
            }
        }
        return description;
    }

    /**
     * method used to get cardholder signature
     *
     * @param payment final payment with all information about payment itself
     * @return signature of the payment.
     */
    public static String getCardHolderSignature(Payment payment) {
        return payment.getSignature();
    }

    /**
     * method used to get the type of transaction.
     *
     * @param payment final payment with all information about payment itself
     * @return if available, transaction type as a string.
     */
    public static String getTransactionType(Payment payment) {

        String emvTransactionType = payment.getEMVTransacionType();
        if (TextUtils.isEmpty(emvTransactionType)) {
            // a single 0x00 value read from the certificate is reported as "00"
            emvTransactionType = getTagFromTLVTransactionCertificate(EMVTags.TRANSACTION_TYPE.getId(), true, payment.getTransactionCertificate());
            // With returnString set, a one-byte value of 0x00 decodes to a single NUL character,
            // which would print as nothing; it is rewritten to the two-digit "00" instead.
            if (emvTransactionType != null && emvTransactionType.length() == 1 && emvTransactionType.charAt(0) == 0x00) {
                emvTransactionType = "00";
            }
        }
        return emvTransactionType;
    }

    /**
     * method used to get card number.
     * @param payment final payment with all information about payment itself
     * @return the card number
     */
    public static String getCardNumber(Payment payment){
        return payment.getCardNumber();
    }

    /**
     * method used to get card number masked according to the requirements
     * @param payment final payment with all information about payment itself
     * @return the masked card number
     */
    public static String getMaskedCardNumber(Payment payment){
        // A 4-character number is taken as last four digits only, so 1234 becomes
        // XXXX-XXXX-XXXX-1234. Longer than 6 keeps the first six and last four with six stars
        // between, so 4111111111111111 becomes 411111******1111 whatever the original length.
        // Lengths 5 and 6 are returned unmasked.
        String cardNo = payment.getCardNumber();
        if (TextUtils.isEmpty(cardNo))
            return "";

        if (cardNo.length() == 4) {
            cardNo =  "XXXX-XXXX-XXXX-" + cardNo;
        } else if(cardNo.length() > 6) {
            cardNo = cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4, cardNo.length());
        }

        return cardNo;
    }

    /**
     * method used to get authorisation code.
     * @param payment final payment with all information about payment itself
     * @return the authorisation code
     */
    public static String getAuthorisationCode(Payment payment){
        return payment.getAuthorizationCode();
    }

    /**
     * method used to get the application ID (AID)
     * @param payment final payment with all information about payment itself
     * @return AID
     */
    public static String getAID(Payment payment){
        String POSEntryMode = payment.getPOSEntryMode();
        String AID = payment.getApplicationID();
        // For entry modes starting with 07 or 91, the same prefixes isContactless and
        // getCardPaymentMethod treat as contactless, the AID is cut to its first 14 characters.
        // getPOSEntryMode and getApplicationID must not be null here.
        if((POSEntryMode.startsWith("07") || POSEntryMode.startsWith("91")) && AID.length() > 14){
            return AID.substring(0, 14);
        }
        return AID;
    }

    /**
     * method used to get the Application Label
     * @param payment final payment with all information about payment itself
     * @return application label
     */
    public static String getApplicationLabel(Payment payment){
        return getTagFromTLVTransactionCertificate(EMVTags.APPLICATION_LABEL.getId(),true,payment.getTransactionCertificate());
    }

    /**
     * method used to get the receipt number
     * @param payment final payment with all information about payment itself
     * @return receipt number
     */
    public static String getReceiptNumber(Payment payment){
        return payment.getReceiptNumber();
    }

    /**
     * method used to get all payment items, which were added before making the payment.
     *
     * @param payment final payment with all information about payment itself
     * @return List of all payment items, which were added before payment.
     */
    public static List<PaymentItem> getTransactionItems(Payment payment) {
        return payment.getPaymentItems();
    }

    /**
     * method used to get the status of transaction.
     *
     * @param payment final payment with all information about payment itself
     * @return status of transaction
     */
    public static AcceptSDK.Status getTransactionStatus(Payment payment) {
        return payment.getStatus();
    }

    /**
     * The cardholder's first name.
     *
     * @param payment final payment with all information about payment itself
     * @return string of cardholder's first name.
     */
    public static String getCardHolderFirstName(Payment payment) {
        return payment.getCardHolderFirstName();
    }

    /**
     * The cardholder's last name.
     *
     * @param payment final payment with all information about payment itself
     * @return string of cardholder's last name.
     */
    public static String getCardHolderLastName(Payment payment) {
        return payment.getCardHolderLastName();
    }

    /**
     * method used to get terminal id
     * @param payment final payment with all information about payment itself
     * @return string of terminal ID.
     */
    public static String getTerminalID(Payment payment) {
        return payment.getTerminalID();
    }

    /**
     * method used to get merchant id
     * @param payment final payment with all information about payment itself
     * @return string of merchant ID.
     */
    public static String getMerchantID(Payment payment) {
        return payment.getMerchantID();
    }

    /**
     * method used to get the tip.
     *
     * @param payment final payment with all information about payment itself
     * @return tip as BigDecimal.
     */
    public static BigDecimal getTransactionTip(Payment payment) {
        return payment.getTip();
    }

    /**
     * method used to get the service charge.
     *
     * @param payment final payment with all information about payment itself
     * @return service charge as BigDecimal, if it was added before.
     */
    public static BigDecimal getTransactionServiceCharge(Payment payment) {
        return payment.getServiceCharge();
    }

    /**
     * method to find if service charge was added.
     *
     * @param payment final payment with all information about payment itself
     * @return true if the service charge is not hidden, false otherwise.
     */
    public static boolean isServiceChargeAdded(Payment payment) {
        // Service charge is reported as added whenever it is not hidden, independent of its
        // amount.
        return !payment.isServiceChargeHidden();
    }

    /**
     * method used to get transaction certificate from EMV data.
     *
     * @param payment final payment with all information about payment itself
     * @return TC (transaction certificate) of the payment.
     */
    public static String getTransactionCertificate(Payment payment) {
        return payment.getTransactionCertificate();
    }

    /**
     * Name of card type.
     *
     *  @param payment final payment with all information about payment itself
     * @return string card type name.
     */
    public static String getCardType(Payment payment) {
        return payment.getCardType();
    }

    /**
     * method used to get retrieval reference number.
     *
     * @param payment final payment with all information about payment itself
     * @return string of retrieval reference number.
     */
    public static String getRRN(Payment payment) {
        return payment.getRRN();
    }

    /**
     * method used to get AC.
     * @param tc transaction certificate
     * @return AC string
     */
    public static String getAC(String tc){
        return getTagFromTLVTransactionCertificate(EMVTags.APP_CRYPTOGRAM.getId(), false, tc);
    }

    /**
     * method used to get AOSA.
     * @param payment final payment with all information about payment itself
     * @return AOSA string
     */
    public static String getAOSA(Payment payment){
        // Leading zeros are stripped from the hex value, but the lookahead keeps one zero so
        // "0000" becomes "0" rather than "". Tag lookup never returns null, so the replace is
        // always reached.
        return getTagFromTLVTransactionCertificate(EMVTags.APPLICATION_CAPABILITIES_INFORMATION.getId(), false, payment.getTransactionCertificate()).replaceFirst("^0+(?!$)", "");
    }



    /**
     * method used to check the card transaction qualifiers.
     *
     * @param payment final payment with all information about payment itself
     * @return true if the top bit of the second byte of the card transaction qualifiers is set.
     */
    private static boolean getCardTransactionQualifiers(Payment payment){
        String cardTransactionQualifierString = getTagFromTLVTransactionCertificate(EMVTags.CARD_TRANSACTION_QUALIFIERS.getId(), false, payment.getTransactionCertificate());
        // The string is hex, so the first byte is the first two characters; the check is whether
        // the second byte's hex starts with 8 to F, i.e. its top bit is set. Values of one byte or
        // less give false.
        if(cardTransactionQualifierString.length() > 2){
            return "89ABCDEF".indexOf(cardTransactionQualifierString.charAt(2)) >= 0;
        } else {
            return false;
        }
    }

    /**
     * method used to get CID.
     * @param tc transaction certificate
     * @return CID string
     */
    public static String getCID(String tc){
        return  getTagFromTLVTransactionCertificate(EMVTags.CRYPTOGRAM_INFORMATION_DATA.getId(), false, tc);
    }

    /**
     * method used to get ATC of transaction.
     * @param tc transaction certificate
     * @return ATC string
     */
    public static String getAppTransactionCounter(String tc){
        return getTagFromTLVTransactionCertificate(EMVTags.APP_TRANSACTION_COUNTER.getId(), false, tc);
    }

    /**
     * method used to get technical message code.
     *
     * @param payment final payment with all information about payment itself
     * @return string of the technical message code.
     */
    public static String getTechnicalMessageCode(Payment payment) {
        String tMessage = payment.technicalMessage;
        String filteredTM = "";
        // technicalMessage must not be null. When it contains a dash, everything from one
        // character before the first dash is dropped, so "E12 - text" gives "E12". A dash at index
        // 0 makes the end index -1 and substring throws.
        if(tMessage.length() > 0){
            if(tMessage.contains("-")){
                filteredTM = tMessage.substring(0, tMessage.indexOf("-") - 1);
            } else{
                filteredTM = payment.technicalMessage;
            }

            return filteredTM;
        }
        return "";
    }

    public static boolean showPinVerified(Payment payment) {
        String CVMString = getTagFromTLVTransactionCertificate(EMVTags.CVM_RESULTS.getId(), false, payment.getTransactionCertificate());
        // The CVM results value is three bytes, six hex characters; any other length, including an
        // empty result, gives false. Only the first byte, the method code, is compared against the
        // listed values.
        if (CVMString.length() == 6) {
            String firstByte = CVMString.substring(0, 2);
           return firstByte.equalsIgnoreCase("01") || firstByte.equalsIgnoreCase("02") || firstByte.equalsIgnoreCase("03") || firstByte.equalsIgnoreCase("04") || firstByte.equalsIgnoreCase("05") || firstByte.equalsIgnoreCase("41") ||  firstByte.equalsIgnoreCase("42") || firstByte.equalsIgnoreCase("43") || firstByte.equalsIgnoreCase("44") || firstByte.equalsIgnoreCase("45");
        }
        return false;
    }

    public static boolean showVerifiedOnDevice(Payment payment) {
        return getCardTransactionQualifiers(payment);
    }

    /**
     * method used to get TC.
     *
     * @return TC string
     */
    public static String getTC(String tc){
        // An empty or null certificate gives "" before any parsing.
        if(TextUtils.isEmpty(tc)){
            return "";
        }

        // Rebuilds a reduced TLV string holding only AC, CID and ATC, in that fixed order, each
        // written as tag id, a hard-coded hex length, then the hex value. The lengths 08, 01 and
        // 02 are written as given and are not derived from the value, so they match only when the
        // parsed values have those byte sizes. A missing tag is left out entirely.
        StringBuilder builder = new StringBuilder("");
        String ac = getAC(tc);
        String cid = getCID(tc);
        String atc = getAppTransactionCounter(tc);

        if(!ac.isEmpty() && ac.length() > 0){
            builder.append(EMVTags.APP_CRYPTOGRAM.getId());
            builder.append("08");
            builder.append(ac);
        }
        if(!cid.isEmpty() && cid.length() > 0){
            builder.append(EMVTags.CRYPTOGRAM_INFORMATION_DATA.getId());
            builder.append("01");
            builder.append(cid);
        }
        if(!atc.isEmpty() && atc.length() > 0){
            builder.append(EMVTags.APP_TRANSACTION_COUNTER.getId());
            builder.append("02");
            builder.append(atc);
        }
        return builder.toString();
    }

    /**
     * Returns the value of the first element whose tag id matches (case-insensitive), either
     * decoded as UTF-8 text or as upper-case hex. Returns "" when the certificate is null, when no
     * element matches, or when parsing throws, so callers can test length without a null check.
     */
    private static String getTagFromTLVTransactionCertificate(String tag, boolean returnString, String transactionCertificate) {
        if (transactionCertificate == null)
            return "";

        String output = "";
        byte[] bytes = EvlabexAPI.hexStringToByteArray(transactionCertificate);
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

        try {
            while (bis.available() > 0) {

                // Each loop pass consumes one whole TLV from the stream, so the loop ends once
                // every element has been read; a nested tag inside a constructed element is only
                // found if getNextTLV itself flattens it.
                final BERTLV parsedTlv = EMVUtil.getNextTLV(bis);
                if(parsedTlv.getTag().getId().equalsIgnoreCase(tag)){
                    if(returnString){
                        output = new String(parsedTlv.getValueBytes(), "UTF-8");
                    } else {
                        output = EmvUtils.hexFromBytes(parsedTlv.getValueBytes()).toUpperCase();
                    }
                    return output;
                }
            }
        } catch (Exception e) {
            return "";
        }
        return output;
    }

    public boolean isContactless(Payment payment) {
        // getPOSEntryMode must not be null; the 07 and 91 prefixes match the contactless branch in
        // getAID and getCardPaymentMethod.
        return payment.getPOSEntryMode().startsWith("07") || payment.getPOSEntryMode().startsWith("91");

    }

    public boolean isReceipt_ready(Payment payment) {
        return payment.isReceipt_ready();
    }

    /**
     * general formatting, inserting space only when under labelDefaultSize
     * @param label label of the line
     * @param value value printed after the label
     * @param addDoubleDot adds double dot to the label
     * @return string formatted for thermal printer.
     */
    protected String formatDetailItemForPrinter(String label, String value, boolean addDoubleDot){
        return formatDetailItemForPrinter(label, value, addDoubleDot, false);
    }

    /**
     * * general formatting, inserting space only when under labelDefaultSize for longLabels
     * @param label label of the line
     * @param value value printed after the label
     * @param addDoubleDot adds double dot to the label
     * @param addCustomSpacingForLongLabels spaces before value will start at custom location
     * @return string formatted for thermal printer.
     */
    protected String formatDetailItemForPrinter(String label, String value, boolean addDoubleDot, boolean addCustomSpacingForLongLabels){
        // Each printed line targets 42 characters. Labels shorter than the label column are padded
        // so values start in one column; longer labels get a single space and the value follows
        // directly, so the line may exceed 42.
        int lineLength = 42;

        final StringBuilder sb = new StringBuilder("");
        sb.append(label);
        if(addDoubleDot){
            sb.append(":");
        } else {
            sb.append(" ");
        }
        // Default column width is 21; long-label mode widens it to 23.
        int labelDefaultSize = lineLength/2;

        if(addCustomSpacingForLongLabels){
            labelDefaultSize = 23;
        }
        
        if(label.length() < labelDefaultSize){
            // With a separator char already appended, label plus separator plus padding comes to
            // labelDefaultSize, so the value starts at that offset. Example: a 5-character label
            // in width 21 gets 15 spaces after the colon and the value starts at column 21.
            for (int i = 0; i < labelDefaultSize - label.length() - 1; i++) {
                sb.append(" ");
            }
        } else {
            sb.append(" ");
        }
        sb.append(value);

        return sb.toString();
    }

    protected String formatDetailItemForPrinter(String label, String value){
        return formatDetailItemForPrinter(label,value,true);
    }

    public static String getCardTypeForReceipt(final Payment p){
        return CardsUtils.getCardType(p);
    }

    public static String getCardTypeForReceiptIfRupayFixingDinersDiscoverLabel(final Payment p){
        final String cardType = CardsUtils.getCardType(p);
        return CardsUtils.fixDinnersDiscoverLabelForBijlipay(cardType);
    }

    public static String getCardPaymentMethod(Payment p, Context c) {
        final String POSEntryMode = p.getPOSEntryMode();
        // The first two characters of the POS entry mode pick the label. Only when the entry mode
        // is empty does the certificate decide, chip if one is present and swipe otherwise. An
        // unknown entry mode gives "".
        if (!TextUtils.isEmpty(POSEntryMode)) {
            if (POSEntryMode.startsWith("05")) {
                return c.getString(R.string.acceptsdk_chip);
            } else if (POSEntryMode.startsWith("90")) {
                return c.getString(R.string.acceptsdk_swipe);
            } else if (POSEntryMode.startsWith("80")) {
                return c.getString(R.string.acceptsdk_swipe_fallback);
            } else if (POSEntryMode.startsWith("07") || POSEntryMode.startsWith("91")) {
                // cardType must not be null for contactless entry modes.
                return p.cardType.toUpperCase() + " " + c.getString(R.string.acceptsdk_contactless);
            } else {
                return "";
            }
        } else if (p.getTransactionCertificate() != null && !p.getTransactionCertificate().isEmpty()) {
            return c.getString(R.string.acceptsdk_chip);
        } else {
            return c.getString(R.string.acceptsdk_swipe);
        }
    }

    public static String getAcquirerLabel(final Payment p){
        return p.getAcquirer_label();
    }
}
