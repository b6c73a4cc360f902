/*
 * Holds one parsed TLV. The constructor stores the given arrays by reference and the getters
 * return those same arrays, so changing a returned array changes this object.
 */
package de.evlabex.accept.sdk.util.emv;

/**
 * One BER-TLV data object: its tag, its length as a number and as the bytes it was encoded with, and its value.
 */
public class BERTLV {

    private final EmvTag tag;
    private final int length;
    /**
     * The length bytes as they were read, which can differ from the shortest form: 0x05 and 0x81
     * 0x05 both mean 5.
     */
    private final byte[] rawEncodedLengthBytes;
    private final byte[] valueBytes;

    public BERTLV(EmvTag tag, int length, byte[] rawEncodedLengthBytes, byte[] valueBytes) {
        this.tag = tag;
        this.length = length;
        this.rawEncodedLengthBytes = rawEncodedLengthBytes;
        this.valueBytes = valueBytes;
    }

    public EmvTag getTag() {
        return tag;
    }

    public byte[] getTagBytes() {
        return tag.getTagBytes();
    }

    public byte[] getRawEncodedLengthBytes() {
        return rawEncodedLengthBytes;
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }
}
