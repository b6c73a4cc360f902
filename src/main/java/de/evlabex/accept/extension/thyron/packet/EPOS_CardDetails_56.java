/*
 * Defines a packet of type EPOS_CardDetails with number 56 that has no data fields: buildData adds
 * nothing and hasResponse returns false.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

@SuppressWarnings("WeakerAccess")
public class EPOS_CardDetails_56 extends EPOSPacket {

    public EPOS_CardDetails_56() {
        super(PacketType.EPOS_CardDetails, 56, true);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    @Override
    public void buildData() {
    }


}
