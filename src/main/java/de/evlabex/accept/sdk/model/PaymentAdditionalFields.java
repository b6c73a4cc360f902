/*
 * Carries four optional text fields attached to a payment and checks them in validate. validate
 * gathers every violation into one message instead of stopping at the first one. The setters
 * accept any value, and nothing is checked until validate is called.
 */
package de.evlabex.accept.sdk.model;

import java.util.regex.Pattern;

public class PaymentAdditionalFields {

    private String peFunctionId;
    private String peJobId;
    private String eeDescriptor;
    private String eeOrderNumber;

    public String getPeFunctionId() {
        return peFunctionId;
    }

    public void setPeFunctionId(String peFunctionId) {
        this.peFunctionId = peFunctionId;
    }

    public String getPeJobId() {
        return peJobId;
    }

    public void setPeJobId(String peJobId) {
        this.peJobId = peJobId;
    }

    public String getEeDescriptor() {
        return eeDescriptor;
    }

    public void setEeDescriptor(String eeDescriptor) {
        this.eeDescriptor = eeDescriptor;
    }

    public String getEeOrderNumber() {
        return eeOrderNumber;
    }

    public void setEeOrderNumber(String eeOrderNumber) {
        this.eeOrderNumber = eeOrderNumber;
    }

    @Override
    public String toString() {
        return "PaymentAdditionalFields{" +
                "peFunctionId='" + peFunctionId + '\'' +
                ", peJobId='" + peJobId + '\'' +
                ", eeDescriptor='" + eeDescriptor + '\'' +
                ", eeOrderNumber='" + eeOrderNumber + '\'' +
                '}';
    }

    /**
     * Null or empty fields are skipped. Both ids must be at most 32 characters long and contain
     * only ASCII letters and digits; the descriptor and the order number are only limited to 64
     * characters. For example, a 33-character function id containing a hyphen adds two messages.
     */
    public String validate() {
        // The character class is negated, so find() succeeds on any character outside a-z, A-Z and
        // 0-9, including spaces and accented letters.
        Pattern alphanumeric = Pattern.compile("[^a-z0-9]", Pattern.CASE_INSENSITIVE);
        // An empty result means no rule failed; each message ends with a space so that several can
        // be joined.
        String errorMessage = "";

        if (peFunctionId != null && !peFunctionId.isEmpty()) {
            if (peFunctionId.length() > 32) {
                errorMessage += "Function id can't be longer than 32 characters. ";
            }

            if (alphanumeric.matcher(peFunctionId).find()) {
                errorMessage += "Function id contains non aplhanumeric characters. ";
            }
        }

        if (peJobId != null && !peJobId.isEmpty()) {
            if (peJobId.length() > 32) {
                errorMessage += "Job id can't be longer than 32 characters. ";
            }
            if (alphanumeric.matcher(peJobId).find()) {
                errorMessage += "Function id contains non aplhanumeric characters. ";
            }
        }

        if (eeDescriptor != null && !eeDescriptor.isEmpty()) {
            if (eeDescriptor.length() > 64) {
                errorMessage += "Descriptor can't be longer than 64 characters. ";
            }
        }

        if (eeOrderNumber != null && !eeOrderNumber.isEmpty()) {
            if (eeOrderNumber.length() > 64) {
                errorMessage += "Order number can't be longer than 64 characters.";
            }
        }

        return errorMessage;
    }
}
