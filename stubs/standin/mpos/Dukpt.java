/*
 * Part of the stand-ins for the mPOS host, the key injection server and the card reader (com.newland.me.ME3xDriver):
 * the base derivation key that the three share, the setting (system property) "mpos.bdk", as a real host holds its
 * base key, and the DUKPT derivation of a reader's keys from it (ANSI X9.24-1, Triple DES). A reader's initial key
 * follows from the base key and its key serial number (KSN) without the transaction counter; the key of each
 * transaction follows from the initial key and the counter, with the variant of its use (PIN or data).
 */
package standin.mpos;

import com.newland.mtype.util.ISOUtils;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Dukpt {

    public static final byte[] PIN = ISOUtils.hex2byte("00000000000000FF00000000000000FF");
    public static final byte[] DATA = ISOUtils.hex2byte("0000000000FF00000000000000FF0000");
    private static final byte[] C0 = ISOUtils.hex2byte("C0C0C0C000000000C0C0C0C000000000");
    private static final long COUNTER = 0x1FFFFF;

    private Dukpt() {
    }

    /** The KSN of a reader's transaction: FFFF, the digits of the reader's serial number, the counter. */
    public static byte[] ksn(String readerSerial, int counter) {
        return ISOUtils.hex2byte(String.format("FFFF%s%08X", readerSerial.substring(3), counter));
    }

    /** The initial key of the reader whose KSN this is: its KSN without the counter, enciphered under the base key. */
    public static byte[] initialKey(byte[] ksn) {
        byte[] bdk = ISOUtils.hex2byte(System.getProperty("mpos.bdk", "0123456789ABCDEFFEDCBA9876543210"));
        byte[] serial = Arrays.copyOf(ksn, 8);
        serial[7] &= (byte) 0xE0;
        return concat(cipher(true, bdk, serial), cipher(true, xor(bdk, C0), serial));
    }

    /** The key of the transaction with this KSN, from the reader's initial key, in the variant of its use. */
    public static byte[] key(byte[] initialKey, byte[] ksn, byte[] variant) {
        long register = ByteBuffer.wrap(ksn, 2, 8).getLong(), counter = register & COUNTER;
        register &= ~COUNTER;
        byte[] key = initialKey;
        for (long bit = 1 << 20; bit > 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                register |= bit;
                byte[] data = ByteBuffer.allocate(8).putLong(register).array();
                key = concat(half(xor(key, C0), data), half(key, data));
            }
        }
        return xor(key, variant);
    }

    /** Half of the next key: the data enciphered (DES) under the key's left half, with its right half around. */
    private static byte[] half(byte[] key, byte[] data) {
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        try {
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
            return xor(des.doFinal(xor(data, right)), right);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Triple DES (CBC, zero IV) under a 16-byte key; the data are filled up with zeros to whole blocks. */
    public static byte[] cipher(boolean encrypt, byte[] key, byte[] data) {
        byte[] key24 = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, key24, 16, 8);
        try {
            Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key24, "DESede"),
                    new IvParameterSpec(new byte[8]));
            return c.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] xor(byte[] a, byte[] b) {
        byte[] c = a.clone();
        for (int i = 0; i < c.length; i++) {
            c[i] ^= b[i];
        }
        return c;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
