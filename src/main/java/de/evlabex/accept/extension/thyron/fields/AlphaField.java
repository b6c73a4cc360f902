/*
 * Converts a string field value to and from packet bytes using the platform default charset;
 * parseBytes returns the index after the last byte it read, so the caller can parse the next field
 * from there.
 */
package de.evlabex.accept.extension.thyron.fields;

import android.text.TextUtils;

import de.evlabex.accept.extension.thyron.Field;

import java.io.ByteArrayOutputStream;

public class AlphaField extends Field<String> {
    public AlphaField(int TAG, int length) {
        super(TAG, length);
        setValue(null);
    }

    @Override
    public byte[] getBytes() {
        if (TextUtils.isEmpty(getValue())) {
            return new byte[0];
        }
        return getValue().getBytes();
    }

    @Override
    public int parseBytes(byte[] data, int startPosition) {
        ByteArrayOutputStream fs = new ByteArrayOutputStream();
        int i = startPosition;
        int len = getLength();
        // A negative length means variable length: bytes are read until a control byte or the end
        // of data. Otherwise reading stops after length bytes, or earlier at either of those. The
        // control byte is left unconsumed, and reading nothing stores an empty string rather than
        // null.
        if (len < 0) {
            while (true) {
                if (i >= data.length) break;
                if (isControlValue(data[i])) {
                    break;
                }
                fs.write(data[i]);
                i++;
            }
        } else {
            while (i < startPosition + len) {
                if (i >= data.length) break;
                if (isControlValue(data[i])) {
                    break;
                }
                fs.write(data[i]);
                i++;
            }
        }
        setValue(fs.toString());
        fs.reset();
        try {
            fs.close();
        } catch (Exception e) {
        }
        return i;
    }
}
