/*
 * Holds the UPI merchant, sub-merchant and terminal settings and the note, all as read-only
 * strings. Nothing here sets the fields, so each holds whatever the creator of an instance filled
 * in, or null otherwise.
 */
package com.selbetix.fingpay.data;

public class UPIConstantData {

    private String upiMerchantId;
    private String upiMerchantName;
    private String upiNote;
    private String upiSubMerchantId;
    private String upiSubMerchantName;
    private String upiTerminalId;

    public String getUpiMerchantId() {
        return upiMerchantId;
    }

    public String getUpiMerchantName() {
        return upiMerchantName;
    }

    public String getUpiNote() {
        return upiNote;
    }

    public String getUpiSubMerchantId() {
        return upiSubMerchantId;
    }

    public String getUpiSubMerchantName() {
        return upiSubMerchantName;
    }

    public String getUpiTerminalId() {
        return upiTerminalId;
    }
}
