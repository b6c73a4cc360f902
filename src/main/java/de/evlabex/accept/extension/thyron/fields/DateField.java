/*
 * Converts a Date to and from the twelve-digit yyMMddHHmmss text used in packets, with one shared
 * formatter for writing, parsing and toString.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateField extends Field<Date> {
    /**
     * Two-digit year, then month, day, hour, minute and second; a time of 14:07:09, for example,
     * becomes the last six digits 140709.
     */
    public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyMMddHHmmss", Locale.US);

    public DateField(int TAG, int length) {
        super(TAG, length, true);
    }

    @Override
    public byte[] getBytes() {
        Date date = getValue();
        if (date == null) {
            return new byte[0];
        }
        String ret = FORMAT.format(date);
        return ret.getBytes();
    }

    @Override
    public String toString(){
        // A null value prints as "_" instead of being passed to format.
        if(getValue() == null)
            return "_";
        return FORMAT.format(getValue());
    }

    @Override
    public int parseBytes(byte[] data, int startPosition) {
        int i = startPosition;
        ByteArrayOutputStream fs = new ByteArrayOutputStream();
        int len = getLength();
        if(len<0) {
            while (true) {
                if (i >= data.length) break;
                if (isControlValue(data[i])) {
                    break;
                }
                fs.write(data[i]);
                i++;
            }
        }else { //just read until start +len;
            while (i < startPosition + len) {
                if (i >= data.length) break;
                if (isControlValue(data[i])) break;
                fs.write(data[i]);
                i++;
            }
        }
        // If the collected text does not parse, the exception is swallowed and the value set
        // before this call stays in place, so the caller gets no signal of the failure. The
        // returned index still moves past the bytes that were read.
        try {
            setValue(FORMAT.parse(fs.toString()));
        } catch (ParseException ignored) {
        }
        fs.reset();
        try {
            fs.close();
        } catch (Exception e) {}
        return i;
    }
}
