/*
 * Single-byte field that only accepts the control byte tied to its tag, as given by
 * FieldConstant.getValue(int).
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

public class RawField extends Field<Byte> {
    public RawField(int TAG) {
        super(TAG, 1); //always 1 byte
        // 0xff is -1 as a signed byte, so getBytes emits nothing until parseBytes stores a real
        // byte.
        setValue((byte)0xff);
    }

    public RawField(int TAG, boolean lrcCheck) {
        super(TAG, 1,lrcCheck); //always 1 byte
    }

    @Override
    public byte[] getBytes() {
        if (getValue() < 0) {
            return new byte[0];
        }
        byte ret[] = new byte[1];
        ret[0] = getValue();
        return ret;
    }

    @Override
    public int parseBytes(byte[] data, int startPosition) {
        /*
         * Raw types are non-matching valid values.
         * they MUST match starting character
         * */
         if(startPosition < 0 || startPosition >= data.length) return startPosition;
         int value = data[startPosition];
         // On a mismatch nothing is consumed and the old value stays; the caller gets back the
         // unchanged position.
         if(value != FieldConstant.getValue(getTag())) return startPosition;
        /*
        * Finally set value
        * */
        setValue(data[startPosition]);
        return startPosition+1; //1 byte
    }

}
