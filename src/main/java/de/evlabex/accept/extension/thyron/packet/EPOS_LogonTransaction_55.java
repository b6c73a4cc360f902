package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/**
 * Request for EFT-Logon sent by POS terminal
 * 
 * Point to Point logon request
 * 
 *
 */
public class EPOS_LogonTransaction_55 extends EPOSPacket {

	/**
	 * Carries no data fields, so the packet is identified only by its type and the number 55.
	 */
	public EPOS_LogonTransaction_55() {
		super(PacketType.EPOS_LogonTransaction, 55L, true);
	}

	@Override
	public boolean hasResponse() {
		return false;
	}

	@Override
	public void buildData() {
		// no data to add
	}

}
