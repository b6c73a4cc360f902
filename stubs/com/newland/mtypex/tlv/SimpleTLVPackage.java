/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtypex.tlv;

import com.newland.mtype.tlv.TLVMsg;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** BER-TLV items in the order they were added; a constructed item keeps its contents as its value. */
public class SimpleTLVPackage implements TLVPackage {

    private final Map<Integer, byte[]> items = new LinkedHashMap<Integer, byte[]>();

    @Override
    public void append(int tag, byte[] value) {
        if (value != null) {
            items.put(tag, value);
        }
    }

    @Override
    public void append(int tag, String hexValue) {
        if (hexValue != null) {
            append(tag, ISOUtils.hex2byte(hexValue));
        }
    }

    @Override
    public byte[] getValue(int tag) {
        return items.get(tag);
    }

    @Override
    public TLVMsg find(int tag) {
        byte[] value = items.get(tag);
        return value == null ? null : new TLVMsg(tag, value);
    }

    @Override
    public void unpack(byte[] data) {
        int i = 0;
        while (i < data.length) {
            int tag = data[i++] & 0xff;
            if ((tag & 0x1f) == 0x1f) {
                int b;
                do {
                    b = data[i++] & 0xff;
                    tag = (tag << 8) | b;
                } while ((b & 0x80) != 0);
            }
            int len = data[i++] & 0xff;
            if (len > 0x80) {
                int n = len & 0x7f;
                len = 0;
                for (int k = 0; k < n; k++) {
                    len = (len << 8) | (data[i++] & 0xff);
                }
            }
            items.put(tag, Arrays.copyOfRange(data, i, i + len));
            i += len;
        }
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> item : items.entrySet()) {
            byte[] packed = new TLVMsg(item.getKey(), item.getValue()).pack();
            out.write(packed, 0, packed.length);
        }
        return out.toByteArray();
    }
}
