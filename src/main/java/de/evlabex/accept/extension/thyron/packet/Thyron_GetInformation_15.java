package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.LongField;

/**
 * The true flag passed to the constructor differs from most packets here.
 */
public class Thyron_GetInformation_15 extends TerminalPacket {
    //response field
    public final static int TAG_GI_SERIAL = 15500;
	public final static int TAG_GI_VERSION = 15501;

    public Thyron_GetInformation_15(byte[] data) {
        super(data, PacketType.Thyron_GetInformation, true);
    }

    /**
     * Here the data for sending should be added to the packet with the (type, content)-Values
     */
    public void buildData() {
        // Serial is fixed at 8 digits; the version has variable length and takes the remainder,
        // so it must stay last.
        addField(new LongField(TAG_GI_SERIAL, 8));
        addField(new AlphaField(TAG_GI_VERSION, Field.VARIABLE_LENGTH));
    }

    @Override
    public String getTagStringCode(int tag){
        switch (tag){
            case TAG_GI_SERIAL:
                return "SERIAL";
            case TAG_GI_VERSION:
                return "VERSION";
			default:
				return super.getTagStringCode(tag);
		}
	}


}
