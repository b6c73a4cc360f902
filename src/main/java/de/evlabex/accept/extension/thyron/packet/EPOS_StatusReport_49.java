/*
 * Defines the status-report packet, tagged 49. Its constructor stores the response code the caller
 * passes in. buildData declares no fields, so the packet carries no tagged values.
 * getTagStringCode still gives the status tag a readable name.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;

/**
 * Report status
 * 
 * Request to report back current status Response with current status - in same msg
 * 
 *
 */
public class EPOS_StatusReport_49 extends EPOSPacket {

	public static final int TAG_STATUS_RESPONSE = 49010;

	/**
	 * The caller chooses the response code here; unlike the terminate packet, no default is set.
	 */
	public EPOS_StatusReport_49(BasePacket.ResponseCode responseCode) {
		super(PacketType.EPOS_StatusReport, 49L, true);
		setResponseCode(responseCode);
	}

	@Override
	public boolean hasResponse() {
		return false;
	}

	@Override
	public void buildData() {
	}

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_STATUS_RESPONSE:
                return "STATUS";
            default:
                return super.getTagStringCode(tag);
        }
    }

}
