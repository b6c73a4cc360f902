/*
 * Describes the initialization request: a two-character reader-capabilities field, then, after
 * addFS, two single-digit secure-mode flags, with a readable name for each tag.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_Initialization_12 extends TerminalPacket {

	//Request fields
	public final static int TAG_INIT_READER_CAPABILITIES = 12500;     // AN2
	public final static int TAG_INIT_SECURE_MODE = 12501;             // N 1
	public final static int TAG_INIT_SECURE_MODE_PIN = 12502;         // N 1


	public Thyron_Initialization_12(byte[] data) {
		// Passes true as the third argument, as the restart, information and file-download packets
		// do, while the transaction packets pass false.
		super(data, PacketType.Thyron_Initialize, true);
	}

	/**
	 * Here the data for sending should be added to the packet with the (type, content)-Values
	 */
	@Override
	public void buildData() {
		addField(new AlphaField(TAG_INIT_READER_CAPABILITIES, 2));
		addFS();
		// The two flags are added with no separator between them, so they sit directly next to
		// each other.
		addField(new LongField(TAG_INIT_SECURE_MODE, 1));
		addField(new LongField(TAG_INIT_SECURE_MODE_PIN, 1));
	}

	@Override
	public String getTagStringCode(int tag) {
		switch (tag) {
			case TAG_INIT_READER_CAPABILITIES:
				return "READER_CAPABILITIES";
			case TAG_INIT_SECURE_MODE:
				return "SECURE_MODE";
			case TAG_INIT_SECURE_MODE_PIN:
				return "SECURE_MODE_PIN";
			default:
				return super.getTagStringCode(tag);
		}
	}

}
