/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.util;

public final class ISOUtils {

    private ISOUtils() {
    }

    /** Hex digits to bytes; an odd count gets a 0 nibble on the left (padLeft) or the right. */
    public static byte[] str2bcd(String s, boolean padLeft) {
        if (s.length() % 2 == 1) {
            s = padLeft ? "0" + s : s + "0";
        }
        return hex2byte(s);
    }

    public static byte[] hex2byte(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) | Character.digit(s.charAt(2 * i + 1), 16));
        }
        return b;
    }

    public static String hexString(byte[] b) {
        return hexString(b, 0, b.length);
    }

    public static String hexString(byte[] b, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            sb.append(Character.toUpperCase(Character.forDigit((b[i] >> 4) & 0xf, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b[i] & 0xf, 16)));
        }
        return sb.toString();
    }

    /** Signed int of len bytes, big-endian unless littleEndian. */
    public static int bytesToInt(byte[] b, int offset, int len, boolean littleEndian) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (b[littleEndian ? offset + len - 1 - i : offset + i] & 0xff);
        }
        return v;
    }
}
