/*
 * Adds form parts to an existing payment MultipartEntity: encrypted card and PIN data, cashback,
 * sub-merchant address and optional reference fields. Each static helper changes the entity it is
 * given. Several helpers read SDK-wide state from AcceptSDK instead of taking parameters: payment
 * method, transaction type, terminal info and cashback item. That state must be set before the
 * request is built. Every helper catches UnsupportedEncodingException from StringBody and logs it,
 * so any parts added before the failure stay in the entity.
 */
package de.evlabex.accept.sdk;

import android.text.TextUtils;

import de.evlabex.accept.sdk.model.PaymentAdditionalFields;
import de.evlabex.accept.sdk.model.SubMerchantInfo;
import de.evlabex.accept.sdk.model.TerminalInfo;
import de.evlabex.accept.sdk.swiper.Card;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class PaymentRequestV3 {
    /**
     * Fixed padding value. It is sent for the card-data context of non-SWIPER methods and always
     * for the PIN block context.
     */
    private static final String ENCRYPTION_CONTEXT_PADDING = "pkcs";

    /**
     * The card must be non-null because it is dereferenced on the first check. use_cnp_raw_data
     * only picks the group name for the encrypted card data: with true the parts go under
     * payment[cnp_raw_data][...], otherwise under payment[raw_data][...]. The EMV, POS, PIN and
     * terminal parts do not depend on it.
     */
    public static void decoratePaymentRequest(MultipartEntity entity, final Card card,
            boolean use_cnp_raw_data) {
        try {
            String raw_data = "raw_data";
            if (use_cnp_raw_data) raw_data = "cnp_raw_data";

            if (card.hasEMVIccData()) {
                // ICC data is upper-cased before sending, so for example "9f26ab" goes out as
                // "9F26AB".
                entity.addPart("payment[cnp_transaction_certificate]",
                        new StringBody(card.getEMVIccData().toUpperCase()));
            }

            if (card.hasTransactionType()) {
                entity.addPart("payment[emv_transaction_type]",
                        new StringBody(card.getTransactionType()));
            }

            entity.addPart("payment[pos_data][pos_entry_mode]",
                    new StringBody(card.getPOSEntryMode()));
            // Terminal encoding is always declared as hex, whatever the card reports.
            entity.addPart("payment[pos_data][terminal_encoding]", new StringBody("hex"));

            entity.addPart("payment[" + raw_data + "][encryption_context_algorithm]",
                    new StringBody(card.getEncryptionContextAlgorithm()));
            entity.addPart("payment[" + raw_data + "][encryption_context_version]",
                    new StringBody(card.getEncryptionContextVersion()));
            // The card KSN is sent as the encryption context parameter of the card data.
            entity.addPart("payment[" + raw_data + "][encryption_context_parameter]",
                    new StringBody(card.getKSN()));
            entity.addPart("payment[" + raw_data + "][encryption_context_value]",
                    new StringBody(card.getEncryptionContextValue()));
            // The padding part is left out only for the SWIPER payment method; every other method
            // gets the fixed padding value.
            if (AcceptSDK.getPaymentMethod() != AcceptSDK.PaymentMethod.SWIPER) {
                entity.addPart("payment[" + raw_data + "][encryption_context_padding]",
                        new StringBody(ENCRYPTION_CONTEXT_PADDING));
            }

            Card.Data cardData = card.getData();
            entity.addPart("payment[" + raw_data + "][data_encoding]",
                    new StringBody(cardData.dataEncoding));
            // For SEPA payments the card's own data format is replaced by a fixed format string.
            // Encoding and value still come from the card data.
            if (AcceptSDK.getPaymentTransactionType() == AcceptSDK.TransactionType.SEPA_PAYMENT) {
                entity.addPart("payment[" + raw_data + "][data_format]",
                        new StringBody("thor-unimag123"));
            } else {
                entity.addPart("payment[" + raw_data + "][data_format]",
                        new StringBody(cardData.dataFormat));
            }
            entity.addPart("payment[" + raw_data + "][data_value]",
                    new StringBody(cardData.dataValue));

            // PIN parts are sent only when the card reports a PIN. They reuse the card's algorithm
            // and version, but the parameter comes from the PIN KSN rather than the card KSN.
            if (card.hasPIN()) {
                entity.addPart("payment[cnp_pin_data][encryption_context_algorithm]",
                        new StringBody(card.getEncryptionContextAlgorithm()));
                entity.addPart("payment[cnp_pin_data][encryption_context_version]",
                        new StringBody(card.getEncryptionContextVersion()));
                entity.addPart("payment[cnp_pin_data][encryption_context_parameter]",
                        new StringBody(card.getPINKSN()));
                entity.addPart("payment[cnp_pin_data][encryption_context_padding]",
                        new StringBody(ENCRYPTION_CONTEXT_PADDING));
                entity.addPart("payment[cnp_pin_data][encryption_context_value]",
                        new StringBody(card.getEncryptionContextValue()));

                entity.addPart("payment[cnp_pin_data][data_encoding]",
                        new StringBody(card.getPinDataEncoding()));
                entity.addPart("payment[cnp_pin_data][data_format]",
                        new StringBody(card.getPinDataFormat()));
                entity.addPart("payment[cnp_pin_data][data_value]",
                        new StringBody(card.getEncryptedPIN()));

                // Sent inside the PIN branch, so a payment without a PIN carries no input length
                // capability.
                entity.addPart("payment[cnp_pin_input_length_capability]",
                        new StringBody(card.getPinInputCapability()));
            }
            TerminalInfo terminalInfo = AcceptSDK.getTerminalInfo();
            // The serial number is added only when terminal info exists and its serial is neither
            // null nor empty.
            if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.serialNumber)) {
                entity.addPart("payment[terminal_serial_number]",
                        new StringBody(terminalInfo.serialNumber));
            }
        } catch (UnsupportedEncodingException e) {
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", e);
        }
    }

    /**
     * Adds parts only when AcceptSDK holds a cashback item. The amount is converted to minor units
     * by shifting two decimal places and truncating: 12.345 becomes 1234.5 and then 1234, and 5
     * becomes 500.
     */
    static void addCashBackAttributes(MultipartEntity entity ) {
        try {
            if (AcceptSDK.getCashBackItem() != null) {
                entity.addPart("payment[cashback_item][amount]",
                        new StringBody(AcceptSDK.getCashBackItem().getAmount()
                                .scaleByPowerOfTen(2).toBigInteger().toString()));

                String cashBackNote = AcceptSDK.getCashBackItem().getNote();
                // A null or empty note is skipped, and the amount is still sent.
                if (!TextUtils.isEmpty(cashBackNote)) {
                    entity.addPart("payment[cashback_item][note]",
                            new StringBody(AcceptSDK.getCashBackItem().getNote()));
                }
            }
        } catch (UnsupportedEncodingException e) {
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", e);
        }
    }

    /**
     * smi is dereferenced, so it must be non-null; the callers check AcceptSDK.getSubMerchant()
     * first. All seven address parts are added without any empty check.
     */
    static void addSubMerchantInfo(final MultipartEntity entity, final SubMerchantInfo smi) {
       //add sub_merchant attributes to entity created from payment
        try {
            entity.addPart("payment[sub_merchant][id]", new StringBody(smi.getSubMerchantId()));
            entity.addPart("payment[sub_merchant][name]", new StringBody(smi.getSubMerchantName()));
            entity.addPart("payment[sub_merchant][country]",
                    new StringBody(smi.getSubMerchantCountry()));
            entity.addPart("payment[sub_merchant][state]", new StringBody(smi.getSubMerchantState()));
            entity.addPart("payment[sub_merchant][city]", new StringBody(smi.getSubMerchantCity()));
            entity.addPart("payment[sub_merchant][street]", new StringBody(smi.getSubMerchantStreet()));
            entity.addPart("payment[sub_merchant][postal_code]",
                    new StringBody(smi.getSubMerchantPostCode()));
        } catch (UnsupportedEncodingException e) {
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", e);
        }
    }

    /**
     * Each of the four fields is added only when it is non-null, so an empty string is still sent.
     * The fields object itself must be non-null, and its toString output goes into the log message
     * on failure.
     */
    static void addPaymentAdditionalFields(MultipartEntity entity,
        PaymentAdditionalFields paymentAdditionalFields) {
        try {
            if (paymentAdditionalFields.getPeFunctionId() != null) {
                entity.addPart("payment[pe_function_id]",
                    new StringBody(paymentAdditionalFields.getPeFunctionId()));
            }

            if (paymentAdditionalFields.getPeJobId() != null) {
                entity.addPart("payment[pe_job_id]",
                    new StringBody(paymentAdditionalFields.getPeJobId()));
            }

            if (paymentAdditionalFields.getEeDescriptor() != null) {
                entity.addPart("payment[ee_descriptor]",
                    new StringBody(paymentAdditionalFields.getEeDescriptor()));
            }

            if (paymentAdditionalFields.getEeOrderNumber() != null) {
                entity.addPart("payment[ee_order_number]",
                    new StringBody(paymentAdditionalFields.getEeOrderNumber()));
            }
        } catch (UnsupportedEncodingException e) {
            L.e(AcceptSDK.TAG,
                "Unsupported encoding while uploading " + paymentAdditionalFields.toString(), e);
        }
    }
}
