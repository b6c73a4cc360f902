/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.tlv;

public interface TLVPackage {

    /** Sets the tag's value (a tag that is there already gets the new one); a null value is left out. */
    void append(int tag, byte[] value);

    /** The value given in hex. */
    void append(int tag, String hexValue);

    byte[] getValue(int tag);

    TLVMsg find(int tag);

    void unpack(byte[] data);

    byte[] pack();
}
