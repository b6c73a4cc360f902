/*
 * Parses one BER-TLV at a time off a byte stream and encodes BER length fields. For well-formed
 * input, getNextTLV consumes exactly the tag, length and value bytes of one object and leaves the
 * stream at the next, so repeated calls walk a sequence of TLVs. Every short read ends in an
 * EOFException rather than a partial TLV.
 */
package de.evlabex.accept.sdk.util.emv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads and writes BER-TLV (EMV Book 3, annex B).
 */
public final class EMVUtil {

    private EMVUtil() {
    }

    /**
     * Reads the next TLV from the stream: the tag (more bytes follow the first when its low five bits are all set,
     * and each further one while its high bit is set), the length (one byte below 0x80, else 0x8n and n bytes) and
     * the value. A constructed value is kept whole. Known tags come back as their {@link EMVTags} constant.
     */
    public static BERTLV getNextTLV(ByteArrayInputStream stream) throws IOException {
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        int b = read(stream);
        tag.write(b);
        // 0x1F in the low five bits means the tag continues. 0x9F has those bits set, so 0x26 is
        // read next, and its clear high bit ends the tag as 9F26.
        if ((b & 0x1F) == 0x1F) {
            do {
                b = read(stream);
                tag.write(b);
            } while ((b & 0x80) == 0x80);
        }
        ByteArrayOutputStream rawLength = new ByteArrayOutputStream();
        int first = read(stream);
        rawLength.write(first);
        int length = first;
        if ((first & 0x80) == 0x80) {
            int count = first & 0x7F;
            // 0x80 (the indefinite form) and more than three length bytes are refused, so lengths
            // stay within 0xFFFFFF and fit an int with no sign trouble: 0x82 0x01 0x2C gives 300.
            if (count == 0 || count > 3) {
                throw new IOException("unsupported length byte " + Integer.toHexString(first));
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                int next = read(stream);
                rawLength.write(next);
                length = (length << 8) | next;
            }
        }
        byte[] value = new byte[length];
        // ByteArrayInputStream returns fewer bytes, or -1, when less than length remains, which
        // fails this check; a zero length skips the read and gives an empty value.
        if (length > 0 && stream.read(value, 0, length) != length) {
            throw new EOFException("value shorter than its length " + length);
        }
        return new BERTLV(EMVTags.forBytes(tag.toByteArray()), length, rawLength.toByteArray(), value);
    }

    /**
     * BER length bytes: one byte below 128, else 0x81 or 0x82 followed by the length.
     */
    public static byte[] encodeTagLength(int length) {
        if (length < 0x80) {
            return new byte[]{(byte) length};
        } else if (length <= 0xFF) {
            return new byte[]{(byte) 0x81, (byte) length};
        }
        // Lengths from 256 up to 65535 take the two-byte form: 300 gives 0x82 0x01 0x2C.
        return new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) length};
    }

    private static int read(ByteArrayInputStream stream) throws IOException {
        int b = stream.read();
        if (b < 0) {
            throw new EOFException("TLV cut short");
        }
        return b;
    }
}
