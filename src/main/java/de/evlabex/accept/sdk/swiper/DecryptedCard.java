package de.evlabex.accept.sdk.swiper;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.model.POSEntryMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Card parsed from clear-text swipe data; the PAN, tracks and holder name are pulled out with
 * regular expressions, and a missing PAN is reported through setError rather than thrown.
 */
public class DecryptedCard extends Card {

	private boolean isEft = false;

	protected DecryptedCard(byte[] rawData, boolean isEft) {
		setRawData(rawData);
		this.isEft = isEft;
		String data = new String(rawData);
		String cardNumber = "";
		
		// The PAN is the run of digits or asterisks between the track 2 start sentinel ';' and the
		// first '='.
		Pattern p = Pattern.compile(";([0-9\\**]*)=");
		Matcher m = p.matcher(data);

		// handle pan
		if (m.find())
			cardNumber = m.group(1);
		
		setPOSEntryMode(POSEntryMode.usingMode(POSEntryMode.Mode.MAGNETIC_STRIPE_PRESENT_UNALTERED_CONTENT)
				.withPINEntryMode(POSEntryMode.PINEntry.NOT_CAPABLE));

		// handle track 2
		p = Pattern.compile(";([0-9\\=]*)\\?");
		m = p.matcher(data);
		if (m.find())
			setTrack2(m.group(1));

		// handle track 1
		p = Pattern.compile("%([0-9A-Za-z\\/\\- \\.\\\\\\=\\^]*)\\?");
		m = p.matcher(data);
		if (m.find())
			setTrack1(m.group(1));

		// handle name
		p = Pattern.compile(AcceptSDK.getHolderNameRegex());
		m = p.matcher(data);
		if (m.find())
			setCardHolderName(m.group(1));
		
		// For EFT cards the PAN must be at least 11 characters, or the substring below throws.
		if (cardNumber != null && cardNumber.length() > 0) {
			// set eft card number
			if(isEft){
				setEftCardNumber(cardNumber);
				// The account number is the ten characters before the last one, e.g.
				// "1234567890123" gives "3456789012".
				setAccountNumber(cardNumber.substring(cardNumber.length() - 11, cardNumber.length() - 1));
				cardNumber = cardNumberWithoutControllDigits(cardNumber);
				// Replaces the EFT number stored above with the PAN that has the check digit
				// removed.
				setEftCardNumber(cardNumber);
				L.e(this,"eft card number parsed, length: " + cardNumber.length());
			}
			// set card number
			setCardNumber(cardNumber);
		} else {
			setError("Couldn't find card number");
		}
	}

	@Override
	public boolean isEncrypted() {
		return false;
	}

	@Override
	public boolean isOnlineTransaction() {
		return false;
	}
	
	@Override
	public boolean isEft() {
		return isEft;
	}


	/**
	 * EFT card number = PAN + LUHN
	 * 
	 * Trailing zeros of the PAN are removed and then appended again one by one
	 * until the PAN together with the LUHN digit passes the LUHN test.
	 * 
	 * @param providedCardPAN
	 * @return card PAN without LUHN digit
	 * 
	 */
	public static String cardNumberWithoutControllDigits(String providedCardPAN) {
		// cut luhn digit controll number
		String cd = providedCardPAN.substring(providedCardPAN.length() - 1, providedCardPAN.length());
		// Assumes a non-empty PAN; an empty string makes the substring calls throw.
		String cardPanWoCD = providedCardPAN.substring(0, providedCardPAN.length() - 1);

		String cardPANWithoutCDAndTrailingZeros = cardPanWoCD;
		// cut trailling zeros
		while (cardPANWithoutCDAndTrailingZeros.lastIndexOf("0") == cardPANWithoutCDAndTrailingZeros.length() - 1) {
			cardPANWithoutCDAndTrailingZeros = cardPANWithoutCDAndTrailingZeros.substring(0, cardPANWithoutCDAndTrailingZeros.length() - 1);
		}

		// verify card PAN with luhn digit
		while (cardPANWithoutCDAndTrailingZeros.length() < cardPanWoCD.length()) {
			String temp = cardPANWithoutCDAndTrailingZeros + cd;
			if (luhnTest(temp))
				break;
			else
				cardPANWithoutCDAndTrailingZeros += "0";
		}
		return cardPANWithoutCDAndTrailingZeros;
	}

	@Override
	protected String getExtraString() {
		return "";
	}
}
