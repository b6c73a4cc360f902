/*
 * Request data for a UPI QR collect: the amount, remarks and bill number, two merchant ids and a
 * terminal id, the language code, the merchant transaction id, the requested timestamp and the
 * mobile number. Unlike the plain collect it names no payer. It is filled through setters only,
 * and unset ints read as 0 and unset strings as null.
 */
package com.selbetix.fingpay.data;

public class UpiCollectQrPayDataModel {

    private double amount;
    private String requestedRemarks;
    private String billNumber;
    /**
     * fingpayMerchantId and merchantId are separate ints, and both must be set; neither one is
     * derived from the other.
     */
    private int fingpayMerchantId;
    private String languageCode;
    private String merchantTranId;
    private String requestedTimestamp;
    private String mobileNumber;
    private int merchantId;
    private int terminalId;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setRequestedRemarks(String requestedRemarks) {
        this.requestedRemarks = requestedRemarks;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public void setFingpayMerchantId(int fingpayMerchantId) {
        this.fingpayMerchantId = fingpayMerchantId;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setMerchantTranId(String merchantTranId) {
        this.merchantTranId = merchantTranId;
    }

    public void setRequestedTimestamp(String requestedTimestamp) {
        this.requestedTimestamp = requestedTimestamp;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }
}
