/*
 * Splits a byte array into 1024-byte chunks and builds one EPOS_FleContent packet, number 62, per
 * chunk. Only the first chunk gets the STX header field and a size-4 total-length field. Every
 * chunk carries its data slice and, in the footer, a size-4 CRC32 of that slice, with no LRC
 * field. The caller fills the current chunk with fillData, then calls createNextChunk, which
 * advances currentChunk and calls recreate while bytes remain. currentChunk is the state every
 * build step reads.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.ByteArrayField;
import de.evlabex.accept.extension.thyron.fields.FieldConstant;
import de.evlabex.accept.extension.thyron.fields.RawField;
import de.evlabex.accept.extension.thyron.fields.RawLongField;

import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class EPOS_FileContent_62 extends EPOSPacket {


    public static final int TAG_FILECONTENT_LENGTH = 62000;
    public static final int TAG_FILECONTENT_CHUNK = 62001;
    public static final int TAG_FILECONTENT_CRC = 62002;
    public static final int CHUNK_SIZE = 1024;
    final byte[] fileData;

    private final int fileSize;
    /**
     * Index of the chunk being built. buildData, buildHeader and fillData each branch on whether
     * it is 0, and hasMoreBytes multiplies it by CHUNK_SIZE to get the chunk's offset.
     */
    private int currentChunk = 0;

    public EPOS_FileContent_62(byte[] fileData) {
        super(PacketType.EPOS_FleContent, 62, false);
        this.fileData = fileData;
        this.fileSize = fileData.length;
    }

    @Override
    public boolean hasResponse() {
        return false;
    }


    @Override
    public void buildData() {
        if (currentChunk == 0) {
            addField(new RawLongField(TAG_FILECONTENT_LENGTH, 4));
        }
        addField(new ByteArrayField(TAG_FILECONTENT_CHUNK, Field.VARIABLE_LENGTH));
    }

    /**
     * Example: a 2500-byte file has chunks 0, 1 and 2, starting at 0, 1024 and 2048. Index 3 gives
     * offset 3072, which is not below 2500, so the method returns false.
     */
    public boolean hasMoreBytes() {
        // Chunk 0 is always sent, so an empty file still yields one chunk.
        return (currentChunk * CHUNK_SIZE) < fileSize;
    }

    /**
     * only the first chunk starts with STX
     */
    @Override
    protected void buildHeader() {
        if (currentChunk == 0) {
            addField(new RawField(TAG_BASE_STX, false).setValue(FieldConstant.getValue(FieldConstant.STX)));
        }
    }

    @Override
    protected void buildFooter() {
        addField(new RawLongField(TAG_FILECONTENT_CRC, 4));
    }


    /**
     * The index is incremented first, so a false result leaves currentChunk one past the last
     * chunk. After a true result, fillData must be called to set the new chunk's values.
     */
    public boolean createNextChunk() {
        currentChunk++;
        if (hasMoreBytes()) {
            recreate();
            return true;
        } else {
            return false;
        }

    }

    public int getCurrentChunk() {
        return currentChunk;
    }


    /**
     * creates a chunk with given index ChunkSize Bytes
     */
    public void fillData() {
        // Only chunk 0 has a length field, because buildData adds it under the same condition.
        if (currentChunk == 0) {
            setValue(TAG_FILECONTENT_LENGTH, (long) fileData.length);
        }
        // The last chunk takes only the remainder. A 2500-byte file ends with a chunk at offset
        // 2048 that is 2500 − 2048 = 452 bytes long.
        int curIndex = (currentChunk * CHUNK_SIZE);
        int chunkLength;
        if (fileData.length - curIndex < CHUNK_SIZE) {
            chunkLength = fileData.length - curIndex;
        } else {
            chunkLength = CHUNK_SIZE;
        }

        byte[] chunk = new byte[chunkLength];

        System.arraycopy(fileData, curIndex, chunk, 0, chunk.length);
        setValue(TAG_FILECONTENT_CHUNK, chunk);


        // The CRC covers only this chunk's bytes, not the whole file.
        Checksum checksum = new CRC32();
        checksum.update(chunk, 0, chunk.length);
        setValue(TAG_FILECONTENT_CRC, checksum.getValue());
    }

    @Override
    protected boolean hasLRCField() {
        return false;
    }

    @Override
    public int getMaxResendCount() {
        return 1;
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_FILECONTENT_LENGTH:
                return "FILECONTENT_LENGTH";
            case TAG_FILECONTENT_CHUNK:
                return "FILECONTENT_CHUNK";
            case TAG_FILECONTENT_CRC:
                return "FILECONTENT_CRC";
        }
        return super.getTagStringCode(tag);

    }

}
