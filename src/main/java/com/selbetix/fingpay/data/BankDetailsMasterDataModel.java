/*
 * Holds one bank's record, with every field both settable and readable. activeFlag is an int, not
 * a boolean, so the class puts no limit on its values.
 */
package com.selbetix.fingpay.data;

/** A bank of the list; toString gives the name, which the search box filters on. */
public class BankDetailsMasterDataModel {

    private int id;
    private int activeFlag;
    private String bankName;
    /**
     * iinno is kept as text, so any leading zeros are preserved.
     */
    private String iinno;
    private String details;
    private String remarks;
    private String timestamp;

    public int getId() {
        return id;
    }

    public int getActiveFlag() {
        return activeFlag;
    }

    public String getBankName() {
        return bankName;
    }

    public String getIinno() {
        return iinno;
    }

    public String getDetails() {
        return details;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setActiveFlag(int activeFlag) {
        this.activeFlag = activeFlag;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setIinno(String iinno) {
        this.iinno = iinno;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Only bankName is returned, so two records with the same name look alike whatever their
        // id or iinno.
        return bankName;
    }
}
