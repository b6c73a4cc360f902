/*
 * Converts between hex text and bytes: hex2byte reads two characters per byte and hexString writes
 * two uppercase digits per byte. For an even-length input, the round trip gives back the input in
 * uppercase.
 */
package com.pnsol.sdk.miura.emv.tlv;

/** Hex helpers. */
public final class ISOUtil {

    private ISOUtil() {
    }

    public static byte[] hex2byte(String s) {
        // An odd-length input loses its last character, so "ABC" gives one byte, 0xAB.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // A non-hex pair throws NumberFormatException, and values above 127 wrap in the cast,
            // so "FF" becomes -1.
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static String hexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            // The mask stops sign extension, so -1 prints as "FF" rather than a longer negative
            // value.
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }
}
