/*
 * Adds the encrypted card-reader fields of a Card to a multipart payment upload under payment[...]
 * form keys. Raw track data and its encryption context are always added; a second block with the
 * encrypted PIN is added only when the card has a PIN. Any encoding failure is logged, not thrown.
 */
package de.evlabex.accept.sdk;

import de.evlabex.accept.sdk.swiper.Card;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class CreateCreditCardPaymentRequestWithSwiper {
    /**
     * Sent only in the PIN block; the raw-data block has no padding field.
     */
    private static final String ENCRYPTION_CONTEXT_PADDING = "pkcs";

    public static void decoratePaymentRequest(MultipartEntity entity, Card card) {
        try {
            entity.addPart("payment[pos_data][pos_entry_mode]",
                    new StringBody(card.getPOSEntryMode()));
            entity.addPart("payment[raw_data][encryption_context_algorithm]",
                    new StringBody(card.getEncryptionContextAlgorithm()));
            entity.addPart("payment[raw_data][encryption_context_version]",
                    new StringBody(card.getEncryptionContextVersion()));
            entity.addPart("payment[raw_data][encryption_context_parameter]",
                    new StringBody(card.getKSN()));
            entity.addPart("payment[raw_data][encryption_context_value]",
                    new StringBody(card.getEncryptionContextValue()));
            Card.Data data = card.getData();
            entity.addPart("payment[raw_data][data_encoding]", new StringBody(data.dataEncoding));
            entity.addPart("payment[raw_data][data_format]", new StringBody(data.dataFormat));
            entity.addPart("payment[raw_data][data_value]", new StringBody(data.dataValue));
            // The PIN block reuses the card's algorithm, version and context value, and differs in
            // taking the PIN-specific KSN plus the PIN encoding, format and input-length
            // capability.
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
                entity.addPart("payment[cnp_pin_input_length_capability]",
                        new StringBody(card.getPinInputCapability()));
            }
        } catch (UnsupportedEncodingException ue) {
            // The exception is swallowed after logging, so parts added before the failure stay in
            // the entity and the caller still sends a partial request.
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", ue);
        }
    }
}
