/*
 * Defines the terminate-transaction packet, tagged 48. It has no data fields, starts with the
 * SUCCESS response code, and returns true from enforceProcessing.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/**
 * Terminate Transaction
 * 
 * Part of transaction process
 * 
 *
 */
public class EPOS_TerminateTransaction_48 extends EPOSPacket {

	public EPOS_TerminateTransaction_48() {
		super(PacketType.EPOS_TerminateTransaction, 48L, true);
		setResponseCode(BasePacket.ResponseCode.SUCCESS);
	}

	@Override
	public boolean hasResponse() {
		return false;
	}

	@Override
	public void buildData() {
	}

    /**
     * Of the packets in this group, this is the only one that overrides enforceProcessing.
     */
    @Override
    public boolean enforceProcessing() {
        return true;
    }

}
