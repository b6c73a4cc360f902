package com.selbetix.fingpay.data;

/** A cash withdrawal request: the same fields as an Aadhaar Pay request. */
public class CashWithdrawalDataModel extends AadhaarPayDataModel {
}
