/*
 * Holds the supplementary data for the complete-transaction exchange as one variable-length
 * tag-list field under tag 47600. getTagStringCode supplies a readable name for that tag.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.TagListField;

public class Thyron_CompleteTransaction_Sup_47 extends TerminalPacket {

    /**
     * Uses the 600 range, where the main packet 47 uses 500.
     */
    public final static int TAG_COMPLETE_SUP_TAGLIST = 47600;               //variable

    public Thyron_CompleteTransaction_Sup_47(byte[] data) {
        super(data, PacketType.Thyron_CompleteTransaction_Sup, false);
    }

    /**
     * Here the data for sending should be added to the packet with the (type, content)-Values
     */
    public void buildData() {
        // This is the sole field, and it uses Field.VARIABLE_LENGTH instead of the fixed widths
        // other packets use.
        addField(new TagListField(TAG_COMPLETE_SUP_TAGLIST, Field.VARIABLE_LENGTH));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch(tag){
            case TAG_COMPLETE_SUP_TAGLIST:
                return "COMPLETE_SUP_TAGLIST";
            default:
                return super.getTagStringCode(tag);
        }
    }
}
