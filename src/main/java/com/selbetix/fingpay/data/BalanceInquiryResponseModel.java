/*
 * Read-only: the getters return balanceAmount as a double and bankRRN as text.
 */
package com.selbetix.fingpay.data;

public class BalanceInquiryResponseModel {

    private double balanceAmount;
    private String bankRRN;

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public String getBankRRN() {
        return bankRRN;
    }
}
