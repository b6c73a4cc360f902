/*
 * Holds raw bytes taken from a packet and writes them back unchanged; parseBytes returns the
 * position after the bytes it took.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

import java.io.ByteArrayOutputStream;

public class ByteArrayField extends Field<byte[]>{
    public ByteArrayField(int TAG, int length) {
        super(TAG, length, true);
    }

    @Override
    public byte[] getBytes() {
        return getValue();
    }

    @Override
    public int parseBytes(byte[] data, int startPosition) {
        int len = getLength();
        int i = startPosition;
        ByteArrayOutputStream v = new ByteArrayOutputStream();
        // A negative length reads until a control byte or the end of data. A fixed length reads up
        // to that many bytes but still stops at a control byte, so such bytes can never become
        // part of the value.
        if(len<0) {
            while (true) {
                if (i >= data.length) break;
                if (isControlValue(data[i])) {
                    break;
                }
                v.write(data[i]);
                i++;
            }
        }else { //just read until start +len;
            while (i < startPosition + len) {
                if (i >= data.length) break;
                if (isControlValue(data[i])) break;
                v.write(data[i]);
                i++;
            }
        }
        setValue(v.toByteArray());

        return i;
    }
}
