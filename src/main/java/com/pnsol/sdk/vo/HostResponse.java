/*
 * Holds the host's answer to a transaction: response code, payment and transaction ids, a
 * PIN-verified flag, returned ICC bytes, the aid, tsi and tvr values, and text to print.
 * TransactionVO keeps one as hostResponse, beside the HostRequest it answers.
 */
package com.pnsol.sdk.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HostResponse {

    private String responseCode;
    /**
     * paymentId is a long, so it reads 0 when no value was set.
     */
    private long paymentId;
    private String transactionId;
    private boolean pinVerifiedFlag;
    /**
     * Jackson writes these bytes as Base64. getICCData and setICCData give the key "iccdata",
     * unlike HostRequest's "iccData".
     */
    private byte[] iccData;
    private String aid;
    private String aidName;
    private String tsi;
    private String tvr;
    private String printData;

    /**
     * responseCode is kept as text, and the class does not interpret it.
     */
    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public boolean isPinVerifiedFlag() {
        return pinVerifiedFlag;
    }

    public void setPinVerifiedFlag(boolean pinVerifiedFlag) {
        this.pinVerifiedFlag = pinVerifiedFlag;
    }

    public byte[] getICCData() {
        return iccData;
    }

    public void setICCData(byte[] iccData) {
        this.iccData = iccData;
    }

    /**
     * Accessors with runs of capitals map to lowercased keys: "aid", "aidname", "tsi" and "tvr".
     */
    public String getAID() {
        return aid;
    }

    public void setAID(String aid) {
        this.aid = aid;
    }

    public String getAIDName() {
        return aidName;
    }

    public void setAIDName(String aidName) {
        this.aidName = aidName;
    }

    public String getTSI() {
        return tsi;
    }

    public void setTSI(String tsi) {
        this.tsi = tsi;
    }

    public String getTVR() {
        return tvr;
    }

    public void setTVR(String tvr) {
        this.tvr = tvr;
    }

    public String getPrintData() {
        return printData;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }
}
