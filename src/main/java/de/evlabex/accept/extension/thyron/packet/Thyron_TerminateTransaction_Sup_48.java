/*
 * Declares a supplementary terminate-transaction packet whose single field is a tag list of
 * variable length. It labels that field "SUP_TAGLIST" and lets the parent class label any other
 * tag.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.TagListField;

public class Thyron_TerminateTransaction_Sup_48 extends TerminalPacket {

	public static final int TAG_TERMINATE_SUP_TAGLIST = 48600;

	public Thyron_TerminateTransaction_Sup_48(byte[] bytes) {
		super(bytes, PacketType.Thyron_TerminateTransaction_Sup, false);
	}

	@Override
	public void buildData() {
		// The length is left variable, so this class does not fix how long the tag list is.
		addField(new TagListField(TAG_TERMINATE_SUP_TAGLIST, Field.VARIABLE_LENGTH));
	}

	@Override
	public String getTagStringCode(int tag) {
		String result = "";

		switch (tag) {
		case TAG_TERMINATE_SUP_TAGLIST:
			result = "SUP_TAGLIST";
			break;
		default:
			result = super.getTagStringCode(tag);
			break;
		}

		return result;
	}

}
