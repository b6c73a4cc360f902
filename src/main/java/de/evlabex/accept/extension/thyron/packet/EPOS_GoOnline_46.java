/*
 * Defines the go-online packet, tagged 46, which carries the issuer's answer as a result code, a
 * response code, an authorisation response code, authentication data and a script. Callers fill
 * values through the three setters, and buildData declares the order and lengths in which those
 * tagged values are laid out. The two nested enums map each named outcome to its numeric code and
 * back. hasResponse returns false.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/**
 * Go Online
 * 
 * Part of transaction process
 * 
 *
 */
public class EPOS_GoOnline_46 extends EPOSPacket {

	public static final int TAG_GOONLINE_RESULT = 46000;
	public static final int TAG_GOONLINE_ISSUER_RESPONSE = 46001;
	public static final int TAG_GOONLINE_ISSUER_AUTHORISATION_RESPONSE_CODE = 46002;
	public static final int TAG_GOONLINE_ISSUER_AUTHENTICATION_DATA = 46003;
	public static final int TAG_GOONLINE_ISSUER_SCRIPT = 46004;

	public EPOS_GoOnline_46() {
		super(PacketType.EPOS_GoOnline, 46L, true);
	}

	@Override
	public boolean hasResponse() {
		return false;
	}

	@Override
	public void buildData() {
		// Layout: result and issuer response come back-to-back as one-digit longs, then the
		// 2-character authorisation code. An addFS call separates the 32-character authentication
		// data and the 256-character script from what precedes them.
		addField(new LongField(TAG_GOONLINE_RESULT, 1));
		addField(new LongField(TAG_GOONLINE_ISSUER_RESPONSE, 1));
		addField(new AlphaField(TAG_GOONLINE_ISSUER_AUTHORISATION_RESPONSE_CODE, 2));
		addFS();
		addField(new AlphaField(TAG_GOONLINE_ISSUER_AUTHENTICATION_DATA, 32));
		addFS();
		addField(new AlphaField(TAG_GOONLINE_ISSUER_SCRIPT, 256));
	}

	@Override
	public String getTagStringCode(int tag) {
		switch (tag) {

		case TAG_GOONLINE_RESULT:
			return "RESULT";
		case TAG_GOONLINE_ISSUER_RESPONSE:
			return "ISSUER_RESPONSE";
		case TAG_GOONLINE_ISSUER_AUTHORISATION_RESPONSE_CODE:
			return "ISSUER_AUTHORISATION_RESPONSE_CODE";
		case TAG_GOONLINE_ISSUER_AUTHENTICATION_DATA:
			return "ISSUER_AUTHENTICATION_DATA";
		case TAG_GOONLINE_ISSUER_SCRIPT:
			return "ISSUER_SCRIPT";
		default:
			return super.getTagStringCode(tag);
		}
	}

	/**
	 * A null argument throws NullPointerException at getValue(). No setter here fills
	 * authentication data or the script.
	 */
	public void setIssuerResult(IssuerResult issuerResult) {
		setValue(TAG_GOONLINE_RESULT, issuerResult.getValue());
	}

	public void setIssuerResponse(IssuerResponse issuerResponse) {
		setValue(TAG_GOONLINE_ISSUER_RESPONSE, issuerResponse.getValue());
	}

	public void setIssuerAuthCode(String code) {
		setValue(TAG_GOONLINE_ISSUER_AUTHORISATION_RESPONSE_CODE, code);
	}

	/*************
	 * ENUMS
	 ****************/

	public enum IssuerResponse {

		APPROVED(0x01), DECLINED(0x02), REFERRED(0x03);

		private long value;

		private IssuerResponse(int i) {
			value = i;
		}

		public long getValue() {
			return value;
		}

		/**
		 * This is a linear search over values(). It returns null rather than throwing when no code
		 * matches, for example from(4).
		 */
		public static IssuerResponse from(int i) {
			IssuerResponse[] data = values();
			for (int e = 0; e < data.length; e++) {
				if (data[e].value == i) {
					return data[e];
				}
			}
			return null;
		}

	}

	public enum IssuerResult {

		/**
		 * The codes are not contiguous. For example, from(3) and from(4) return null because no
		 * constant holds 0x03 or 0x04.
		 */
		UNABLE_TO_GO_ONLINE(0x00), FAILED_TO_GET_RESPONSE(0x01), SUCCESS(0x02), FAILED_TO_GET_EFT_RESPONSE(0x05), SUCCESS_EFT(0x06);

		private long value;

		private IssuerResult(int i) {
			value = i;
		}

		public long getValue() {
			return value;
		}

		public static IssuerResult from(int i) {
			IssuerResult[] data = values();
			for (int e = 0; e < data.length; e++) {
				if (data[e].value == i) {
					return data[e];
				}
			}
			return null;
		}
	}

}
