/* Stand-in for the card reader vendor SDK (com.newland.*), which cannot be had: see com.newland.me.ME3xDriver. */
package com.newland.mtype.module.common.emv;

public class CAPublicKey {

    private final int index;
    private final int hashAlgorithm;
    private final int pkAlgorithm;
    private final byte[] modulus;
    private final byte[] exponent;
    private final byte[] checksum;
    private final String expirationDate;

    public CAPublicKey(int index, int hashAlgorithm, int pkAlgorithm, byte[] modulus, byte[] exponent,
                       byte[] checksum, String expirationDate) {
        this.index = index;
        this.hashAlgorithm = hashAlgorithm;
        this.pkAlgorithm = pkAlgorithm;
        this.modulus = modulus;
        this.exponent = exponent;
        this.checksum = checksum;
        this.expirationDate = expirationDate;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public byte[] getExponent() {
        return exponent;
    }

    public byte[] getChecksum() {
        return checksum;
    }
}
