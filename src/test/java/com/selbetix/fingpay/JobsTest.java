package com.selbetix.fingpay;

import android.widget.ListView;
import android.widget.TextView;

import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.example.HostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each job of the AEPS/UPI screens, started from the example host against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private Phone phone;
    private HostActivity host;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        host = phone.launch(HostActivity.class);
    }

    private String hostResult() {
        return ((TextView) host.findViewById(R.id.tv_host_result)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    /** From the host to the payment screen of a tile, with the bank found by its name and the terms accepted. */
    private void paymentScreen(int tile, String bank) {
        phone.click(R.id.btn_host_start).click(tile);
        assertTrue(phone.top() instanceof PaymentScreen);
        phone.click(R.id.tv_bank).type(R.id.et_search, bank);
        ListView banks = (ListView) phone.top().findViewById(R.id.lv_banks);
        banks.performItemClick(null, 0, 0);
        phone.pump();
        phone.click(R.id.tv_pay_terms);
    }

    private void fingerprint() {
        phone.click(R.id.btn_next);
        assertTrue(phone.top() instanceof ScannerScreen);
        phone.click(R.id.rb_mantra).click(R.id.btn_next);
    }

    @Test
    public void loginStoresTheSessionTheMerchantAndItsLimits() {
        phone.click(R.id.btn_host_start);
        assertTrue(phone.top() instanceof HomeScreen);
        DataSource ds = new DataSource(host);
        assertTrue(ds.shardPreferences.getValue("TOKEN").length() > 10);
        assertTrue(ds.shardPreferences.getValue("SESSION_ID").length() > 10);
        assertTrue(ds.shardPreferences.getValue("MERCHANT_DATA").contains("Example Kirana Store"));
        assertEquals("101", ds.shardPreferences.getValue("MERCHANT_ID"));
        assertEquals("10000.0", ds.shardPreferences.getValue("AEPS_MAX_PREF"));
    }

    @Test
    public void aadhaarPayWithFingerprintReturnsItsResultToTheHost() {
        paymentScreen(R.id.tv_aadhaar_pay, "State");
        assertEquals("State Bank of India", text(R.id.tv_bank));
        fingerprint();
        assertTrue(hostResult(), hostResult().contains("Result: OK\nTRANS_TYPE: 1\nTRANS_AMOUNT: 500.0\nMESSAGE: Aadhaar Pay successful\nTRANS_STATUS: true\nRRN: "));
        assertTrue(hostResult().matches("(?s).*RRN: \\d{12}"));
    }
}
