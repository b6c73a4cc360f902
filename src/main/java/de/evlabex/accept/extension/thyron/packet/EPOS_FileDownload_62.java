/*
 * Defines packet 62 of type EPOS_FileDownload, which announces a file by name and size and returns
 * true from hasResponse. buildData lays out a name field of size 32, a size field of size 8 and a
 * baud-rate field of size 1, with an addFS call between each pair. The constructor reads only the
 * length of the array, not its contents.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class EPOS_FileDownload_62 extends EPOSPacket {


    public static final int TAG_FILED_FILE_NAME = 62100;
    public static final int TAG_FILED_FILE_SIZE = 62101;
    public static final int TAG_FILED_BAUD_RATE = 62102;

    /**
     * data must be non-null because its length is read; a 2500-byte array, for example, is stored
     * as size 2500L.
     */
    public EPOS_FileDownload_62(byte[] data,String filename) {
        super(PacketType.EPOS_FileDownload, 62, false);
        setValue(TAG_FILED_FILE_NAME,filename);
        setValue(TAG_FILED_FILE_SIZE,(long) data.length);
    }

    @Override
    public boolean hasResponse() {
        return true;
    }

    @Override
    public void buildData() {
        addField(new AlphaField(TAG_FILED_FILE_NAME, 32));
        addFS();
        addField(new LongField(TAG_FILED_FILE_SIZE, 8));
        addFS();
        addField(new LongField(TAG_FILED_BAUD_RATE, 1));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_FILED_FILE_NAME:
                return "FILED_FILE_NAME";
            case TAG_FILED_FILE_SIZE:
                return "FILED_FILE_SIZE";
            case TAG_FILED_BAUD_RATE:
                return "FILED_BAUD_RATE";
            default:
                return super.getTagStringCode(tag);
        }
    }
}
