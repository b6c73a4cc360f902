/*
 * Defines the supplementary packet for signature verification, tagged 54. It holds a single
 * variable-length list of tag strings that addTag and addAllTags extend. Unlike the go-online
 * supplementary packet, its constructor sets no response code.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.TagListField;

import java.util.Collection;
import java.util.List;

/**
 * supplementary info for EPOS_SignatureVerified_54
 */
public class EPOS_SignatureVerified_Sup_54 extends EPOSPacket {

    /**
     * The tag list is filled through addTag and addAllTags and has no fixed length.
     */
    public static final int TAG_SIGNATURE_SUP_TAGLIST = 54000;

    public EPOS_SignatureVerified_Sup_54() {
        super(PacketType.EPOS_SignatureVerified_Sup, 54L, true);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    @Override
    public void buildData() {
        // This is the only field declared, so the list is the packet's whole data.
        addField(new TagListField(TAG_SIGNATURE_SUP_TAGLIST, Field.VARIABLE_LENGTH));
    }

    /**
     * Appends one entry to the list that getTagList returns for the tag-list tag.
     */
    public void addTag(String tag) {
        List<String> tagList = getTagList(TAG_SIGNATURE_SUP_TAGLIST);
        tagList.add(tag);
    }

    /**
     * A null collection throws NullPointerException per the List.addAll contract.
     */
    public void addAllTags(Collection<String> tagCollection) {
        List<String> tagList = getTagList(TAG_SIGNATURE_SUP_TAGLIST);
        tagList.addAll(tagCollection);
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_SIGNATURE_SUP_TAGLIST:
                // The terminate-transaction supplementary packet uses the same name, so a log line
                // shows the tag number only through the packet type.
                return "TAG_LIST";
            default:
                return super.getTagStringCode(tag);
        }
	}
}
