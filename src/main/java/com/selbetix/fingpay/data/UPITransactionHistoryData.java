/*
 * One row of UPI transaction history: the amount, the timestamp and status text, a success flag,
 * the merchant's transaction id, payeeVA and bankRRN. It has only getters; UpiHistoryResponse
 * carries a list of these rows and Globals.upiHistory keeps one across screens.
 */
package com.selbetix.fingpay.data;

public class UPITransactionHistoryData {

    private double amount;
    private String transactionTimestamp;
    private boolean success;
    private String transactionStatus;
    private String merchantTranId;
    private String payeeVA;
    private String bankRRN;

    public double getAmount() {
        return amount;
    }

    public String getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getMerchantTranId() {
        return merchantTranId;
    }

    public String getPayeeVA() {
        return payeeVA;
    }

    public String getBankRRN() {
        return bankRRN;
    }
}
