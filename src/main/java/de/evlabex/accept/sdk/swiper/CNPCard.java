/*
 * Card data read from a terminal with card-number masking and a hex-encoded masked representation.
 * setTruncatedT2 records whether the card was swiped, extracts the card number from the truncated
 * track, and masks its middle digits; getMaskedString then builds its output differently for a
 * swiped and an unswiped card. The remaining setters pass values straight to Card.
 */
package de.evlabex.accept.sdk.swiper;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.model.POSEntryMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class holds all the information that has been received from the miura. Depending on
 * what kind of card has been read, different information is set.
 */
public class CNPCard extends Card {
	/**
	 * Set by setTruncatedT2 and read by getMaskedString, so that call must come first to get the
	 * swipe output.
	 */
	private boolean swipe=false;
	private String transactionSequenceNumber;
	private boolean isOnline=false;
	public String getTransactionSequenceNumber() {
		return transactionSequenceNumber;
	}
	public void setTransactionSequenceNumber(String transactionSequenceNumber) {
		this.transactionSequenceNumber = transactionSequenceNumber;
	}

	@Override
	protected String getExtraString() {
		return "CNPCard;\nhasPIN:" + hasPIN() + ";\nhasEMVDATA:" + hasEMVIccData() + ";\nemv:" + getEMVIccData() + "\n";
	}


	public void setIsMaestroCard(final boolean isMaestro) {
		super.setIsMaestroCard(isMaestro);
	}

	public void setIsMastercard(final boolean isMastercard) {
		super.setIsMastercard(isMastercard);
	}

	public boolean isEncrypted() {
		return true;
	}

	public boolean isEft() {
		return false;
	}


	public void setKSNString(final String ksn) {
		super.setKSN(ksn);
	}

	public void setPOSEntryMode(final POSEntryMode posEntryMode) {
		super.setPOSEntryMode(posEntryMode);
	}


	/**
	 * The raw truncated track is stored as the masked string first and replaced below only when a
	 * long enough card number is found.
	 */
	public void setTruncatedT2(final String t2trunc, boolean swipe) {
		this.swipe=swipe;
		setMaskedString(t2trunc);
		L.v(this, "Masked t2: "+t2trunc);

		String cardNumber = "";
		Matcher m;
		if (swipe) {
			// A swiped track carries a leading ';' before the digits, while the unswiped form
			// starts with the digits themselves.
			m = Pattern.compile("^;([0-9]+)").matcher(t2trunc);
		} else {
			m = Pattern.compile("^([0-9]+)").matcher(t2trunc);
		}
		if ( m.find( ))
		{
			cardNumber = m.group(1);
		} else {
			// if it does not start with a number try to identify eftid.
			final Pattern regex = Pattern.compile(AcceptSDK.getEftNumbeRegex());
			// The regex from AcceptSDK must have a capture group, because group 1 is taken as the
			// number; with no match the number stays empty.
			final Matcher regexMatcher = regex.matcher(t2trunc);
			if (regexMatcher.find()) {
				cardNumber = regexMatcher.group(1);
			}
		}

		// The first six and last four digits are kept and the rest starred: a 16-digit number
		// keeps 6 + 4 digits with 6 stars between them, giving 16 characters again.
		if(cardNumber.length()>8) {
			String mask = "********************************************";
			String valid = cardNumber.substring(0,6)
					+ mask.substring(0, cardNumber.length()-10)
					+ cardNumber.substring(cardNumber.length()-4,cardNumber.length());
			// Every occurrence of the full number in the track is replaced by the masked number.
			String newMaskedString = t2trunc.replace(cardNumber, valid);
			setMaskedString(newMaskedString);
			cardNumber = valid;
		}
		L.v("ASD", "CARD NUMBER: "+cardNumber);
		setCardNumber(cardNumber);
	}

	public void setT2(final String t2) {
		setTrack2(t2);
	}

	public void setCardholderName(final String cardholderName) {
		setCardHolderName(cardholderName);
	}

	/**
	 * For a swiped card the stored masked track is wrapped directly; otherwise a track-like string
	 * is built from the card number and holder name.
	 */
	public String getMaskedString() {
		if(swipe) {
			return "022801801F4F2800039B" + Card.getHexStringFromBytes(super.getMaskedString().getBytes());
		}
		String nHolder = getCardNumber();
		String nUHolder = getCardHolderName().toUpperCase();
		// When both first and last names are non-empty they become "FIRST/LAST" in upper case
		// without spaces; otherwise the full holder name is upper-cased, so it must not be null.
		if (getCardHolderFirstName() != null && getCardHolderFirstName().length() > 0 && getCardHolderLastName() != null && getCardHolderLastName().length() > 0) {
			nUHolder = (getCardHolderFirstName().toUpperCase() + "/" + getCardHolderLastName().toUpperCase()).replaceAll(" ", "");
			L.d("CARD","nHolder: "+nUHolder);
		}
		// The middle of the track and the trailing data are fixed filler, so only the card number
		// and the name vary.
		String nMaskedString = "%*" + nHolder + "^" + nUHolder + "^******************F?;" + nHolder + "=00000000000000000000F?";
		String visaWrapper = "022801801F4F2800039B";
		// The same fixed prefix as in the swipe branch, in front of the hex form of the string's
		// bytes in the platform default charset.
		return visaWrapper + Card.getHexStringFromBytes(nMaskedString.getBytes());
	}

	public void setAuthorizationNumber(final String authNumber) {
		super.setAuthorozationNumber(authNumber);
	}

	public void setTerminalID(final String termID) {
		super.setTerminalID(termID);
	}

	public void setMerchantID(final String merchID) {
		super.setMerchantID(merchID);
	}

	public void setTerminalVerificationResult(final String TVR) {
		super.setTerminalVerificationResult(TVR);
	}

	public boolean isMaestroOrMaster() {
		return this.isMaestroCard() || this.isMastercard();
	}

	public void setApplicationID(final String AID_Result) {
		super.setApplicationID(AID_Result);
	}

	public void setApplicationLabel(final String applicationLabel) {
		super.setApplicationLabel(applicationLabel);
	}

	public void setTransactionStatusInformation(final String TSI) {
		super.setTransactionStatusInfo(TSI);
	}

	public void setTransactionCertificate(final String TC) {
		super.setTransactionCertificate(TC);
	}

	public void setPinInputCapability(final String pinInputCapability) {
		super.setPinInputCapability(pinInputCapability);
	}

	/**
	 * Set by the caller and only read back through isOnlineTransaction.
	 */
	public void setIsOnline(final boolean isOnline) {
		this.isOnline=isOnline;
	}

	public boolean isOnlineTransaction() {
		return isOnline;
	}


	public void setIssuerResponseCode(final String issuerResponseCode) {
		super.setIssuerResponseCode(issuerResponseCode);
	}
}
