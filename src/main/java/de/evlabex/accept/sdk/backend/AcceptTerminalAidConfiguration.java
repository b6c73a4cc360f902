/*
 * Holds one AID's EMV settings as they appear in the values of
 * AcceptTerminalConfiguration.aidConfigurations. Each field is bound to the snake_case JSON key
 * named in its annotation and kept as text, so this class does no numeric parsing, range checks or
 * hex validation; consumers must convert values such as limits and percentages themselves.
 */
package de.evlabex.accept.sdk.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AcceptTerminalAidConfiguration {

    @JsonProperty("configuration_version")
    public String configurationVersion;

    @JsonProperty("emv_application_version_number")
    public String emvApplicationVersionNumber;

    @JsonProperty("emv_tac_denial")
    public String emvTacDenial;

    @JsonProperty("emv_target_percentage")
    public String emvTargetPercentage;

    @JsonProperty("emv_max_target_percentage")
    public String emvMaxTargetPercentage;

    @JsonProperty("emv_force_online")
    public String emvForceOnline;

    /**
     * The floor limit is stored as a string exactly as received; an empty or missing key leaves it
     * null.
     */
    @JsonProperty("emv_floor_limit")
    public String emvFloorLimit;

    @JsonProperty("emv_threshold_value")
    public String emvThresholdValue;

    @JsonProperty("emv_tac_online")
    public String emvTacOnline;

    @JsonProperty("emv_ddol")
    public String emvDdol;

    @JsonProperty("terminal_type")
    public String terminalType;

    @JsonProperty("acquirer_identifier")
    public String acquirerIdentifier;

    @JsonProperty("emv_tdol")
    public String emvTdol;

    @JsonProperty("emv_tac_default")
    public String emvTacDefault;

    @JsonProperty("emv_transaction_type")
    public String emvTransactionType;

    @Override
    public String toString() {
        // Prints all fifteen fields, one per line, in an order that differs from the declarations,
        // for logging the received configuration.
        return "AcceptTerminalAidConfiguration [emvFloorLimit=" + emvFloorLimit + "\n"
                + " emvApplicationVersionNumber=" + emvApplicationVersionNumber + "\n"
                + " emvForceOnline="
                + emvForceOnline + "\n" + " configurationVersion=" + configurationVersion + "\n"
                + " emvTacOnline="
                + emvTacOnline + "\n" + " emvTdol=" + emvTdol + "\n" + " acquirerIdentifier="
                + acquirerIdentifier + "\n" + " emvMaxTargetPercentage=" + emvMaxTargetPercentage
                + "\n" + " terminalType="
                + terminalType + "\n" + " emvDdol=" + emvDdol + "\n" + " emvTacDenial="
                + emvTacDenial + "\n" + " emvTacDefault=" + emvTacDefault + "\n"
                + " emvTransactionType=" + emvTransactionType + "\n" + " emvTargetPercentage="
                + emvTargetPercentage + "\n" + " emvThresholdValue=" + emvThresholdValue + "]";
    }
}
