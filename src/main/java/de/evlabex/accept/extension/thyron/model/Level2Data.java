/*
 * Holds a flat set of terminal and merchant settings as mutable fields, each with a plain getter
 * and setter and no logic of its own. Every numeric field starts at -1 and every text field at
 * null, so a caller can tell a value that was never set from one set to zero or to an empty
 * string.
 */
package de.evlabex.accept.extension.thyron.model;

public class Level2Data {

    /**
     * Text fields default to null, which callers must treat as "not set" rather than as an empty
     * value.
     */
    private String terminalSerial = null;
    /**
     * Numeric fields default to -1 as the "not set" marker. A real value of -1 therefore cannot be
     * told apart from an unset field.
     */
    private long terminalType = -1;
    private long terminalCountryCode = -1;
    private String terminalCapabilities = null;
    private String additionalCapabilities = null;
    private long currencyCode = -1;
    private long currencyExponent = -1;
    private long merchantCategoryCode = -1;
    private String merchantNameLocation = null;
    private String transCategoryCode = null;
    /**
     * The field and its accessors are spelled timeou1, and callers must use that exact name.
     */
    private long timeou1 = -1;
    private long timeout2 = -1;
    private long timeout3 = -1;
    /**
     * Stored as a long, so leading zeros of any value given as digits are not kept. For example, a
     * PIN entered as "0042" would be held as 42.
     */
    private long operatorPIN = -1;
    private String merchantLanguageCode = null;


    public String getTerminalSerial() {
        return terminalSerial;
    }

    /**
     * None of the setters validate. Passing null or -1 puts a field back into its unset form.
     */
    public void setTerminalSerial(String terminalSerial) {
        this.terminalSerial = terminalSerial;
    }

    /**
     * Every getter returns the stored value as it is, including the -1 or null default when the
     * field was never set.
     */
    public long getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(long terminalType) {
        this.terminalType = terminalType;
    }

    public long getTerminalCountryCode() {
        return terminalCountryCode;
    }

    public void setTerminalCountryCode(long terminalCountryCode) {
        this.terminalCountryCode = terminalCountryCode;
    }

    public String getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public void setTerminalCapabilities(String terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
    }

    public String getAdditionalCapabilities() {
        return additionalCapabilities;
    }

    public void setAdditionalCapabilities(String additionalCapabilities) {
        this.additionalCapabilities = additionalCapabilities;
    }

    public long getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(long currencyCode) {
        this.currencyCode = currencyCode;
    }

    public long getCurrencyExponent() {
        return currencyExponent;
    }

    public void setCurrencyExponent(long currencyExponent) {
        this.currencyExponent = currencyExponent;
    }

    public long getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public void setMerchantCategoryCode(long merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    public String getMerchantNameLocation() {
        return merchantNameLocation;
    }

    public void setMerchantNameLocation(String merchantNameLocation) {
        this.merchantNameLocation = merchantNameLocation;
    }

    public String getTransCategoryCode() {
        return transCategoryCode;
    }

    public void setTransCategoryCode(String transCategoryCode) {
        this.transCategoryCode = transCategoryCode;
    }

    public long getTimeou1() {
        return timeou1;
    }

    public void setTimeou1(long timeou1) {
        this.timeou1 = timeou1;
    }

    public long getTimeout2() {
        return timeout2;
    }

    public void setTimeout2(long timeout2) {
        this.timeout2 = timeout2;
    }

    public long getTimeout3() {
        return timeout3;
    }

    public void setTimeout3(long timeout3) {
        this.timeout3 = timeout3;
    }

    public long getOperatorPIN() {
        return operatorPIN;
    }

    public void setOperatorPIN(long operatorPIN) {
        this.operatorPIN = operatorPIN;
    }

    public String getMerchantLanguageCode() {
        return merchantLanguageCode;
    }

    public void setMerchantLanguageCode(String merchantLanguageCode) {
        this.merchantLanguageCode = merchantLanguageCode;
    }

}
