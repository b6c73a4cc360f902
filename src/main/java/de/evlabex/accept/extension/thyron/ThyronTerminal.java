package de.evlabex.accept.extension.thyron;

/**
 * The serial number also keys the stored config version and device entry in ThyronPreferences.
 */
public class ThyronTerminal {

	/**
	 * -1 marks a value that has not been set yet.
	 */
	private long serialNo = -1;
	private long countryCode = -1;
	private long terminalType = -1;
	private String capabilities = null;
	private String additionalCapabilities = null;
	/**
	 * Holds plain terminal data set field by field; string fields stay null until set.
	 */
	private String firmwareVersion = null;

	public void setSerialNo(long serialNo) {
		this.serialNo = serialNo;
	}

	public long getSerialNo() {
		return serialNo;
	}

	/**
	 * @return the countryCode
	 */
	public long getCountryCode() {
		return countryCode;
	}

	/**
	 * @param countryCode
	 *            the countryCode to set
	 */
	public void setCountryCode(long countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * @return the terminalType
	 */
	public long getTerminalType() {
		return terminalType;
	}

	/**
	 * @param terminalType
	 *            the terminalType to set
	 */
	public void setTerminalType(long terminalType) {
		this.terminalType = terminalType;
	}

	/**
	 * @return the capabilities
	 */
	public String getCapabilities() {
		return capabilities;
	}

	/**
	 * @param capabilities
	 *            the capabilities to set
	 */
	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	/**
	 * @return the additionalCapabilities
	 */
	public String getAdditionalCapabilities() {
		return additionalCapabilities;
	}

	/**
	 * @param additionalCapabilities
	 *            the additionalCapabilities to set
	 */
	public void setAdditionalCapabilities(String additionalCapabilities) {
		this.additionalCapabilities = additionalCapabilities;
	}

	/**
	 * @return the firmwareVersion
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * @param firmwareVersion
	 *            the firmwareVersion to set
	 */
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

}
