/*
 * Holds a minimum and a maximum amount for each of five services: aeps, cash deposit, cash
 * withdrawal, fund transfer and upi. All are doubles with getters only, and any unset value reads
 * 0.0. To check an amount, compare it with the matching pair. For example, a withdrawal of 500.0
 * is checked against cashWithdrawalMinimumAmount and cashWithdrawalMaximumAmount. Each pair is
 * stored as two separate values.
 */
package com.selbetix.fingpay.data;

public class MerchantPermissionData {

    private double aepsMaximumAmount;
    private double aepsMinimumAmount;
    private double cashDepositMaximumAmount;
    private double cashDepositMinimumAmount;
    private double cashWithdrawalMaximumAmount;
    private double cashWithdrawalMinimumAmount;
    private double fundTransferMaximumAmount;
    private double fundTransferMinimumAmount;
    private double upiMaximumAmount;
    private double upiMinimumAmount;

    public double getAepsMaximumAmount() {
        return aepsMaximumAmount;
    }

    public double getAepsMinimumAmount() {
        return aepsMinimumAmount;
    }

    public double getCashDepositMaximumAmount() {
        return cashDepositMaximumAmount;
    }

    public double getCashDepositMinimumAmount() {
        return cashDepositMinimumAmount;
    }

    public double getCashWithdrawalMaximumAmount() {
        return cashWithdrawalMaximumAmount;
    }

    public double getCashWithdrawalMinimumAmount() {
        return cashWithdrawalMinimumAmount;
    }

    public double getFundTransferMaximumAmount() {
        return fundTransferMaximumAmount;
    }

    public double getFundTransferMinimumAmount() {
        return fundTransferMinimumAmount;
    }

    public double getUpiMaximumAmount() {
        return upiMaximumAmount;
    }

    public double getUpiMinimumAmount() {
        return upiMinimumAmount;
    }
}
