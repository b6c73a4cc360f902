package com.selbetix.fingpay.data;

/** A cash deposit request: the same fields as an Aadhaar Pay request. */
public class CashDepositDataModel extends AadhaarPayDataModel {
}
