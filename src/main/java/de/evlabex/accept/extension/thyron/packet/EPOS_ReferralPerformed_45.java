/*
 * Defines the referral-performed packet, tagged 45, which has no data fields and returns false
 * from hasResponse.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/**
 * Referral performed
 * 
 *
 */
public class EPOS_ReferralPerformed_45 extends EPOSPacket {

	public EPOS_ReferralPerformed_45() {
		super(PacketType.EPOS_ReferralPerformed, 45L, true);
	}

	@Override
	public boolean hasResponse() {
		return false;
	}

	@Override
	public void buildData() {
		// no data
	}

}
