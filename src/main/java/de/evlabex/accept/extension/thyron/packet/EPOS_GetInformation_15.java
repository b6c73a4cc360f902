/*
 * Defines packet 15 of type EPOS_GetInformation with no data fields. Unlike most packets here, it
 * passes false to the constructor and returns true from hasResponse.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

public class EPOS_GetInformation_15 extends EPOSPacket {



    public EPOS_GetInformation_15() {
        super(PacketType.EPOS_GetInformation, 15, false);


    }



    @Override
    public void buildData() {

    }

    @Override
    public boolean hasResponse() {
        return true;
    }
}
