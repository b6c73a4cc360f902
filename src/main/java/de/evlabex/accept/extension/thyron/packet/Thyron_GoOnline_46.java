/*
 * Describes the go-online request: an application identifier, an advice flag, a gratuity amount,
 * and a PIN block with its key serial number. buildData separates these with addFS but joins the
 * encrypted PIN and the serial with addUS instead. getTagStringCode gives each tag a readable
 * name.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_GoOnline_46 extends TerminalPacket {

	//request fields
	public final static int TAG_GOONLINE_APPLICATION_IDENTIFIER = 46500;               //AE32
	public final static int TAG_GOONLINE_ADVICE_REQUIRED = 46501;                      //N1
	public final static int TAG_GOONLINE_GRATUITY_AMOUNT = 46502;                      //N12
	public final static int TAG_GOONLINE_ENCRYPTED_PIN = 46503;                        //AN16
	public final static int TAG_GOONLINE_DUKPT_KEY_SERIAL_NUMBER = 46504;              //AN20

	public Thyron_GoOnline_46(byte[] data) {
		super(data, PacketType.Thyron_GoOnline, false);
	}

	/**
	 * Here the data for sending should be added to the packet with the (type, content)-Values
	 */
	@Override
	public void buildData() {
		addField(new AlphaField(TAG_GOONLINE_APPLICATION_IDENTIFIER, 32));
		addFS();
		addField(new LongField(TAG_GOONLINE_ADVICE_REQUIRED, 1));
		addFS();
		// Gratuity uses BigDecimalField with 12 digits, matching N12, while the one-digit advice
		// flag uses LongField.
		addField(new BigDecimalField(TAG_GOONLINE_GRATUITY_AMOUNT, 12));
		addFS();
		// PIN width 16 and serial width 20 follow the AN16 and AN20 notes on their tags.
		addField(new AlphaField(TAG_GOONLINE_ENCRYPTED_PIN, 16));
		addUS();
		addField(new AlphaField(TAG_GOONLINE_DUKPT_KEY_SERIAL_NUMBER, 20));
	}

	@Override
	public String getTagStringCode(int tag) {
		switch (tag) {
			case TAG_GOONLINE_APPLICATION_IDENTIFIER:
				return "APPLICATION_IDENTIFIER";
			case TAG_GOONLINE_ADVICE_REQUIRED:
				return "ADVICE_REQUIRED";
			case TAG_GOONLINE_GRATUITY_AMOUNT:
				return "GRATUITY_AMOUNT";
			case TAG_GOONLINE_ENCRYPTED_PIN:
				return "ENCRYPTED_PIN";
			case TAG_GOONLINE_DUKPT_KEY_SERIAL_NUMBER:
				return "DUKPT_KEY_SERIAL_NUMBER";
			default:
				// Unknown tags use the superclass name.
				return super.getTagStringCode(tag);
		}
	}
}
