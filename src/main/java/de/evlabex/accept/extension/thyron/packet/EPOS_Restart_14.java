/*
 * Defines the terminal restart packet, tagged 14, which has no data fields and returns true from
 * hasResponse.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/**
 * Restart Terminal
 * 
 *
 */
public class EPOS_Restart_14 extends EPOSPacket {

	public EPOS_Restart_14() {
		super(PacketType.EPOS_Restart, 14L, false);
	}

	@Override
	public boolean hasResponse() {
		return true;
	}

	@Override
	public void buildData() {
	}
}
