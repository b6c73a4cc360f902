/*
 * Defines packet 43 of type EPOS_CheckException. Its data part is a single LongField tagged
 * TAG_CHECKFILE_RESULT with size argument 1, and hasResponse returns false.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.LongField;

@SuppressWarnings("WeakerAccess")
public class EPOS_CheckExceptionFile_43 extends EPOSPacket {

    /**
     * The tag is the packet number times a thousand: 43 × 1000 = 43000.
     */
    public static final int TAG_CHECKFILE_RESULT = 43000;

    public EPOS_CheckExceptionFile_43() {
        super(PacketType.EPOS_CheckException, 43, true);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }

    @Override
    public void buildData() {
        addField(new LongField(TAG_CHECKFILE_RESULT, 1));
    }
}
