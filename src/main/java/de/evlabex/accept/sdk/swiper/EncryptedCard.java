package de.evlabex.accept.sdk.swiper;

import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.model.POSEntryMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encrypted card class
 *
 */
public class EncryptedCard extends Card {

	/**
	 * Bit masks tested against the flags byte of the encrypted header.
	 */
	private static final int KSN = 0x80;
	private static final int T1CRYPTO = 1;
	private static final int T2CRYPTO = 2;
	private static final int T3CRYPTO = 4;
	private boolean isEft = false;
	
	int dataLength;
	int flags;

	/** easy hex string to interger conversion */
	private int htoi(String hex){
		return Integer.parseInt(hex, 16);
	}
	
	/**
	 * Helper method to check for certain flags in encrypted card tracks
	 * 
	 * @param value
	 * @return boolean true if flag was found, false otherwise
	 */
	private boolean hasFlag(int value){
		return (flags & value) > 0;
	}
	
	/**
	 * Helper method that rounds given value represented as a
	 * multiple of eight
	 * 
	 * @param value
	 * @return value represented as a multiple of eight
	 */
	private int upToEight(int value){
		// Rounds up to the next multiple of eight, e.g. 13 becomes 16 and 16 stays 16, because
		// encrypted tracks are padded to whole eight-byte blocks.
		if(value % 8 == 0)
			return value;
		else 
			value = (value / 8) * 8;
			value += 8;
		return value;
	}
	
	/**
	 * Parses the raw encrypted track data of a swiped card
	 * @param rawData
	 * @param isEft
	 */
	public EncryptedCard(byte[] rawData, boolean isEft) {
		setRawData(rawData);
		this.isEft = isEft;
		String hexData = getHexStringFromBytes(rawData);
		
		setPOSEntryMode(POSEntryMode.usingMode(POSEntryMode.Mode.MAGNETIC_STRIPE_NO_UNALTERED_CONTENT)
				.withPINEntryMode(POSEntryMode.PINEntry.NOT_CAPABLE));
		
		// first, we find out the total data length bitwise multiply high with 256 and add low
		int lenLow = htoi(hexData.substring(2, 4));
		int lenHigh = htoi(hexData.substring(4, 6));
		dataLength = lenHigh * 256 + lenLow;
		
		if(dataLength <= 0){
			setError("Data length is invalid: " + dataLength);
			return;
		}

		// try to find the clear text mask
		String maskedString = hexData.substring(0,20).toUpperCase();
		int track1Len = htoi(hexData.substring(10,12));
		int track2Len = htoi(hexData.substring(12,14));
		int track3Len = htoi(hexData.substring(14,16));
		// Bits 0 to 2 of this byte mark which clear-text masked tracks follow the header.
		int maskedpresent = htoi(hexData.substring(16,18));
		
		boolean hast1mask = (maskedpresent & 0x01) > 0 ? true : false;
		boolean hast2mask = (maskedpresent & 0x02) > 0 ? true : false;
		boolean hast3mask = (maskedpresent & 0x04) > 0 ? true : false;
		
		// flags
		flags = htoi(hexData.substring(18,20));
		boolean hasKSN = hasFlag(KSN);	
		boolean hast3crypto = hasFlag(T3CRYPTO);
		boolean hast2crypto = hasFlag(T2CRYPTO);
		boolean hast1crypto = hasFlag(T1CRYPTO);
		
		// Offsets from here are hex characters, so every track length in bytes is doubled.
		int begin = 20; // length up to here in hexstring is exactly 20 chars 
		
		// see if mask is present, if so, add it, track 1 before track 2 before track 3
		if(hast1mask){	
			maskedString += hexData.substring(begin,begin+track1Len*2).toUpperCase();
			begin+=track1Len*2;
		} 
		
		if(hast2mask){	
			maskedString += hexData.substring(begin, (track2Len*2)+begin).toUpperCase();
			begin+=track2Len*2;
		} 
		
		if(hast3mask){	
			maskedString += hexData.substring(begin, (track3Len*2)+begin).toUpperCase();
			begin+=track3Len*2;
		}
		
		// set the read track data
		setMaskedString(maskedString);
		
		// see if crypto tracks are present, if so, get them
		if(hast1crypto){
			setTrack1(hexData.substring(begin, begin + upToEight(track1Len)*2).toUpperCase());
			begin+=upToEight(track1Len)*2;
		} 
		
		if(hast2crypto){
			setTrack2(hexData.substring(begin, begin + upToEight(track2Len)*2).toUpperCase());
			begin+=upToEight(track2Len)*2;
		} 
		
		if(hast3crypto){
			setTrack3(hexData.substring(begin, begin + upToEight(track3Len)*2).toUpperCase());
			// Advances by the padded track 2 length, not track 3; begin is not read after this
			// point.
			begin+=upToEight(track2Len)*2;
		} 
		
		// get card number, if you can find it
		String stringData = hexToAscii(hexData);
		Pattern p;
		Matcher m;
		String cardNumber = "";
		
		// handle cc number
		p = Pattern.compile(AcceptSDK.getCcNumbeRegex());
		m = p.matcher(stringData);
		// The EFT pattern is tried only when the credit card pattern finds no number; if both fail
		// the card number is set to the empty string.
		if (m.find()) {
			cardNumber = m.group(1);
		} else {
			// handle eft card number
			p = Pattern.compile(AcceptSDK.getEftNumbeRegex());
			m = p.matcher(stringData);
			if (m.find()) {
				cardNumber = m.group(1);
			}
		}
		
		// handle holder name
		p = Pattern.compile(AcceptSDK.getHolderNameRegex());
		m = p.matcher(stringData);
		if (m.find())
			setCardHolderName(m.group(1));
		
		// set card number
		setCardNumber(cardNumber);
		
		if(hasKSN) {
			// The KSN is read from a fixed place at the end of the data: the ten bytes that come
			// right before the last three bytes.
			setKSN(hexData.substring(hexData.length() - 26, hexData.length() - 6).toUpperCase());
		} else {
			setError("Encrypted card is missing KSN");
		}
	}
	
	@Override
	public boolean isEncrypted() {
		return true;
	}
	
	@Override
	public boolean isOnlineTransaction() {
		return false;
	}
	
	@Override
	public boolean isEft() {
		return isEft;
	}

	@Override
	protected String getExtraString() {
		String ret = "";
		ret += "Extras:\n";
		ret += " > data length: "+dataLength+"\n";
		return ret;
	}
}
