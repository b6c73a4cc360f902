package com.selbetix.fingpay;

import android.content.Context;

import com.google.gson.Gson;
import com.selbetix.fingpay.data.CaptureResponse;
import com.selbetix.fingpay.data.DeviceInfo;
import com.selbetix.fingpay.data.TransactionInfoHistory;
import com.selbetix.fingpay.data.UPITransactionHistoryData;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.EncrptionMethodV2;
import com.selbetix.fingpay.utils.FormXML;
import com.selbetix.fingpay.utils.SplitXML;
import com.selbetix.fingpay.utils.Utils;
import com.selbetix.fingpay.utils.VerhoeffAlgorithm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import standin.fingpay.FingPayBackend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on: Aadhaar check, amount limits, history dates, RD-service XML, encryption. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void verhoeffAcceptsOnlyTheRightCheckDigit() {
        assertTrue(VerhoeffAlgorithm.validateVerhoeff("234567890124"));
        assertFalse(VerhoeffAlgorithm.validateVerhoeff("234567890125"));
        assertFalse(VerhoeffAlgorithm.validateVerhoeff("23456789012a"));
    }

    @Test
    public void amountsMustLieWithinTheStoredLimitsOfTheirKind() {
        assertFalse(Utils.isAEPSAmountValid(ctx, "500"));
        DataSource ds = new DataSource(ctx);
        ds.shardPreferences.set("AEPS_MIN_PREF", "100.0");
        ds.shardPreferences.set("AEPS_MAX_PREF", "10000.0");
        ds.shardPreferences.set("CASHDEPOSIT_MIN_PREF", "100.0");
        ds.shardPreferences.set("CASHDEPOSIT_MAX_PREF", "20000.0");
        assertTrue(Utils.isAEPSAmountValid(ctx, "100"));
        assertTrue(Utils.isAEPSAmountValid(ctx, "10000"));
        assertFalse(Utils.isAEPSAmountValid(ctx, "99.99"));
        assertFalse(Utils.isAEPSAmountValid(ctx, "10000.01"));
        assertTrue(Utils.isCdAmountValid(ctx, "15000"));
        assertFalse(Utils.isCwAmountValid(ctx, "500"));
    }

    @Test
    public void aHistoryRangeMustNotEndBeforeItStarts() {
        assertTrue(Utils.isBefore("14-12-2026", "14-12-2026"));
        assertFalse(Utils.isBefore("15-12-2026", "14-12-2026"));
    }

    @Test
    public void historyIsSortedNewestFirstWithSameSecondAndUnreadableTimes() {
        Gson gson = new Gson();
        List<TransactionInfoHistory> aeps = new ArrayList<>();
        List<UPITransactionHistoryData> upi = new ArrayList<>();
        for (String t : new String[]{"05-03-2024 14:07:09", "", "06-03-2024 09:00:00", "05-03-2024 14:07:09"}) {
            String json = "{\"transactionTimestamp\":\"" + t + "\"}";
            aeps.add(gson.fromJson(json, TransactionInfoHistory.class));
            upi.add(gson.fromJson(json, UPITransactionHistoryData.class));
        }
        Collections.sort(aeps, HistoryScreen.aadhaarByDate);
        Collections.sort(upi, HistoryScreen.upiByDate);
        StringBuilder order = new StringBuilder();
        for (TransactionInfoHistory t : aeps) order.append(t.getTransactionTimestamp()).append('|');
        for (UPITransactionHistoryData t : upi) order.append(t.getTransactionTimestamp()).append('|');
        assertEquals("06-03-2024 09:00:00|05-03-2024 14:07:09|05-03-2024 14:07:09||"
                + "06-03-2024 09:00:00|05-03-2024 14:07:09|05-03-2024 14:07:09||", order.toString());
        assertEquals(0, HistoryScreen.aadhaarByDate.compare(aeps.get(1), aeps.get(2)));
        assertEquals(0, HistoryScreen.upiByDate.compare(upi.get(1), upi.get(2)));
    }

    @Test
    public void rdServiceXmlIsReadAndTheCaptureRequestBuilt() throws Exception {
        String pid = "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"1\"/>"
                + "<DeviceInfo dpId=\"DP\" rdsId=\"RDS\" rdsVer=\"1.0\" dc=\"DC\" mi=\"MI\" mc=\"MC\"/>"
                + "<Skey ci=\"20301231\">S2V5</Skey><Hmac>SG1hYw==</Hmac><Data type=\"X\">RGF0YQ==</Data></PidData>";
        CaptureResponse cr = new SplitXML().SplitCaptureResponse(pid);
        assertEquals("S2V5", cr.getSessionKey());
        assertEquals("SG1hYw==", cr.getHmac());
        assertEquals("RGF0YQ==", cr.getPiddata());
        assertEquals("Capture Success", cr.getErrInfo());
        assertNull(new SplitXML().SplitCaptureResponse("<PidData><Resp"));
        assertEquals("Ready", new SplitXML().SplitRDServiceInfo("<RDService status=\"Ready\" info=\"x\"/>").status);
        DeviceInfo di = new SplitXML().SplitDeviceInfo("<DeviceInfo dpId=\"DP\" rdsId=\"RDS\" rdsVer=\"1.0\" dc=\"DC\" mi=\"MI\" mc=\"MC\"/>");
        assertEquals("DP RDS 1.0 DC MI MC", di.getDpId() + " " + di.getRdsId() + " " + di.getRdsVer() + " " + di.getDc() + " " + di.getMi() + " " + di.getMc());

        FormXML form = new FormXML();
        form.fCount = "2";
        form.fType = "0";
        form.format = "1";
        form.posh = "UNKNOWN";
        form.timeout = "10000";
        form.env = "P";
        Element opts = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(form.formCaptureRequestXML().getBytes("UTF-8"))).getElementsByTagName("Opts").item(0);
        assertEquals("2|0|1|UNKNOWN|10000|P||2.0", opts.getAttribute("fCount") + "|" + opts.getAttribute("fType") + "|"
                + opts.getAttribute("format") + "|" + opts.getAttribute("posh") + "|" + opts.getAttribute("timeout") + "|"
                + opts.getAttribute("env") + "|" + opts.getAttribute("wadh") + "|" + opts.getAttribute("pidVer"));
    }

    @Test
    public void sessionKeyAndBodyOpenWithTheServersPrivateKey() throws Exception {
        byte[] key = EncrptionMethodV2.generateSessionKey();
        assertEquals(32, key.length);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(FingPayBackend.PRIVATE_KEY))));
        assertArrayEquals(key, rsa.doFinal(Base64.getDecoder().decode(EncrptionMethodV2.encryptUsingPublicKey(key, ctx))));

        byte[] body = "{\"merchantId\":\"merchant1\"}".getBytes("UTF-8");
        String sealed = EncrptionMethodV2.encryptUsingSessionKey(key, body);
        assertNotEquals(sealed, EncrptionMethodV2.encryptUsingSessionKey(key, body));
        byte[] raw = Base64.getDecoder().decode(sealed);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, Arrays.copyOf(raw, 12)));
        assertArrayEquals(body, aes.doFinal(raw, 12, raw.length - 12));
    }
}
