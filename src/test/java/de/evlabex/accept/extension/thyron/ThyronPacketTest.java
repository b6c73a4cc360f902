package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.DateField;
import de.evlabex.accept.extension.thyron.fields.HexField;
import de.evlabex.accept.extension.thyron.fields.LongField;
import de.evlabex.accept.extension.thyron.fields.RawField;
import de.evlabex.accept.extension.thyron.fields.RawLongField;
import de.evlabex.accept.extension.thyron.fields.TagListField;
import de.evlabex.accept.extension.thyron.packet.*;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.backend.AcceptTerminalAidConfiguration;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;
import de.evlabex.accept.sdk.util.emv.BERTLV;
import de.evlabex.accept.sdk.util.emv.EMVTags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import static org.junit.Assert.*;

/** Frames, field encodings, terminal packet parsing, and the data the packets are built from. */
@RunWith(RobolectricTestRunner.class)
public class ThyronPacketTest {

    /** STX body ETX LRC, the LRC being the XOR of body and ETX. */
    static byte[] frame(String body) {
        byte[] b = body.getBytes();
        byte[] f = new byte[b.length + 3];
        f[0] = 2;
        System.arraycopy(b, 0, f, 1, b.length);
        f[b.length + 1] = 3;
        for (int i = 1; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        return f;
    }

    static EPOSPacket built(EPOSPacket p, int seq) {
        p.setSEQ(seq);
        return p.build();
    }

    @Test
    public void eposFramesCarryHeaderAndLrc() {
        assertArrayEquals(new byte[]{5, 2, '1', '3', '1', 3, 0x30}, built(new EPOS_StandBy_13(), 1).getBytes());
        assertArrayEquals(new byte[]{2, '1', '5', '1', 3, 0x36}, built(new EPOS_GetInformation_15(), 1).getBytes());
        EPOS_StatusReport_49 abort = new EPOS_StatusReport_49(BasePacket.ResponseCode.ABORT);
        assertArrayEquals(frame("4933"), built(abort, 3).getBytes());
        EPOS_CompleteTransaction_47 complete = new EPOS_CompleteTransaction_47();
        complete.setAttendantAction(EPOS_CompleteTransaction_47.AttendantAction.NO_ACTION);
        complete.setResponseCode(BasePacket.ResponseCode.SUCCESS);
        assertArrayEquals(frame("47500"), built(complete, 5).getBytes());
        // the swipe result is a one-digit field
        EPOS_ProcessSwipedCard_52 swipe = new EPOS_ProcessSwipedCard_52(BasePacket.ResponseCode.SUCCESS,
                EPOS_ProcessSwipedCard_52.TransactionResult.SIGNATURE_CHECK);
        assertArrayEquals(frame("52205"), built(swipe, 2).getBytes());
        assertEquals(EPOS_ProcessSwipedCard_52.TransactionResult.SIGNATURE_CHECK, swipe.getTransactionResult());
        // supplementary request: RESP 2 and the tag ids, short ones padded to four characters
        EPOS_GoOnline_Sup_46 sup = new EPOS_GoOnline_Sup_46();
        sup.addTag("9F26");
        sup.addTag("95");
        assertArrayEquals(frame("46329F269500"), built(sup, 3).getBytes());
    }

    @Test
    public void fileContentChunksCarryLengthAndCrc() {
        byte[] file = new byte[1030];
        Arrays.fill(file, (byte) 7);
        EPOS_FileContent_62 chunks = new EPOS_FileContent_62(file);
        chunks.fillData();
        byte[] b = chunks.build().getBytes();
        assertEquals(1 + 4 + 1024 + 4, b.length);
        assertArrayEquals(new byte[]{2, 0, 0, 4, 6}, Arrays.copyOf(b, 5));
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(file, 0, 1024);
        assertEquals(crc.getValue(), ((b[1029] & 0xFFL) << 24) | ((b[1030] & 0xFF) << 16) | ((b[1031] & 0xFF) << 8) | (b[1032] & 0xFF));
        assertTrue(chunks.createNextChunk());
        chunks.fillData();
        assertEquals(6 + 4, chunks.build().getBytes().length);
        assertFalse(chunks.createNextChunk());
        // a file of whole chunks gets no empty chunk after them
        EPOS_FileContent_62 whole = new EPOS_FileContent_62(new byte[1024]);
        assertFalse(whole.createNextChunk());
    }

    @Test
    public void fieldEncodings() {
        assertEquals("00042", new String(new LongField(1, 5).setValue(42L).getBytes()));
        assertEquals(0, new LongField(1, 5).getBytes().length);
        try {
            new LongField(1, 2).setValue(123L).getBytes();
            fail("a value wider than its field");
        } catch (RuntimeException expected) {
        }
        LongField l = new LongField(1, -1);
        assertEquals(2, l.parseBytes(new byte[]{'1', '2', 0x1C, '3'}, 0));
        assertEquals(12L, (long) l.getValue());

        assertEquals("ab", new String(new AlphaField(1, 8).setValue("ab").getBytes()));
        AlphaField a = new AlphaField(1, 2);
        assertEquals(2, a.parseBytes("A0X".getBytes(), 0));
        assertEquals("A0", a.getValue());

        assertEquals("12.", new String(new BigDecimalField(1, 3).setValue(new BigDecimal("12.50")).getBytes()));

        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 14, 7, 9);
        assertEquals("240305140709", new String(new DateField(1, 12).setValue(c.getTime()).getBytes()));

        assertEquals("a5", new String(new HexField(1, 1, 4).setValue(new byte[]{(byte) 0xA5}).getBytes()));
        assertEquals("a", new String(new HexField(1, 1, 8).setValue(new byte[]{0x0A}).getBytes()));

        TagListField t = new TagListField(1, -1);
        t.parseBytes("00\u001c0276\u001c\u0003".getBytes(), 0);
        assertEquals(Arrays.asList("00", "0276"), t.getValue());

        RawLongField size = new RawLongField(1, 4);
        assertEquals(4, size.parseBytes(new byte[]{0, 0, 4, 3}, 0)); // 1027 holds the bytes of EOT and ETX
        assertEquals(1027L, (long) size.getValue());

        RawField fs = new RawField(BasePacket.TAG_BASE_FS);
        assertEquals(0, fs.parseBytes(new byte[]{'1'}, 0));
        assertEquals(1, fs.parseBytes(new byte[]{0x1C}, 0));
    }

    @Test
    public void terminalFramesParseIntoTheirPackets() {
        TerminalPacket info = TerminalPacket.fromData(frame("151012345678v1.23.4"), null);
        assertTrue(info instanceof Thyron_GetInformation_15);
        assertEquals(15, info.getMessageCode());
        assertEquals(1, info.getSEQ());
        assertEquals(BasePacket.ResponseCode.SUCCESS, info.getResponse());
        assertEquals(12345678L, info.getLong(Thyron_GetInformation_15.TAG_GI_SERIAL));
        assertEquals("v1.23.4", info.getString(Thyron_GetInformation_15.TAG_GI_VERSION));

        Thyron_FileDownload_62 file = (Thyron_FileDownload_62) TerminalPacket.fromData(frame("62102"), null);
        assertEquals(BasePacket.ResponseCode.SUCCESS, file.getResponse());
        assertEquals(Thyron_FileDownload_62.FileDownloadResult.FILE_RECEIVED_OK, file.getFileDownloadResult());

        Thyron_GoOnline_46 online = (Thyron_GoOnline_46) TerminalPacket.fromData(
                frame("464A0000000041010\u001c0\u001c150\u001c0123456789ABCDEF\u001fFFFF9876543210E00001"), null);
        assertEquals("A0000000041010", online.getString(Thyron_GoOnline_46.TAG_GOONLINE_APPLICATION_IDENTIFIER));

        // the same id answers a supplementary request in its supplementary form
        Thyron_GoOnline_Sup_46 values = (Thyron_GoOnline_Sup_46) TerminalPacket.fromData(
                frame("463AB12\u001c0000\u001c"), new EPOS_GoOnline_Sup_46());
        assertEquals(Arrays.asList("AB12", "0000"), values.getTagList(Thyron_GoOnline_Sup_46.TAG_GOONLINE_SUP_TAGLIST));

        String[][] kinds = {{"12", "Thyron_Initialization_12"}, {"13", "Thyron_StandBy_13"}, {"14", "Thyron_Restart_14"},
                {"42", "Thyron_GetTransactionAppData_42"}, {"47", "Thyron_CompleteTransaction_47"},
                {"48", "Thyron_TerminateTransaction_48"}, {"49", "Thyron_StatusReport_49"},
                {"50", "Thyron_GetCashbackAmount_50"}, {"52", "Thyron_ProcessSwipedCard_52"},
                {"53", "Thyron_GetSwipedTransactionData_53"}, {"54", "Thyron_SignatureVerified_54"}};
        for (String[] k : kinds) {
            assertEquals(k[1], TerminalPacket.fromData(frame(k[0] + "10"), null).getName());
        }
        assertNull(TerminalPacket.fromData(frame("9910"), null));
    }

    static AcceptTerminalConfiguration configuration() {
        AcceptTerminalConfiguration atc = new AcceptTerminalConfiguration();
        atc.emvTerminalType = "22";
        atc.terminalCountryCode = "276";
        atc.terminalCapabilities = "E0F8C8";
        atc.terminalAdditionalCapabilities = "F000F0A001";
        atc.currencyCode = "978";
        atc.merchantCategoryCode = "5999";
        atc.merchantName = "Shop Berlin";
        atc.transactionCategoryCode = "R";
        atc.applicationTid = new HashMap<>();
        atc.applicationTid.put("default", "T1");
        atc.applicationTid.put("A000000004", "MC000001");
        atc.applicationMid = new HashMap<>();
        atc.applicationMid.put("default", "M1");
        AcceptTerminalAidConfiguration aid = new AcceptTerminalAidConfiguration();
        aid.emvApplicationVersionNumber = "2";
        aid.emvTacDefault = "FC50BCA000";
        aid.emvTacDenial = "0000000000";
        aid.emvTacOnline = "FC50BCF800";
        aid.emvForceOnline = "0";
        aid.emvTargetPercentage = "20";
        aid.emvMaxTargetPercentage = "40";
        aid.emvThresholdValue = "0";
        aid.emvFloorLimit = "0";
        aid.acquirerIdentifier = "12345";
        atc.aidConfigurations = new HashMap<>();
        atc.aidConfigurations.put("A000000004", aid);
        return atc;
    }

    @Test
    public void applicationAndInitialisationDataKeepTheirWidths() {
        ThyronApplicationDataBuilder builder = new ThyronApplicationDataBuilder(RuntimeEnvironment.getApplication());
        AcceptTerminalConfiguration atc = configuration();
        EPOS_GetTransactionAppData_42 app = builder.buildApplicationDataResponse(atc, "A0000000041010", true,
                new BigDecimal(1234), BigDecimal.ZERO, AcceptSDK.CashBack.off);
        String s = new String(built(app, 2).getBytes());
        assertTrue(s, s.matches("(?s)\u00024220\\d{12}00000000001234\u001c000000000000\u001c12345\u001cMC000001M1\u001c"
                + "0002FC50BCA0000000000000FC50BCF800\u001c0\u001c20\u001c40\u001c0\u001c0\u001c\u001c\u001c0\u001c2\u0003."));
        // force-online given as boolean text
        atc.aidConfigurations.get("A000000004").emvForceOnline = "false";
        assertTrue(new String(built(builder.buildApplicationDataResponse(atc, "A0000000041010", false, BigDecimal.ONE,
                BigDecimal.ZERO, AcceptSDK.CashBack.off), 2).getBytes()).contains("FC50BCF800\u001c0\u001c"));
        atc.aidConfigurations.put("default", atc.aidConfigurations.get("A000000004"));
        assertTrue(new String(builder.buildApplicationDataResponse(atc, "A0000000031010", false, BigDecimal.ONE,
                BigDecimal.ZERO, AcceptSDK.CashBack.off).build().getBytes()).contains("\u001cT1      M1\u001c"));

        atc.aidConfigurations.clear();
        try {
            builder.buildApplicationDataResponse(atc, "A0000000041010", false, BigDecimal.ONE, BigDecimal.ZERO, AcceptSDK.CashBack.off);
            fail("no configuration for the AID");
        } catch (IllegalArgumentException expected) {
        }

        atc.terminalAdditionalCapabilities = "6000F0A001";
        EPOS_Initialization_12 init = new EPOS_Initialization_12(builder.buildLevel2InitializationPacket(atc, 1234567, AcceptSDK.CashBack.masterVisaCashBack));
        String i = new String(built(init, 1).getBytes());
        assertTrue(i, i.startsWith("\u0002121" + "01234567" + "22" + "276" + "E0F8C8" + "7000F0A001" + "978" + "2" + "5999" + "Shop Berlin\u001cR\u001c0030\u001c0030\u001c0030\u001c"));
    }

    @Test
    public void tagValuesDecodeByTheirType() {
        BERTLV country = ThyronBERTLVDecoder.decodeTag("276", EMVTags.TERMINAL_COUNTRY_CODE);
        assertArrayEquals(new byte[]{0x02, 0x76}, country.getValueBytes());
        assertArrayEquals(new byte[]{2}, country.getRawEncodedLengthBytes());
        assertArrayEquals("VISA".getBytes(), ThyronBERTLVDecoder.decodeTag("VISA", EMVTags.APPLICATION_LABEL).getValueBytes());
        assertArrayEquals(new byte[]{(byte) 0xA0, 0, 0, 0, 4}, ThyronBERTLVDecoder.decodeTag("a000000004", EMVTags.AID_TERMINAL).getValueBytes());
        assertNull(ThyronBERTLVDecoder.decodeTag("", EMVTags.AID_TERMINAL));
        try {
            ThyronBERTLVDecoder.decodeTag("A00", EMVTags.AID_TERMINAL);
            fail("odd hex");
        } catch (IllegalArgumentException expected) {
        }
    }
}
