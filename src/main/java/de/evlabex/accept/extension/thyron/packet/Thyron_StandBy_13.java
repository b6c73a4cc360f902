/*
 * Declares a stand-by packet with no fields: buildData adds nothing, and the parent gets true as
 * its third argument where the other packets here pass false.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;

public class Thyron_StandBy_13 extends TerminalPacket {

	public Thyron_StandBy_13(byte[] bytes) {
		
		super(bytes, PacketType.Thyron_StandBy,true);
	}

	@Override
	public void buildData() {
		
	}
	
}
