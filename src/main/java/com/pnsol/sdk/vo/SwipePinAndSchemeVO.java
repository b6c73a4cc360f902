/*
 * Groups a swiped card's maskedPan and serviceCode with the terminalId and a PIN flag, on top of
 * BaseVO's user, token and server time. Unknown JSON keys are skipped.
 */
package com.pnsol.sdk.vo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SwipePinAndSchemeVO extends BaseVO {

    private String maskedPan;
    private String serviceCode;
    private String terminalId;
    /**
     * pinFlag starts false. Jackson reads it through isPinFlag and setPinFlag as the key
     * "pinFlag".
     */
    private boolean pinFlag;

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

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public boolean isPinFlag() {
        return pinFlag;
    }

    public void setPinFlag(boolean pinFlag) {
        this.pinFlag = pinFlag;
    }
}
