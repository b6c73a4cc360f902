/*
 * One read-only row of transaction history. success is a boolean kept apart from the
 * transactionStatus text, and transactionType is an int. The class turns neither of them into
 * words.
 */
package com.selbetix.fingpay.data;

public class TransactionInfoHistory {

    private String transactionTimestamp;
    private double amount;
    private boolean success;
    private String transactionId;
    private String transactionStatus;
    private String remarks;
    private String bankRrn;
    private int transactionType;

    public String getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getBankRrn() {
        return bankRrn;
    }

    public int getTransactionType() {
        return transactionType;
    }
}
