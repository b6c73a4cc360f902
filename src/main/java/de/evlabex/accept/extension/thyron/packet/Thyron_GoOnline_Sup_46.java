/*
 * Carries supplementary data for go-online as one variable-length tag-list field under tag 46600,
 * named SUP_TAGLIST in descriptions.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.TagListField;

public class Thyron_GoOnline_Sup_46 extends TerminalPacket {

	/**
	 * The 600 range keeps this tag apart from the 46500-range tags of the main go-online packet.
	 */
	public final static int TAG_GOONLINE_SUP_TAGLIST = 46600;                   //variable

	public Thyron_GoOnline_Sup_46(byte[] data) {
		super(data, PacketType.Thyron_GoOnline_Sup, false);
	}

	/**
	 * Here the data for sending should be added to the packet with the (type, content)-Values
	 */
	@Override
	public void buildData() {
		// Field.VARIABLE_LENGTH replaces a fixed width here.
		addField(new TagListField(TAG_GOONLINE_SUP_TAGLIST, Field.VARIABLE_LENGTH));
	}

	@Override
	public String getTagStringCode(int tag) {
		switch (tag) {
			case TAG_GOONLINE_SUP_TAGLIST:
				return "SUP_TAGLIST";
			default:
				return super.getTagStringCode(tag);
		}
	}
}
