/*
 * Reads a file-download status. buildData defines one single-digit result field, and
 * getFileDownloadResult converts it to a FileDownloadResult constant. getTagStringCode names that
 * tag and defers all others to the superclass.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.TerminalPacket;
import de.evlabex.accept.extension.thyron.fields.LongField;

public class Thyron_FileDownload_62 extends TerminalPacket{

    //response fields
    public final static int TAG_FILEDOWNLOAD_RESULT = 62500;              //N1

    public Thyron_FileDownload_62(byte[] data) {
        super(data, PacketType.Thyron_FileDownload, true);
    }

    /**
     * Here the data for sending should be added to the packet with the (type, content)-Values
     */
    public void buildData() {
        addField(new LongField(TAG_FILEDOWNLOAD_RESULT, 1));
    }

    public FileDownloadResult getFileDownloadResult() {
        // The value from getLong is cast to int. Any digit from 7 to 9 has no constant and gives
        // null.
        return FileDownloadResult.from((int) getLong(TAG_FILEDOWNLOAD_RESULT));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_FILEDOWNLOAD_RESULT:
                return "FILEDOWNLOAD_RESULT";
            default:
                return super.getTagStringCode(tag);
        }
    }

    //Enums
    public enum FileDownloadResult {
        /**
         * Codes run from 0 to 6 without gaps, one per constant in declaration order.
         */
        READY_TO_RECEIVE (0),
        NOT_ENOUGH_SPACE (1),
        FILE_RECEIVED_OK (2),
        UNABLE_TO_SAVE (3),
        UNABLE_TO_MODIFY_FILE (4),
        TIMEOUT (5),
        BAD_CRC (6);

        private final int value;

        private FileDownloadResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans the constants comparing getValue, and returns null when none matches.
         */
        public static FileDownloadResult from(int value) {
            FileDownloadResult[] v = FileDownloadResult.values();
            for (int i = 0; i < v.length; ++i)
                if (v[i].getValue() == value)
                    return v[i];
            return null;
        }
    }




}
