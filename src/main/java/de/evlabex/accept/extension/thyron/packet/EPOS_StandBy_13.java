/*
 * Defines the terminal stand-by packet, tagged 13. It has no data fields and returns true from
 * both hasResponse and hasEnq.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/**
 * Terminal Stand By
 * 
 *
 */
public class EPOS_StandBy_13 extends EPOSPacket {

	public EPOS_StandBy_13() {
		super(PacketType.EPOS_StandBy, 13L, false);
	}

	@Override
	public void buildData() {
	}

	@Override
    public boolean hasResponse() {
        return true;
    }

    /**
     * Of the packets in this group, this is the only one that overrides hasEnq.
     */
    @Override
	public boolean hasEnq() {
        return true;
    }
}
