package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

/**
 * Decimal number carried as plain digit text.
 */
public class BigDecimalField extends Field<BigDecimal> {

    public BigDecimalField(int TAG, int length){
        super(TAG, length);
        setValue(null);
    }

    @Override
    public byte[] getBytes() {
        if (getValue() == null) {
            return new byte[0];
        }
        //no scientific notation
        byte[] ret = getValue().toPlainString().getBytes();
        // A fixed length truncates from the right, so with length 3 the value 12.50 is sent as
        // "12.". A negative length means no limit.
        if(ret.length > getLength() && getLength() >= 0) {
            byte [] temp = new byte [getLength()];
            System.arraycopy(ret, 0, temp, 0, getLength() );
            return temp;
        }
        return ret;
    }

    /**
     * Strict parsing
     * @param data the data bytes from the packets
     * @param startPosition the start position where to read the data from
     * @return index position data has been read to
     */
    @Override
    public int parseBytes(byte[] data, int startPosition) {
        int len = getLength();
        int i = startPosition;
        ByteArrayOutputStream v = new ByteArrayOutputStream();
        if(len<0) {
            while (true) {
                if(i >= data.length) break;
                if (isControlValue(data[i])) {
                    break;
                }
                v.write(data[i]);
                i++;
            }
        }else { //just read until start +len, omit trailing/control values
            while (i < startPosition + len) {
                if(i >= data.length) break;
                if (isControlValue(data[i])) break;
                v.write(data[i]);
                i++;
            }
        }

        byte[] ret = v.toByteArray();
        // No bytes read leaves the value null. Non-numeric bytes make the BigDecimal constructor
        // throw NumberFormatException.
        if (ret != null && ret.length > 0) {
            setValue(new BigDecimal(new String(ret)));
        } else setValue(null);
        return i;
    }

}
