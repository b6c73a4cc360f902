/*
 * Defines the terminal-side card-details packet, tagged 56, which is constructed from a raw byte
 * array through TerminalPacket. buildData declares a 19-long Track2 field held as a BigDecimal,
 * then a separator, then a 4-digit expiry date held as a long. getTagStringCode names both tags.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/**
 * Card details sent by the terminal: Track2 data and card expiry date
 * 
 *
 */
public class Thyron_CardDetails_56 extends TerminalPacket {

	public static final int TAG_CARDDETAILS_REQUEST_CONTENT_TRACK2_DATA = 56500;
	public static final int TAG_CARDDETAILS_CARD_EXPIRY_DATE = 56501;

	public Thyron_CardDetails_56(byte[] rawPacket) {
		super(rawPacket, PacketType.Thyron_CardDetails, false);
	}

	@Override
	public void buildData() {
		// The field order and lengths here have to match the byte layout of the raw packet passed
		// to the constructor.
		addField(new BigDecimalField(TAG_CARDDETAILS_REQUEST_CONTENT_TRACK2_DATA, 19));
		addFS();
		addField(new LongField(TAG_CARDDETAILS_CARD_EXPIRY_DATE, 4));
	}

	@Override
	public String getTagStringCode(int tag) {
		switch (tag) {
		case TAG_CARDDETAILS_REQUEST_CONTENT_TRACK2_DATA:
			return "REQUEST_CONTENT_TRACK2_DATA";
		case TAG_CARDDETAILS_CARD_EXPIRY_DATE:
			return "CARD_EXPIRY_DATE";

		default:
			return super.getTagStringCode(tag);
		}
	}

}
