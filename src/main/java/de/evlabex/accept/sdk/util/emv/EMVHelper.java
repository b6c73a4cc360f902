/*
 * Parses a hex string of EMV ICC data into a list of BER-TLV objects. The string is turned into
 * bytes, and TLVs are read from a byte stream one after another until no bytes remain.
 */
package de.evlabex.accept.sdk.util.emv;

import de.evlabex.accept.sdk.EvlabexAPI;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EMVHelper {

    /**
     * Checked exception that reports parsing failures to callers.
     */
    public static class EMVHelperException extends Exception {

        public EMVHelperException() {
        }

        public EMVHelperException(String detailMessage) {
            super(detailMessage);
        }

        public EMVHelperException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public EMVHelperException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Elements keep the order in which they appear in the data. An IOException from reading a TLV
     * is wrapped in EMVHelperException, and the stream is closed in every case.
     */
    public static List<BERTLV> parseString(String tlv) throws EMVHelperException {
            byte[] data = EvlabexAPI.hexStringToByteArray(tlv);
            ByteArrayInputStream stream = new ByteArrayInputStream(data);

            ArrayList<BERTLV> emvIccData;
            try {
                emvIccData = new ArrayList<BERTLV>();
                while (stream.available() > 0) {
                    BERTLV bertlv = EMVUtil.getNextTLV(stream);
                    emvIccData.add(bertlv);
                }
            } catch (IOException e) {
                throw new EMVHelperException(e);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        return emvIccData;
    }
}
