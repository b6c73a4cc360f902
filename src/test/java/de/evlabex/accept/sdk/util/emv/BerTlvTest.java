package de.evlabex.accept.sdk.util.emv;

import de.evlabex.accept.sdk.EvlabexAPI;
import de.evlabex.accept.sdk.util.CountryCode;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class BerTlvTest {

    @Test
    public void parsesTagsLengthsAndValuesAndEncodesThemBack() throws Exception {
        // 9F26 (two-byte tag) 8 bytes; 71 (constructed script) kept whole; 5F20 with a long-form length 0x81 0x03
        String data = "9F2608A1B2C3D4E5F60718" + "7106860401020304" + "5F208103414243" + "DF7F00";
        List<BERTLV> tlvs = EMVHelper.parseString(data);
        assertEquals(4, tlvs.size());
        assertSame(EMVTags.APP_CRYPTOGRAM, tlvs.get(0).getTag());
        assertEquals("a1b2c3d4e5f60718", EmvUtils.hexFromBytes(tlvs.get(0).getValueBytes()));
        assertEquals("71", tlvs.get(1).getTag().getId());
        assertTrue(tlvs.get(1).getTag().isConstructed());
        assertEquals("860401020304", EmvUtils.hexFromBytes(tlvs.get(1).getValueBytes()));
        assertSame(EMVTags.CARDHOLDER_NAME, tlvs.get(2).getTag());
        assertEquals("ABC", new String(tlvs.get(2).getValueBytes(), StandardCharsets.US_ASCII));
        assertEquals("df7f", tlvs.get(3).getTag().getId());
        assertEquals(0, tlvs.get(3).getValueBytes().length);
        // the raw length bytes are kept, so encoding gives the input back
        assertEquals(data, EMVICCDataEncoder.buildEmvIccData(new ArrayList<>(tlvs)));
    }

    @Test
    public void cutShortDataFails() {
        for (String broken : new String[]{"9F", "9F2608A1B2", "5F2081"}) {
            try {
                EMVUtil.getNextTLV(new ByteArrayInputStream(EmvUtils.fromHexString(broken)));
                fail(broken);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void lengthsAreEncodedInTheShortestBerForm() {
        assertEquals("05", EmvUtils.hexFromBytes(EMVUtil.encodeTagLength(5)));
        assertEquals("7f", EmvUtils.hexFromBytes(EMVUtil.encodeTagLength(127)));
        assertEquals("8180", EmvUtils.hexFromBytes(EMVUtil.encodeTagLength(128)));
        assertEquals("82012c", EmvUtils.hexFromBytes(EMVUtil.encodeTagLength(300)));
    }

    @Test
    public void hexAndNumberHelpers() {
        assertEquals("9f26", EmvUtils.hexFromBytes(new byte[]{(byte) 0x9F, 0x26}));
        assertEquals("9F26", EmvUtils.byteArrayToHexString(new byte[]{(byte) 0x9F, 0x26}));
        assertArrayEquals(new byte[]{(byte) 0xAB, 0x01}, EmvUtils.fromHexString("aB01"));
        assertEquals(0, EvlabexAPI.hexStringToByteArray("").length);
        assertEquals(0x9F26, EmvUtils.byteArrayToInt(new byte[]{(byte) 0x9F, 0x26}));
        assertArrayEquals(new byte[]{0x54, 0x11}, EmvUtils.intToNumericEncodedByteArray(5411));
        assertArrayEquals(new byte[]{0x07, 0x42}, EmvUtils.intToNumericEncodedByteArray(742));
        assertTrue(EmvUtils.isBitSet((byte) 0x20, 6));
        assertFalse(EmvUtils.isBitSet((byte) 0x20, 5));
        assertEquals("00100001", EmvUtils.byte2BinaryLiteral((byte) 0x21));
        for (String bad : new String[]{"ABC", "ZZ"}) {
            try {
                EmvUtils.fromHexString(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void tagsAreFoundByTheirTextualId() {
        assertSame(EMVTags.APP_CRYPTOGRAM, EMVTags.find("9F26".getBytes(StandardCharsets.US_ASCII)));
        assertSame(EMVTags.TRANSACTION_TYPE, EMVTags.find("9c".getBytes(StandardCharsets.US_ASCII)));
        assertNull(EMVTags.find("DF7F".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void countriesAreFoundByAlphaCodes() {
        assertEquals(276, CountryCode.getByCode("DE").getNumeric());
        assertSame(CountryCode.DE, CountryCode.getByCode("deu"));
        assertEquals(40, CountryCode.getByCode("AT").getNumeric());
        assertEquals(280, CountryCode.DE_WEST.getNumeric());
        assertNull(CountryCode.getByCode("XX"));
        assertNull(CountryCode.getByCode(null));
    }
}
