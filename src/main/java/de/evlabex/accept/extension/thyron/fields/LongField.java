/*
 * Decimal-text number field: getBytes writes the value as ASCII digits, zero-padded on the left to
 * a fixed length, and parseBytes accumulates digit bytes back into a long. A value of -1 marks
 * that there is no value.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

public class LongField extends Field<Long> {
    public LongField(int TAG, int length) {
        super(TAG, length);
        setValue(-1l);
    }

    @Override
    public byte[] getBytes() {
        if (getValue() < 0) {
            return new byte[0];
        }

        // The digit count comes from log10: 507 gives floor(2.705) + 1 = 3. With a fixed length of
        // 6, start is 3, positions 0 to 2 get '0', and the loop below fills positions 5 down to 3,
        // producing "000507".
        int len = (int) Math.floor(Math.log10(getValue())) + 1;
        // log(0)
        if (len < 1) {
            len = 1;
        }
        int start = 0;
        byte[] ret;
        if (getLength() == VARIABLE_LENGTH) {
            ret = new byte[len];
        } else {
            ret = new byte[getLength()];
            start = getLength() - len;
            for (int i = 0; i < start; i++) {
                ret[i] = '0';
            }
            len = getLength();
        }

        long val = getValue();
        for (int i = len - 1; i >= start; i--) {
            ret[i] = (byte) (val % 10 + '0');
            val = val / 10;
        }
        return ret;
    }

    @Override
    public int parseBytes(byte[] data, int startPosition) {
        int len = getLength();
        int i = startPosition;
        // Each byte is taken as byte minus '0' without checking that it is a digit, and an empty
        // field leaves the value at 0, not -1.
        long value = 0;
        if(len<0) { //until control char
            while (true) {
                if (i >= data.length) break;
                if (isControlValue(data[i])) {
                    break;
                }
                value *= 10;
                value += data[i] - '0';
                i++;
            }
        }else { //just read until start +len;
            while (i < startPosition + len) {
                if (i >= data.length) break;
                if (isControlValue(data[i])) break;
                value *= 10;
                value += data[i] - '0';
                i++;
            }
        }
        setValue(value);
        return i;
    }

}
