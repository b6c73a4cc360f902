package de.evlabex.accept.sdk.util.emv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * EMV data encoder.
 */
public class EMVICCDataEncoder {

    /**
     * Encode a list of TLVs into a byte array.
     * @param tlvList list of TLV objects
     * @return encoded byte array
     * @throws IOException
     */
    private static byte[] encodeEMVIccBlob(ArrayList<BERTLV> tlvList) throws IOException {
        // Each TLV is written as tag, length and value in list order. The length bytes are used as
        // stored rather than recomputed, so the blob is the plain concatenation of the TLVs.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (BERTLV tlv : tlvList) {
            stream.write(tlv.getTagBytes());
            stream.write(tlv.getRawEncodedLengthBytes());
            stream.write(tlv.getValueBytes());
        }
        return stream.toByteArray();
    }

    /**
     * Encode a list of TLVs into a string. First encode the TLVs into a byte array and then create a hex string.
     * @param tlvList list of TLVs to convert
     * @return String representation of given list.
     * @throws IOException
     */
    public static String getEMVIccDataHexString(ArrayList<BERTLV> tlvList) throws IOException {
        byte[] buffer = encodeEMVIccBlob(tlvList);
        return EmvUtils.byteArrayToHexString(buffer);
    }

    /**
     * Encode a list of TLVs into a string.
     * @param tlvList list of TLVs to encode
     * @return string representation of the given list of TLVs
     * @throws IOException
     */
    public static String buildEmvIccData(ArrayList<BERTLV> tlvList) throws IOException {
        // Upper-cased so the result does not depend on the letter case EmvUtils produces.
        return getEMVIccDataHexString(tlvList).toUpperCase();
    }
}
