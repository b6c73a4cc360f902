/*
 * Fixed-length unsigned big-endian integer field; a negative length is rejected in both
 * directions.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

import java.nio.ByteBuffer;

public class RawLongField extends Field<Long> {
    public RawLongField(int TAG, int length) {
        super(TAG, length, true);
    }

    @Override
    public byte[] getBytes() {
        if (getValue() < 0) {
            return new byte[0];
        }

        // The value is laid out as 8 big-endian bytes and the last len of them are kept, so 258
        // with length 2 becomes {0x01, 0x02}. A length of 0 is widened to one byte.
        byte [] val = ByteBuffer.allocate(Long.BYTES).putLong(getValue()).array();

        int len = getLength();
        if (len < 0) {
            throw new IllegalStateException("RawLongField must have fixed length");
        }
        if(len == 0) len = 1;
        byte v[] = new byte[len];
        System.arraycopy(val, Long.BYTES - len, v, 0, len);
        return v;
    }

    @Override
    public int parseBytes(byte[] data, int startPosition) {
        int len = getLength();

        int i = startPosition;
        long value = 0;
        if(len<0) {
            throw new IllegalStateException("RawLongField must have fixed length");
        }else { //just read until start +len;
            while (i < startPosition + len) {
                if(i >= data.length) break;
                // The data is binary, so control bytes are not checked. Each byte is masked to
                // 0..255 and shifted in, so {0x01, 0x02} gives 1 and then 258.
                value = (value << 8) + (data[i] & 0xFF);
                i++;
            }
        }
        setValue(value);


        return i;
    }

}
