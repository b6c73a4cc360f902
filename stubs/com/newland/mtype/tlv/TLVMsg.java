/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;

/** One BER-TLV item. */
public class TLVMsg {

    private final int tag;
    private final byte[] value;

    public TLVMsg(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    /** Tag, length and value as bytes. */
    public byte[] pack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift >= 0; shift -= 8) {
            if ((tag >>> shift) != 0 || shift == 0) {
                out.write(tag >>> shift);
            }
        }
        int len = value.length;
        if (len > 255) {
            out.write(0x82);
            out.write(len >>> 8);
        } else if (len > 127) {
            out.write(0x81);
        }
        out.write(len);
        out.write(value, 0, len);
        return out.toByteArray();
    }
}
