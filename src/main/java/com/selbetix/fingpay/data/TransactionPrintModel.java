/*
 * Read-only transactionAmount, as a double, and bankRRN text. TransactionResponse carries one as
 * data.
 */
package com.selbetix.fingpay.data;

public class TransactionPrintModel {

    private double transactionAmount;
    private String bankRRN;

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public String getBankRRN() {
        return bankRRN;
    }
}
