/*
 * Returns the 32-byte SHA-256 digest of the given bytes, getting a fresh MessageDigest on each
 * call so that calls share no state.
 */
package com.selbetix.fingpay.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashGenerator {

    public byte[] generateSha256Hash(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }
}
