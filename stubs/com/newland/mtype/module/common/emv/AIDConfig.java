/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.emv;

public class AIDConfig {

    private byte[] aid;
    private int appSelectIndicator;
    private byte[] appVersionNumberTerminal;
    private byte[] tacDefault;
    private byte[] tacOnLine;
    private byte[] tacDenial;
    private byte[] defaultDDOL;
    private byte[] terminalFloorLimit;
    private byte[] thresholdValueForBiasedRandomSelection;
    private int maxTargetPercentageForBiasedRandomSelection;
    private int targetPercentageForRandomSelection;
    private int onLinePinCapability;
    private byte[] ecTransLimit;
    private byte[] nciccOffLineFloorLimit;
    private byte[] nciccTransLimit;
    private byte[] nciccCVMLimit;
    private int ecCapability;
    private int coreConfigType;
    private byte[] riskManagmentData;

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public int getAppSelectIndicator() {
        return appSelectIndicator;
    }

    public void setAppSelectIndicator(int appSelectIndicator) {
        this.appSelectIndicator = appSelectIndicator;
    }

    public byte[] getAppVersionNumberTerminal() {
        return appVersionNumberTerminal;
    }

    public void setAppVersionNumberTerminal(byte[] appVersionNumberTerminal) {
        this.appVersionNumberTerminal = appVersionNumberTerminal;
    }

    public byte[] getTacDefault() {
        return tacDefault;
    }

    public void setTacDefault(byte[] tacDefault) {
        this.tacDefault = tacDefault;
    }

    public byte[] getTacOnLine() {
        return tacOnLine;
    }

    public void setTacOnLine(byte[] tacOnLine) {
        this.tacOnLine = tacOnLine;
    }

    public byte[] getTacDenial() {
        return tacDenial;
    }

    public void setTacDenial(byte[] tacDenial) {
        this.tacDenial = tacDenial;
    }

    public byte[] getDefaultDDOL() {
        return defaultDDOL;
    }

    public void setDefaultDDOL(byte[] defaultDDOL) {
        this.defaultDDOL = defaultDDOL;
    }

    public byte[] getTerminalFloorLimit() {
        return terminalFloorLimit;
    }

    public void setTerminalFloorLimit(byte[] terminalFloorLimit) {
        this.terminalFloorLimit = terminalFloorLimit;
    }

    public byte[] getThresholdValueForBiasedRandomSelection() {
        return thresholdValueForBiasedRandomSelection;
    }

    public void setThresholdValueForBiasedRandomSelection(byte[] thresholdValueForBiasedRandomSelection) {
        this.thresholdValueForBiasedRandomSelection = thresholdValueForBiasedRandomSelection;
    }

    public int getMaxTargetPercentageForBiasedRandomSelection() {
        return maxTargetPercentageForBiasedRandomSelection;
    }

    public void setMaxTargetPercentageForBiasedRandomSelection(int maxTargetPercentageForBiasedRandomSelection) {
        this.maxTargetPercentageForBiasedRandomSelection = maxTargetPercentageForBiasedRandomSelection;
    }

    public int getTargetPercentageForRandomSelection() {
        return targetPercentageForRandomSelection;
    }

    public void setTargetPercentageForRandomSelection(int targetPercentageForRandomSelection) {
        this.targetPercentageForRandomSelection = targetPercentageForRandomSelection;
    }

    public int getOnLinePinCapability() {
        return onLinePinCapability;
    }

    public void setOnLinePinCapability(int onLinePinCapability) {
        this.onLinePinCapability = onLinePinCapability;
    }

    public byte[] getEcTransLimit() {
        return ecTransLimit;
    }

    public void setEcTransLimit(byte[] ecTransLimit) {
        this.ecTransLimit = ecTransLimit;
    }

    public byte[] getNciccOffLineFloorLimit() {
        return nciccOffLineFloorLimit;
    }

    public void setNciccOffLineFloorLimit(byte[] nciccOffLineFloorLimit) {
        this.nciccOffLineFloorLimit = nciccOffLineFloorLimit;
    }

    public byte[] getNciccTransLimit() {
        return nciccTransLimit;
    }

    public void setNciccTransLimit(byte[] nciccTransLimit) {
        this.nciccTransLimit = nciccTransLimit;
    }

    public byte[] getNciccCVMLimit() {
        return nciccCVMLimit;
    }

    public void setNciccCVMLimit(byte[] nciccCVMLimit) {
        this.nciccCVMLimit = nciccCVMLimit;
    }

    public int getEcCapability() {
        return ecCapability;
    }

    public void setEcCapability(int ecCapability) {
        this.ecCapability = ecCapability;
    }

    public int getCoreConfigType() {
        return coreConfigType;
    }

    public void setCoreConfigType(int coreConfigType) {
        this.coreConfigType = coreConfigType;
    }

    public byte[] getRiskManagmentData() {
        return riskManagmentData;
    }

    public void setRiskManagmentData(byte[] riskManagmentData) {
        this.riskManagmentData = riskManagmentData;
    }
}
