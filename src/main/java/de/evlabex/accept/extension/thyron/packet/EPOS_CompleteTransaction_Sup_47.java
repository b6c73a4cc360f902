/*
 * Defines a supplementary form of packet 47, typed EPOS_CompleteTransaction_Sup, whose only data
 * is a variable-length list of string tags. The constructor presets the response code to
 * SUPPLEMENTATY_NEEDED. addTag and addAllTags append to the list obtained from getTagList for that
 * one tag, and getTagStringCode labels it.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.TagListField;

import java.util.Collection;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class EPOS_CompleteTransaction_Sup_47 extends EPOSPacket {


    /**
     * 47100 lies outside the 47000 tag used by EPOS_CompleteTransaction_47 for the same packet
     * number.
     */
    public static final int TAG_COMPLETE_SUP_TAGLIST = 47100;

    public EPOS_CompleteTransaction_Sup_47() {
        super(PacketType.EPOS_CompleteTransaction_Sup, 47, true);
        setResponseCode(BasePacket.ResponseCode.SUPPLEMENTATY_NEEDED);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    @Override
    public void buildData() {
        // A variable length lets the tag list take any number of entries.
        addField(new TagListField(TAG_COMPLETE_SUP_TAGLIST, Field.VARIABLE_LENGTH));
    }




    public void addTag(String tag){
      List<String> tags = getTagList(TAG_COMPLETE_SUP_TAGLIST);
      tags.add(tag);
    }


    /**
     * Appends the elements in the collection's iteration order; duplicates are kept because the
     * target is a List.
     */
    public void addAllTags(Collection<String> tags){
        List<String> currentTags = getTagList(TAG_COMPLETE_SUP_TAGLIST);
        currentTags.addAll(tags);
    }


    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_COMPLETE_SUP_TAGLIST:
                return "SUP_TAGLIST";
            default:
                return super.getTagStringCode(tag);
        }
    }
}
