/*
 * Carries the outcome of a card pre-authorisation to a controller through
 * setPreauthorizationResult. It holds a result code, issuer and EMV data strings, and an optional
 * payment.
 */
package de.evlabex.accept.sdk.cnp;

import de.evlabex.accept.sdk.model.Payment;

public class PreAuthorisationResult {

private PreAuthResultCodeType code;
	
	/**
	 * The string fields start as empty strings rather than null, so getters return "" until a
	 * setter runs.
	 */
	private String issuerResponseCode = "";
	private String issuerAuthenticationData = "";
	private String issuerScript = "";
	
	private String emvData = "";
	
	/**
	 * payment attached to this result
	 */
	private Payment payment;
	
	/**
	 * Only the code is required. Payment stays null and the strings stay empty until set, and
	 * setPreAuthResultCode can replace the code later.
	 */
	public PreAuthorisationResult(PreAuthResultCodeType code) {
		this.code = code;
	}
	
	public String getIssuerResponseCode() {
		return issuerResponseCode;
	}
	
	public void setIssuerResponseCode(String issuerResponseCode) {
		this.issuerResponseCode = issuerResponseCode;
	}
	
	public String getIssuerAuthenticationData() {
		return issuerAuthenticationData;
	}
	
	public void setIssuerAuthenticationData(String authData) {
		this.issuerAuthenticationData = authData;
	}
	
	public void setIssuerScript(String issuerScript) {
		this.issuerScript = issuerScript;
		
	}
	
	public String getIssuerScript() {
		return issuerScript;
	}
	
	public PreAuthResultCodeType getPreAuthResultCode() {
		return code;
	}
	
	public void setPreAuthResultCode(PreAuthResultCodeType code) {
		this.code = code;
	}
	
	/**
	 * payment attached to this result
	 */
	public Payment getPayment() {
		return payment;
	}
	
	
	/**
	 * payment attached to this result
	 */
	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	public void setEmvData(String emvData) {
		this.emvData = emvData;
	}

	public String getEmvData() {
		return emvData;
	}
}
