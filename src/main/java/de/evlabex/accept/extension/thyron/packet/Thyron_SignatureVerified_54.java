/*
 * Represents a terminal packet that reports whether a signature was verified. It declares one
 * numeric result field, turns that field into a boolean, and labels the field for display. The
 * parent class receives the bytes and the packet type, and getLong and the display loop read the
 * field by the tag that buildData registers.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_SignatureVerified_54 extends TerminalPacket {

	public static final int TAG_SIGNATUREVERIFIED_RESULT = 54500;
	public Thyron_SignatureVerified_54(byte[] bytes) {
		super(bytes, PacketType.Thyron_SignatureVerified,false);
	}

	@Override
	public void buildData() {
		addField(new LongField(TAG_SIGNATUREVERIFIED_RESULT, 1));
	}
	
	public boolean verifySuccess(){
		
		// Only a stored value of exactly 1 counts as success; 0 or any other number gives false.
		return getLong(TAG_SIGNATUREVERIFIED_RESULT) == 1 ? true : false;  
	}
	
	@Override
	public String getTagStringCode(int tag) {
		String result = "";

		switch (tag) {
		case TAG_SIGNATUREVERIFIED_RESULT:
			result = "RESULT";
			break;
		default:
			result = super.getTagStringCode(tag);
			break;
		}

		return result;
	}
	
	@Override
	public String getSimpleValueOfMessageForDisplay() {
		for (Field<?> field : this.fields) {
			switch (field.getTag()) {
			case TAG_SIGNATUREVERIFIED_RESULT:
				// Returns at the first field that has the result tag, joining its text with the
				// description inherited from the parent for that text; when no such field exists,
				// the empty string below is returned.
				return field.toString() + getValueDescriptionForTag(field.toString(), field.getTag());
			default:
				break;
			}
		}
		return "";
	}
	

	
}
