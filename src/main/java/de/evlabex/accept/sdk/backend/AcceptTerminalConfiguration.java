package de.evlabex.accept.sdk.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * Accept terminal configuration description.
 */
public class AcceptTerminalConfiguration {

    /**
     * The key used for the fallback entry in the applicationMid and applicationTid maps. Both
     * constants have the same value.
     */
    public static final String DEFAULT_MID_KEY = "default";
    public static final String DEFAULT_TID_KEY = "default";

    /**
     * Terminal capabilities.
     */
    @JsonProperty("terminal_capabilities")
    public String terminalCapabilities;

    /**
     * EMV terminal type.
     */
    @JsonProperty("emv_terminal_type")
    public String emvTerminalType;

    /**
     * Terminal's additional capabilities.
     */
    @JsonProperty("terminal_additional_capabilities")
    public String terminalAdditionalCapabilities;

    /**
     * Merchant account ids.
     */
    @JsonProperty("application_mid")
    public HashMap<String, String> applicationMid;

    /**
     * Merchant account terminal ids.
     */
    @JsonProperty("application_tid")
    public HashMap<String, String> applicationTid;

    /**
     * Currency code. {@link #useGermanCountryCodeBeforeUnification}
     */
    @JsonProperty("currency_code")
    public String currencyCode;

    /**
     * Unlike currencyCode, this field has no note about the German code before unification.
     */
    @JsonProperty("terminal_country_code")
    public String terminalCountryCode;

    /**
     * Merchant category code to be sent to the terminal
     */
    @JsonProperty("merchant_category_code")
    public String merchantCategoryCode;

    /**
     * Merchant name to be sent to the terminal.
     */
    @JsonProperty("merchant_name")
    public String merchantName;

    /**
     * Set to true if german country code will be used for transactions
     * that where initialized before the unification.
     */
    public boolean useGermanCountryCodeBeforeUnification = true;


    /**
     * Transaction category code to be sent to the terminal.
     */
    @JsonProperty("emv_transaction_category_code")
    public String transactionCategoryCode;

    /**
     * Accept terminal configuration for supported AIDs.
     */
    @JsonProperty("aid_configurations")
    public HashMap<String, AcceptTerminalAidConfiguration> aidConfigurations;

    @Override
    public String toString() {
        return "AcceptTerminalConfiguration [terminalCapabilities=" + terminalCapabilities + "\n"
                + " emvTerminalType=" + emvTerminalType + "\n"
                + " terminalAdditionalCapabilities=" + terminalAdditionalCapabilities + "\n"
                + " aidConfigurations=" + aidConfigurations + "\n"
                + " merchantCategoryCode=" + merchantCategoryCode + "\n"
                + " applicationMid=" + applicationMid + "\n"
                + " applicationTid=" + applicationTid + "\n"
                + " terminalCountryCode=" + terminalCountryCode + "\n"
                + " currencyCode=" + currencyCode + "\n"
                + " merchantName=" + merchantName + "]";
    }
}
