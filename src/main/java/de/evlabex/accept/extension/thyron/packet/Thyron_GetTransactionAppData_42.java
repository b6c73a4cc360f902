/*
 * Holds one 32-character application identifier under tag 42500, laid out by buildData and named
 * APP_IDENTIFIER for display. Other tags defer to the superclass.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;

public class Thyron_GetTransactionAppData_42 extends TerminalPacket {

	//Response fields
	public final static int TAG_GETAPP_APP_IDENTIFIER = 42500;           // AE32

	public Thyron_GetTransactionAppData_42(byte[] data) {
		super(data, PacketType.Thyron_GetTransactionAppData, false);
	}

	@Override
	public String getTagStringCode(int tag) {
		switch (tag) {
			case TAG_GETAPP_APP_IDENTIFIER:
				return "APP_IDENTIFIER";
			default:
				return super.getTagStringCode(tag);
		}
	}

	@Override
	public void buildData() {
		// This is the only field, and its width matches the AE32 note beside the tag.
		addField(new AlphaField(TAG_GETAPP_APP_IDENTIFIER, 32));
	}
}
