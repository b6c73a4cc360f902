/*
 * Defines the terminal-side check-exception-file packet, tagged 43, which is constructed from a
 * raw byte array through TerminalPacket. buildData declares a 32-character application identifier,
 * a 19-long PAN held as a BigDecimal and a 2-digit issue number, with a separator between each.
 * The class does not override getTagStringCode, so its tags are named by the superclass.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/**
 * 
 * Check exception file request from the terminal
 * 
 * Carries application identifier, card PAN and card issue number
 * 
 *
 */
public class Thyron_CheckExceptionFile_43 extends TerminalPacket {

	public static final int TAG_CHECKEXCEPTIONFILE_APPLICATION_IDENTIFIER = 43500;
	public static final int TAG_CHECKEXCEPTIONFILE_CARD_PAN = 43501;
	public static final int TAG_CHECKEXCEPTIONFILE_CARD_ISSUE_NUMBER = 43502;


	public Thyron_CheckExceptionFile_43(byte[] rawPacket) {
		super(rawPacket, PacketType.Thyron_CheckExceptionFile, false);
	}

	@Override
	public void buildData() {
		// Moving or resizing a field here shifts where the later fields are taken from in the raw
		// data.
		addField(new AlphaField(TAG_CHECKEXCEPTIONFILE_APPLICATION_IDENTIFIER, 32));
		addFS();
		addField(new BigDecimalField(TAG_CHECKEXCEPTIONFILE_CARD_PAN, 19));
		addFS();
		addField(new LongField(TAG_CHECKEXCEPTIONFILE_CARD_ISSUE_NUMBER, 2));
	}

}
