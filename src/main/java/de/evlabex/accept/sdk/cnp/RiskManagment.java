/*
 * Holds offline risk-management parameters: a target and a maximum target percentage, a floor
 * limit and a threshold amount, plus an offline switch that starts disabled.
 */
package de.evlabex.accept.sdk.cnp;

import java.math.BigDecimal;

public class RiskManagment {
    private final long targetPercentage;
    private final long maxTargetPercentage;
    private final BigDecimal floorLimit;
    private final BigDecimal thresholdValue;
    private boolean enabled = false;

    /**
     * Here targetPercentage is a fraction of maxTargetPercentage, truncated toward zero. For
     * example, max 99 with 0.5f gives 49.5, stored as 49.
     */
    public RiskManagment(long maxTargetPercentage, float targetPercentage, BigDecimal floorLimit, BigDecimal thresholdValue) {
        this.maxTargetPercentage = maxTargetPercentage;
        this.targetPercentage = (long) (maxTargetPercentage * targetPercentage);

        this.floorLimit = floorLimit;
        this.thresholdValue = thresholdValue;
    }


    /**
     * Takes the target as an absolute value and stores it unchanged.
     */
    public RiskManagment(long maxTargetPercentage, long targetPercentage, BigDecimal floorLimit, BigDecimal thresholdValue) {

        this.maxTargetPercentage = maxTargetPercentage;
        this.targetPercentage = targetPercentage;

        this.floorLimit = floorLimit;
        this.thresholdValue = thresholdValue;
    }

    public void enableOffline(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isOfflineEnabled() {
        return enabled;
    }

    public BigDecimal getFloorLimit() {
        return floorLimit;
    }

    public long getTargetPercentage() {
        return targetPercentage;
    }

    public long getMaxTargetPercentage() {
        return maxTargetPercentage;
    }

    public BigDecimal getThresholdValue() {
        return thresholdValue;
    }

    /**
     * floorLimit and thresholdValue must be non-null here. toPlainString prints them without
     * exponent notation, e.g. 1E+2 as 100.
     */
    @Override
    public String toString() {
        String retVal = "";

        retVal += "max target: " + maxTargetPercentage + "\n";
        retVal += "target: " + targetPercentage + "\n";
        retVal += "floor limit: " + floorLimit.toPlainString() + "\n";
        retVal += "threshold: " + thresholdValue.toPlainString() + "\n";
        retVal += "enabled: " + enabled;

        return retVal;
    }
}
