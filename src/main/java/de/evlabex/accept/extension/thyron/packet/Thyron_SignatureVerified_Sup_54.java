/*
 * Declares a supplementary signature-verified packet whose only field is a tag list. It maps that
 * field's tag to a display label and hands every other tag to the parent class.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.TagListField;

public class Thyron_SignatureVerified_Sup_54 extends TerminalPacket {

	public static final int TAG_SIGNATURE_SUP_TAGLIST = 54600;

	public Thyron_SignatureVerified_Sup_54(byte[] bytes) {
		super(bytes, PacketType.Thyron_SignatureVerified_Sup, false);
	}

	@Override
	public void buildData() {
		// Field.VARIABLE_LENGTH is passed where a fixed size would go, so this class does not fix
		// how long the list is.
		addField(new TagListField(TAG_SIGNATURE_SUP_TAGLIST, Field.VARIABLE_LENGTH));
	}

	@Override
	public String getTagStringCode(int tag) {
		String result = "";

		switch (tag) {
		case TAG_SIGNATURE_SUP_TAGLIST:
			result = "TAG_LIST";
			break;
		default:
			result = super.getTagStringCode(tag);
			break;
		}

		return result;
	}

}
