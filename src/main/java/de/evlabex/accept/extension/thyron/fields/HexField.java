/*
 * Byte-array field whose outgoing form is hex text: getBytes renders the stored bytes through
 * hexForBytes. parseBytes stores the incoming bytes exactly as received, without hex decoding, and
 * stops at a control byte or after length bytes.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;

import java.io.ByteArrayOutputStream;

public class HexField extends Field<byte[]> {
    private int bitsPerHex = 4;
    public HexField(int TAG, int length, int bitsPerHex) {
        super(TAG, length, true);
        this.bitsPerHex = bitsPerHex;
        // With a positive length the value starts as that many zero bytes, so with 4 bits per
        // digit getBytes yields 2 × length "0" characters before anything is set.
        if(length> 0) setValue(new byte[length]);
    }

    /**
     * Converts the value to its hex text form, one hex character per bitsPerHex bits.
     */
    @Override
    public byte[] getBytes() {
        String newHex = hexForBytes(getValue(),bitsPerHex);
        return newHex.getBytes();
    }

    @Override
    public int parseBytes(byte[] data, int startPosition) {
        int len = getLength();

        ByteArrayOutputStream v = new ByteArrayOutputStream();
        int i = startPosition;
        if(len<0) {
            while (true){
                if(i >= data.length) break;
                if(isControlValue(data[i])) {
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

    /**
     * Walks the data from the most significant bit, taking bitsPerHex bits per output digit; m
     * becomes a mask of bitsPerHex one bits, and null data gives "". Each digit is masked to its
     * low four bits and written in lowercase. Trace for {0xAB} with 4 bits: the first pass shifts
     * right by 4 and masks to 0xA, giving "a". The second pass takes the low nibble 0xB, bitIndex
     * reaches 8 and i moves to the next byte, so the result is "ab".
     */
    public static String hexForBytes(byte[] data, int bitsPerHex) {
        if(data == null) return "";
        StringBuilder hex = new StringBuilder("");
        int m = 0;
        for(int k=0; k < bitsPerHex; k++){
            m <<=1; m |=1;
        }
        int i=0;
        int bitsLeft = 8;
        int bitIndex = 0;
        int totalBits = 8 * data.length;
        int toGet = bitsPerHex;
        while(totalBits>0){
            int h = 0;
            while(toGet > 0 && i < data.length) {

                int shr = bitsLeft - toGet;
                if (shr < 0) shr = 0;

                int shm = bitsPerHex - bitsLeft;
                if (shm < 0) shm = 0;

                totalBits = totalBits - bitsLeft + shr;

                byte shifted = (byte) (data[i] >> shr);
                int cm = m >> shm;

                int tr = toGet;
                if (toGet > 8) tr = 8;
                h <<= tr;

                byte m2 = (byte) (shifted & cm);
                h |= (m2);


                int oldbitsLeft = bitsLeft;
                bitsLeft -= toGet;
                toGet -= (8 - bitIndex);
                bitIndex += (oldbitsLeft - shr);

                if (bitIndex >= 8) {
                    i++;
                    bitIndex = 0;
                    bitsLeft = 8;
                }

            }
            hex.append(Integer.toHexString(h & 0x0F));
            if (toGet <= 0) toGet = bitsPerHex;

        }
        return hex.toString();
    }

}
