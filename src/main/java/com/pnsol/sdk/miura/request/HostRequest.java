/*
 * Carries one card transaction's data as a Jackson bean: amounts, track and masked card data, the
 * ksn values, PIN data, ICC bytes and outcome flags. TransactionVO holds one as its hostRequest.
 * Every field is private, so Jackson finds properties through the accessors, and each JSON key
 * follows the accessor name rather than the field. With ignoreUnknown, reading skips JSON keys the
 * class does not declare instead of failing.
 */
package com.pnsol.sdk.miura.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HostRequest {

    /**
     * Amounts are kept as text. The class neither parses nor checks them, so their format is
     * whatever the caller sets.
     */
    private String amount;
    private String cashbackAmount;
    private String ksn;
    private String track1;
    private String track2;
    /**
     * The masked forms sit beside the raw track1 and track2 fields. Setting one does not fill or
     * clear the other.
     */
    private String maskedTrack;
    private String maskedPan;
    private String serviceCode;
    private String cardExpireDate;
    private String terminalId;
    /**
     * Held as raw bytes, which Jackson writes as a Base64 string and reads back the same way. The
     * setter stores the caller's array itself, not a copy, so later changes to that array show
     * here.
     */
    private byte[] iccData;
    private String pinData;
    private String pinKsn;
    /**
     * Unlike the boolean flags below, this is a String, so the host receives whatever text the
     * caller puts here. Its getter getIsFallbackTransaction gives the JSON key
     * "isFallbackTransaction".
     */
    private String isFallbackTransaction;
    /**
     * The boolean flags start false, so a request that never sets one sends false rather than
     * leaving the key out.
     */
    private boolean emvTransaction;
    private boolean swipeTransaction;
    private boolean transactionApproved;
    private boolean terminalDeclined;
    private boolean cardRemovedFromSlotFlag;
    private boolean pinVerifiedFlag;
    private String tc;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCashbackAmount() {
        return cashbackAmount;
    }

    public void setCashbackAmount(String cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getMaskedTrack() {
        return maskedTrack;
    }

    public void setMaskedTrack(String maskedTrack) {
        this.maskedTrack = maskedTrack;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getCardExpireDate() {
        return cardExpireDate;
    }

    public void setCardExpireDate(String cardExpireDate) {
        this.cardExpireDate = cardExpireDate;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public byte[] getIccData() {
        return iccData;
    }

    public void setIccData(byte[] iccData) {
        this.iccData = iccData;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    public String getPinKsn() {
        return pinKsn;
    }

    public void setPinKsn(String pinKsn) {
        this.pinKsn = pinKsn;
    }

    public String getIsFallbackTransaction() {
        return isFallbackTransaction;
    }

    public void setIsFallbackTransaction(String isFallbackTransaction) {
        this.isFallbackTransaction = isFallbackTransaction;
    }

    /**
     * Jackson lowercases the run of leading capitals in "EMVTransaction", so this flag's JSON key
     * is "emvtransaction", not the field name.
     */
    public boolean isEMVTransaction() {
        return emvTransaction;
    }

    public void setEMVTransaction(boolean emvTransaction) {
        this.emvTransaction = emvTransaction;
    }

    public boolean isSwipeTransaction() {
        return swipeTransaction;
    }

    public void setSwipeTransaction(boolean swipeTransaction) {
        this.swipeTransaction = swipeTransaction;
    }

    public boolean isTransactionApproved() {
        return transactionApproved;
    }

    public void setTransactionApproved(boolean transactionApproved) {
        this.transactionApproved = transactionApproved;
    }

    public boolean isTerminalDeclined() {
        return terminalDeclined;
    }

    public void setTerminalDeclined(boolean terminalDeclined) {
        this.terminalDeclined = terminalDeclined;
    }

    public boolean isCardRemovedFromSlotFlag() {
        return cardRemovedFromSlotFlag;
    }

    public void setCardRemovedFromSlotFlag(boolean cardRemovedFromSlotFlag) {
        this.cardRemovedFromSlotFlag = cardRemovedFromSlotFlag;
    }

    public boolean isPinVerifiedFlag() {
        return pinVerifiedFlag;
    }

    public void setPinVerifiedFlag(boolean pinVerifiedFlag) {
        this.pinVerifiedFlag = pinVerifiedFlag;
    }

    /**
     * The same naming rule makes getTC and setTC map to the key "tc".
     */
    public String getTC() {
        return tc;
    }

    public void setTC(String tc) {
        this.tc = tc;
    }
}
