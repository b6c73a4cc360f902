/*
 * Stateless conversions for building and reading EMV fields: hex text to and from bytes, bit
 * tests, binary text, big-endian integers and BCD digits. EMVTags.forBytes relies on hexFromBytes
 * for its map keys.
 */
package de.evlabex.accept.sdk.util.emv;

/**
 * Hex, bit and number helpers for EMV data.
 */
public final class EmvUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private EmvUtils() {
    }

    /**
     * Lower-case hex, two digits a byte, no separators: {0x9F, 0x26} gives "9f26".
     */
    public static String hexFromBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Shifting and then masking keeps the sign bit out. 0x9F is -97 as a byte, so (b >> 4)
            // & 0x0F is 9 and b & 0x0F is 15, giving "9f".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Upper-case hex, two digits a byte, no separators.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        return hexFromBytes(bytes).toUpperCase();
    }

    /**
     * Hex text (either case, even length) to bytes; throws IllegalArgumentException for anything else.
     */
    public static byte[] fromHexString(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for a character that is not a hex digit, and the next
            // check turns that into the exception.
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * Bits are numbered from 1 (least significant) to 8.
     */
    public static boolean isBitSet(byte value, int bitPos) {
        // 0x21 is 00100001, so bits 1 and 6 are set. A bitPos outside 1 to 8 tests bits of the
        // sign-extended int.
        return ((value >> (bitPos - 1)) & 1) == 1;
    }

    /**
     * The eight bits of a byte, most significant first: 0x21 gives "00100001".
     */
    public static String byte2BinaryLiteral(byte value) {
        String s = Integer.toBinaryString(value & 0xFF);
        // Masking with 0xFF keeps negative bytes to eight digits. For 0x21, toBinaryString gives
        // "100001", which is padded with two zeros.
        return "00000000".substring(s.length()) + s;
    }

    /**
     * Big-endian: {0x9F, 0x26} gives 0x9F26.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Only the last four bytes survive the shifting; any earlier ones are shifted out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * EMV numeric ("n", BCD) encoding, padded with a leading 0 to whole bytes: 5411 gives {0x54, 0x11}.
     */
    public static byte[] intToNumericEncodedByteArray(int value) {
        String digits = String.valueOf(value);
        // An odd digit count gets a leading zero so that fromHexString accepts it: 840 gives
        // "0840" and then {0x08, 0x40}.
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        return fromHexString(digits);
    }
}
