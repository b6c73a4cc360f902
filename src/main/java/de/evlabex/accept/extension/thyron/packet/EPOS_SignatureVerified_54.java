/*
 * Defines the signature-verified packet, tagged 54. It carries no data fields and returns false
 * from hasResponse.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/***
 * Signature verified
 * 
 * Action
 * 
 *
 */
public class EPOS_SignatureVerified_54 extends EPOSPacket {

	// no response tags

	public EPOS_SignatureVerified_54() {
		// Only the type, the number 54 and the flag are passed; no response code or values are
		// set.
		super(PacketType.EPOS_SignatureVerified, 54L, true);
	}

	@Override
	public boolean hasResponse() {
		return false;
	}

	@Override
	public void buildData() {
	}

}
