/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;

public class OnlinePinConfig {

    private WorkingKey workingKey;
    private PinManageType pinManageType;
    private byte[] pinPadding;
    private String displayContent;
    private int timeout;
    private int inputMaxLen;
    private boolean enterEnabled;

    public WorkingKey getWorkingKey() {
        return workingKey;
    }

    public void setWorkingKey(WorkingKey workingKey) {
        this.workingKey = workingKey;
    }

    public PinManageType getPinManageType() {
        return pinManageType;
    }

    public void setPinManageType(PinManageType pinManageType) {
        this.pinManageType = pinManageType;
    }

    public byte[] getPinPadding() {
        return pinPadding;
    }

    public void setPinPadding(byte[] pinPadding) {
        this.pinPadding = pinPadding;
    }

    public String getDisplayContent() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getInputMaxLen() {
        return inputMaxLen;
    }

    public void setInputMaxLen(int inputMaxLen) {
        this.inputMaxLen = inputMaxLen;
    }

    public boolean isEnterEnabled() {
        return enterEnabled;
    }

    public void setEnterEnabled(boolean enterEnabled) {
        this.enterEnabled = enterEnabled;
    }
}
