package de.evlabex.accept.sdk.backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are ignored so new backend fields do not break parsing; absent fields keep
 * Java defaults (null, 0, false), so a missing amount reads as 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AcceptTransaction {

    /** Payment status */
    public enum Status {
        /**
         * Constant names are lower case so they match the status strings in the JSON directly.
         */
        approved,
        rejected,
        refunded,
        reversed,
        pending,
        authorized;

       /**
        * Returns the lowercased name, which for these lower-case constants equals the name itself,
        * so string output matches the JSON value.
        */
       @Override
        public String toString() {
            return this.name().toLowerCase();
        }
    }

    /** Unique identifier of the transaction */
    @JsonProperty("unique_id")
    public String uniqueId;

    /** Merchant ID the transaction is assigned to */
    @JsonProperty("merchant_id")
    public long merchantId;

    /** Status of the transaction */
    @JsonProperty("status")
    public Status status;

    /** Amount of the transaction */
    @JsonProperty("amount")
    public long amount;

    /** Currency of the amount */
    @JsonProperty("currency")
    public String currency;

    /** GUWID of the transaction */
    @JsonProperty("guwid")
    public String guwid;

    /** Type of the transaction */
    @JsonProperty("transaction_type")
    public String transactionType;

    /** Device type of the transaction */
    @JsonProperty("device_type")
    public String deviceType;

    /** Reference ID the transaction is assigned to */
    @JsonProperty("reference_id")
    public String referenceId;

    /** Tips amount of the transaction */
    @JsonProperty("tip")
    public long tip;

    /** Service charge amount of the transaction */
    @JsonProperty("service_charge_amount")
    public long serviceChargeAmount;

    /** Service charge hidden of the transaction */
    @JsonProperty("service_charge_hidden")
    public boolean serviceChargeHidden;

    /** Tax amount of the transaction */
    @JsonProperty("tax")
    public long tax;

    /** Tax hidden of the transaction */
    @JsonProperty("tax_hidden")
    public boolean taxHidden;

    /** Tips tax rate of the transaction */
    @JsonProperty("tip_tax_rate")
    public String tipTaxRate;

    /** Gratuity type of the transaction */
    @JsonProperty("gratuity_type")
    public String gratuityType;

    /** Number of the transaction */
    @JsonProperty("tx_number")
    public String txNumber;

    /** Authorization code of the transaction */
    @JsonProperty("authorization_code")
    public String authorizationCode;

    /** Card number of the transaction */
    @JsonProperty("card_number")
    public String cardNumber;

    /** Card type of the transaction */
    @JsonProperty("card_type")
    public String cardType;

    /** Additional info of the transaction */
    @JsonProperty("additional_info")
    public String additionalInfo;

    /** item which is assigned to this transaction */
    @JsonProperty("items")
    public Item[] items;

    /** Latitude of the transaction */
    @JsonProperty("lat")
    public String lat;

    /** Longitude of the transaction */
    @JsonProperty("lng")
    public String lng;

    /** Processed time of the transaction */
    @JsonProperty("processed_at")
    public String processedAt;

    /** Created time of the transaction */
    @JsonProperty("created_at")
    public String createdAt;

    /** Created time (UNIX time) of the transaction */
    @JsonProperty("created_at_utc")
    public long createdAtUtc;

    /** Processed time (UNIX time) of the transaction */
    @JsonProperty("processed_at_utc")
    public long processedAtUtc;

    /** If this transaction can be refunded */
    @JsonProperty("refundable")
    public boolean refundable;

    /** If this transaction can be reversed */
    @JsonProperty("reversible")
    public boolean reversible;

    /** State of the transaction */
    @JsonProperty("state")
    public String state;

    /** error code of the transaction condition */
    @JsonProperty("error_code")
    public long errorCode;

    /** technical message of the transactions condition */
    @JsonProperty("technical_message")
    public String technicalMessage;

    /** type of transaction */
    @JsonProperty("type")
    public String type;

    /** Last refund of this transaction */
    @JsonProperty("last_refund")
    public AcceptTransaction lastRefund;

    /** Last reversal of this transaction */
    @JsonProperty("last_reversal")
    public AcceptTransaction lastReversal;

    /** if this is only a payment preauthorization and can be captured */
    @JsonProperty("capturable")
    public boolean capturable;

    /** information about signature */
    @JsonProperty("signature")
    public Signature signature;

    /** note for this transaction */
    @JsonProperty("note")
    public String note;

    /** footer for the receipt */
    @JsonProperty("footer")
    public String footer;

    /** if a receipt is requested */
    @JsonProperty("receipt_requested")
    public boolean receiptRequested;

    /** if receipt should be mailed */
    @JsonProperty("email_receipt")
    public boolean emailReceipt;

    /** card holder first name */
    @JsonProperty("card_holder_first_name")
    public String cardHolderFirstName;

    /** card holder last name */
    @JsonProperty("card_holder_last_name")
    public String cardHolderLastName;

    /**
     * Signature
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Signature {
        /** small signature information */
        @JsonProperty("small")
        public Small small;

        /**
         * small signature information
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Small {
            /** url of the signature */
            @JsonProperty("url")
            public String url;
        }

        /** url of the signature */
        @JsonProperty("url")
        public String url;
    }

    /**Item*/
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Item {
        /** id of the item */
        @JsonProperty("id")
        public long id;

        /** payment_request_id of the item */
        @JsonProperty("payment_request_id")
        public String paymentRequestId;

        /** payment_id of the item */
        @JsonProperty("payment_id")
        public long paymentId;

        /** note of the item */
        @JsonProperty("note")
        public String note;

        /** quantity of the item */
        @JsonProperty("quantity")
        public long quantity;

        /** price of the item */
        @JsonProperty("price")
        public long price;

        /** tax_rate of the item */
        @JsonProperty("tax_rate")
        public String taxRate;

        /** created_at of the item */
        @JsonProperty("created_at")
        public String createdAt;

        /** updated_at of the item */
        @JsonProperty("updated_at")
        public String updatedAt;

    }

    /** tvr */
    @JsonProperty("cnp_tvr")
    public String cnpTvr;

    /** tsi */
    @JsonProperty("cnp_tsi")
    public String cnpTsi;

    /** cnp Issuer Response Code */
    @JsonProperty("cnp_issuer_response_code")
    public String cnpIssuerResponseCode;

    /** transaction certificate */
    @JsonProperty("cnp_transaction_certificate")
    public String cnpTransactionCertificate;

    /** authorization number */
    @JsonProperty("cnp_authorization_number")
    public String cnpAuthorizationNumber;

    /** emvicc data */
    @JsonProperty("emvicc_data")
    public String emviccData;

    /** application identifier */
    @JsonProperty("cnp_application_id")
    public String cnpApplicationId;

    /** application label */
    @JsonProperty("cnp_application_label")
    public String cnpApplicationLabel;

    /** merchant ID */
    @JsonProperty("cnp_merchant_id")
    public String cnpMerchantId;

    /** terminal ID */
    @JsonProperty("cnp_terminal_id")
    public String cnpTerminalId;

}
