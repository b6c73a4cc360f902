/*
 * Adds transactionAmount, a double with a setter only. CashDepositDataModel and
 * CashWithdrawalDataModel inherit it and add nothing more.
 */
package com.selbetix.fingpay.data;

/** An Aadhaar Pay request: the fields of a balance enquiry and the amount. */
public class AadhaarPayDataModel extends BalanceInquiryDataModel {

    private double transactionAmount;

    public void setTransactionAmount(double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }
}
