/*
 * Holds a bank identification number, a UID indicator and an Aadhaar number.
 * BalanceInquiryDataModel carries one as cardnumberORUID. Fields can be given all at once through
 * the three-argument constructor or one at a time through setters.
 */
package com.selbetix.fingpay.data;

public class P2CardnumberORUID {

    private String nationalBankIdentificationNumber;
    private int indicatorforUID;
    private String adhaarNumber;

    /**
     * Leaves both strings null and indicatorforUID at 0.
     */
    public P2CardnumberORUID() {
    }

    public P2CardnumberORUID(String nationalBankIdentificationNumber, int indicatorforUID, String adhaarNumber) {
        this.nationalBankIdentificationNumber = nationalBankIdentificationNumber;
        this.indicatorforUID = indicatorforUID;
        this.adhaarNumber = adhaarNumber;
    }

    public void setNationalBankIdentificationNumber(String nationalBankIdentificationNumber) {
        this.nationalBankIdentificationNumber = nationalBankIdentificationNumber;
    }

    public void setIndicatorforUID(int indicatorforUID) {
        this.indicatorforUID = indicatorforUID;
    }

    public void setAdhaarNumber(String adhaarNumber) {
        this.adhaarNumber = adhaarNumber;
    }
}
