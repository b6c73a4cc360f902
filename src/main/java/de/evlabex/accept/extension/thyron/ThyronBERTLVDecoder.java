/*
 * Builds a BER-TLV for one EMV tag from the text the terminal sent. TEXT tags keep their
 * characters as bytes, all other types are decoded as hex, and the length field comes from
 * EMVUtil.
 */
package de.evlabex.accept.extension.thyron;

import android.text.TextUtils;

import de.evlabex.accept.sdk.util.emv.BERTLV;
import de.evlabex.accept.sdk.util.emv.EMVUtil;
import de.evlabex.accept.sdk.util.emv.EmvTag;
import de.evlabex.accept.sdk.util.emv.EmvUtils;
import de.evlabex.accept.sdk.util.emv.TagValueType;

import java.nio.charset.Charset;

/**
 * Turns the text value that the terminal sends for an EMV tag into a BER-TLV: text tags carry
 * their characters, all others hex digits (numeric ones left-padded to whole bytes).
 */
public class ThyronBERTLVDecoder {

    /**
     * @return the TLV, or null for an empty value
     * @throws IllegalArgumentException for a value that is not hex where hex is expected
     */
    public static BERTLV decodeTag(String value, EmvTag tag) throws IllegalArgumentException {
        if (TextUtils.isEmpty(value) || tag == null) {
            return null;
        }
        byte[] bytes;
        if (tag.getValueType() == TagValueType.TEXT) {
            // ISO-8859-1 gives one byte per character, so the byte count equals the number of
            // characters in the value.
            bytes = value.getBytes(Charset.forName("ISO-8859-1"));
        } else {
            // numeric values may come without their leading zero digit
            boolean pad = value.length() % 2 != 0 && tag.getValueType() == TagValueType.NUMERIC;
            // A NUMERIC "123" becomes "0123" and so the bytes 01 23; an odd-length value of any
            // other type is passed on without padding.
            bytes = EmvUtils.fromHexString(pad ? "0" + value : value);
        }
        return new BERTLV(tag, bytes.length, EMVUtil.encodeTagLength(bytes.length), bytes);
    }
}
