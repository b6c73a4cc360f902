/*
 * Defines the supplementary packet that accompanies go-online, tagged 46. It holds one
 * variable-length list of tag strings. The constructor marks the packet with the
 * SUPPLEMENTATY_NEEDED response code. addTag and addAllTags then append to the list that
 * getTagList returns for the one tag declared in buildData.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.TagListField;

import java.util.Collection;
import java.util.List;

/**
 * supplementary info for EPOS_GoOnline_46
 */
public class EPOS_GoOnline_Sup_46 extends EPOSPacket {

    public static final int TAG_GOONLINE_SUP_TAGLIST = 46100;

    public EPOS_GoOnline_Sup_46() {
        super(PacketType.EPOS_GoOnline_Sup, 46L, true);
        // Set here, so every instance starts with this code without callers having to set it.
        setResponseCode(BasePacket.ResponseCode.SUPPLEMENTATY_NEEDED);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    @Override
    public void buildData() {
        // The tag list field is given a variable length and is filled through addTag and addAllTags.
        addField(new TagListField(TAG_GOONLINE_SUP_TAGLIST, Field.VARIABLE_LENGTH));
    }

    public void addTag(String tag) {
        List<String> tagList = getTagList(TAG_GOONLINE_SUP_TAGLIST);
        tagList.add(tag);
    }

    /**
     * List.addAll throws NullPointerException for a null collection. An empty collection adds
     * nothing.
     */
    public void addAllTags(Collection<String> tagCollection) {
        List<String> tagList = getTagList(TAG_GOONLINE_SUP_TAGLIST);
        tagList.addAll(tagCollection);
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
