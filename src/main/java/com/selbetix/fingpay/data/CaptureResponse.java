/*
 * Holds the result of one capture: device fields, the PID data and its type, hmac, session key,
 * and error code and info. Most fields have setters only. Callers can read back just sessionKey,
 * hmac, piddata and errInfo, so the other values show only through toString.
 * BalanceInquiryDataModel carries one as captureResponse.
 */
package com.selbetix.fingpay.data;

public class CaptureResponse {

    private String dpID;
    private String rdsID;
    private String rdsVer;
    private String dc;
    private String mi;
    private String mc;
    private String pidDatatype;
    private String ci;
    private String piddata;
    private String hmac;
    private String errCode;
    private String iCount;
    private String errInfo;
    private String sessionKey;

    public String getSessionKey() {
        return sessionKey;
    }

    public String getHmac() {
        return hmac;
    }

    public String getPiddata() {
        return piddata;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public void setDpID(String dpID) {
        this.dpID = dpID;
    }

    public void setRdsID(String rdsID) {
        this.rdsID = rdsID;
    }

    public void setRdsVer(String rdsVer) {
        this.rdsVer = rdsVer;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public void setPidDatatype(String pidDatatype) {
        this.pidDatatype = pidDatatype;
    }

    public void setCi(String ci) {
        this.ci = ci;
    }

    public void setPiddata(String piddata) {
        this.piddata = piddata;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setiCount(String iCount) {
        this.iCount = iCount;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    @Override
    public String toString() {
        // Prints errCode, errInfo, dpID, rdsID and the PID data type only, leaving out piddata,
        // hmac and sessionKey. For example: CaptureResponse{errCode=0, errInfo=null, dpID=x,
        // rdsID=y, type=z}.
        return "CaptureResponse{errCode=" + errCode + ", errInfo=" + errInfo + ", dpID=" + dpID + ", rdsID=" + rdsID + ", type=" + pidDatatype + "}";
    }
}
