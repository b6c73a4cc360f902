/*
 * Hybrid request encryption. A caller draws a key with generateSessionKey, encrypts the body with
 * encryptUsingSessionKey and the key itself with encryptUsingPublicKey, then sends both Base64
 * texts so the server can unwrap the key first and the body second. A single SecureRandom serves
 * both key and IV generation.
 */
package com.selbetix.fingpay.utils;

import android.content.Context;

import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request encryption: each body is encrypted with a fresh AES-256 session key (AES/GCM, the 12-byte IV in front of
 * the cipher text, Base64), and the session key is encrypted with the server's RSA public key (RSA/ECB/PKCS1Padding,
 * Base64), which ships with the app as the asset {@link #PUBLIC_KEY_ASSET} (X.509 DER).
 */
public class EncrptionMethodV2 {

    public static final String PUBLIC_KEY_ASSET = "fingpay_public_key.der";
    /**
     * One shared generator; SecureRandom is thread-safe, so concurrent calls may draw from it.
     */
    private static final SecureRandom random = new SecureRandom();

    public static byte[] generateSessionKey() {
        byte[] key = new byte[32];
        random.nextBytes(key);
        return key;
    }

    /**
     * Each call draws a new 12-byte IV, so the same body under one key gives a different text each
     * time. The output is the IV, then the cipher text, then the 16-byte GCM tag: a 100-byte body
     * gives 12 + 100 + 16 = 128 bytes before Base64.
     */
    public static String encryptUsingSessionKey(byte[] key, byte[] data) throws Exception {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The key length picks the AES variant: the 32 bytes from generateSessionKey give AES-256,
        // and any length other than 16, 24 or 32 makes init throw.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] enc = cipher.doFinal(data);
        byte[] out = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return new String(Base64.encode(out));
    }

    /**
     * Reads and parses the key asset on every call. PKCS#1 v1.5 padding limits the input to the
     * modulus size less 11 bytes, for example 245 bytes for a 2048-bit key, which a 32-byte
     * session key meets.
     */
    public static String encryptUsingPublicKey(byte[] key, Context ctx) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey(ctx));
        return new String(Base64.encode(cipher.doFinal(key)));
    }

    private static PublicKey publicKey(Context ctx) throws Exception {
        ByteArrayOutputStream der = new ByteArrayOutputStream();
        try (InputStream in = ctx.getAssets().open(PUBLIC_KEY_ASSET)) {
            byte[] buf = new byte[1024];
            // Copies the whole DER file in 1 KB chunks until read signals end of stream with -1.
            for (int n; (n = in.read(buf)) > 0; ) der.write(buf, 0, n);
        }
        // The bytes must form an X.509 SubjectPublicKeyInfo for an RSA key, or generatePublic
        // throws.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der.toByteArray()));
    }
}
