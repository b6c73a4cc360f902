/*
 * Request data for a UPI collect: the amount and remarks, payerVa, the bill number and collect-by
 * date, the merchant, sub-merchant and terminal ids and names, the language code, the merchant
 * transaction id and the mobile number. The class has setters and no getters, so the values can
 * only be read from the fields themselves, for example by reflection-based serialisation such as
 * the Gson used on the response side. Fields left unset keep Java defaults: 0 for the ids and the
 * amount, null for the text.
 */
package com.selbetix.fingpay.data;

public class UpiCollectPayDataModel {

    private double amount;
    private String requestedRemarks;
    private String payerVa;
    private String billNumber;
    private String collectByDate;
    private String merchantName;
    private String languageCode;
    private String merchantTranId;
    private String mobileNumber;
    /**
     * The ids are int here although UPIConstantData gives them as strings, so the caller must
     * convert them, and a non-numeric constant cannot be stored.
     */
    private int merchantId;
    private String note;
    private int subMerchantId;
    private String subMerchantName;
    private int terminalId;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setRequestedRemarks(String requestedRemarks) {
        this.requestedRemarks = requestedRemarks;
    }

    public void setPayerVa(String payerVa) {
        this.payerVa = payerVa;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public void setCollectByDate(String collectByDate) {
        this.collectByDate = collectByDate;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setMerchantTranId(String merchantTranId) {
        this.merchantTranId = merchantTranId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSubMerchantId(int subMerchantId) {
        this.subMerchantId = subMerchantId;
    }

    public void setSubMerchantName(String subMerchantName) {
        this.subMerchantName = subMerchantName;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }
}
