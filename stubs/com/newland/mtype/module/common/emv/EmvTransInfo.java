/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

public class EmvTransInfo {

    private Integer executeRslt;
    private byte[] errorcode;
    private TLVPackage externalPackage;
    private byte[] track_2_eqv_data;
    private String cardNo;
    private byte[] scriptExecuteRslt;
    private byte[] ksn;
    private byte[] onLinePin;
    private byte[] pboc_55_DATA;

    public Integer getExecuteRslt() {
        return executeRslt;
    }

    public void setExecuteRslt(Integer executeRslt) {
        this.executeRslt = executeRslt;
    }

    public byte[] getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(byte[] errorcode) {
        this.errorcode = errorcode;
    }

    public TLVPackage getExternalPackage() {
        return externalPackage;
    }

    public void setExternalPackage(TLVPackage externalPackage) {
        this.externalPackage = externalPackage;
    }

    public byte[] getTrack_2_eqv_data() {
        return track_2_eqv_data;
    }

    public void setTrack_2_eqv_data(byte[] track_2_eqv_data) {
        this.track_2_eqv_data = track_2_eqv_data;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public byte[] getScriptExecuteRslt() {
        return scriptExecuteRslt;
    }

    public void setScriptExecuteRslt(byte[] scriptExecuteRslt) {
        this.scriptExecuteRslt = scriptExecuteRslt;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public void setKsn(byte[] ksn) {
        this.ksn = ksn;
    }

    public byte[] getOnLinePin() {
        return onLinePin;
    }

    public void setOnLinePin(byte[] onLinePin) {
        this.onLinePin = onLinePin;
    }

    public byte[] getPboc_55_DATA() {
        return pboc_55_DATA;
    }

    public void setPboc_55_DATA(byte[] pboc_55_DATA) {
        this.pboc_55_DATA = pboc_55_DATA;
    }
}
