/*
 * Robolectric tests that drive the AEPS and UPI screens from a freshly launched HostActivity and
 * check what each flow hands back. A flow's outcome is read from the host's result TextView as
 * "Result: OK" followed by key: value lines, or as "Result: cancelled"; stored session data is
 * read through DataSource. The private helpers build on each other: paymentScreen reaches the
 * payment screen with a bank chosen and the terms accepted, fingerprint finishes a transaction
 * through the scanner screen, and transaction and balance wrap both for one Aadhaar number. Some
 * checks also read the static lists and responses in Globals.
 */
package com.selbetix.fingpay;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetix.fingpay.data.BankDetailsMasterDataModel;
import com.selbetix.fingpay.data.TransactionInfoHistory;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.Utils;

import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.example.HostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each job of the AEPS/UPI screens, started from the example host against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Drives the activities; top() is the screen in front and stack holds the open screens, so a
     * stack of size 1 means only the host remains.
     */
    private Phone phone;
    private HostActivity host;

    /**
     * Runs before every test, so each test starts with the host as the only screen and with no
     * flow in progress.
     */
    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        host = phone.launch(HostActivity.class);
    }

    /**
     * Reads from the host, not from the top screen; the text holds whatever the last finished or
     * cancelled flow returned.
     */
    private String hostResult() {
        return ((TextView) host.findViewById(R.id.tv_host_result)).getText().toString();
    }

    /**
     * Reads a TextView of whichever screen is on top at the time of the call.
     */
    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    /** From the host to the payment screen of a tile, with the bank found by its name and the terms accepted. */
    private void paymentScreen(int tile, String bank) {
        // click returns the phone, so Start and the tile are pressed in order on the screen that
        // is on top after each press.
        phone.click(R.id.btn_host_start).click(tile);
        assertTrue(phone.top() instanceof PaymentScreen);
        // Typing into the search field filters the bank list, so the wanted bank must be the first
        // match; "State" yields the name asserted in the Aadhaar Pay tests.
        phone.click(R.id.tv_bank).type(R.id.et_search, bank);
        ListView banks = (ListView) phone.top().findViewById(R.id.lv_banks);
        // A null view and position 0 select the first row of the filtered list.
        banks.performItemClick(null, 0, 0);
        phone.pump();
        // The terms are accepted before any Next press, which every caller makes afterwards.
        phone.click(R.id.tv_pay_terms);
    }

    /**
     * Next must open ScannerScreen; picking the rb_mantra device and pressing Next again runs the
     * transaction and returns its result to the host.
     */
    private void fingerprint() {
        phone.click(R.id.btn_next);
        assertTrue(phone.top() instanceof ScannerScreen);
        phone.click(R.id.rb_mantra).click(R.id.btn_next);
    }

    @Test
    public void hostStartsHomeScreenWithItsTilesAndTheLoginStoresTheSessionTheMerchantAndItsLimits() {
        phone.click(R.id.btn_host_start);
        assertTrue(phone.top() instanceof HomeScreen);
        // tiles and names are parallel arrays, so the tile at index i must show the name at index
        // i.
        int[] tiles = {R.id.tv_aadhaar_pay, R.id.tv_upi, R.id.tv_cash_withdrawal, R.id.tv_cash_deposit, R.id.tv_balance_enq};
        String[] names = {"Aadhaar Pay", "UPI", "Cash Withdrawal", "Cash Deposit", "Balance Enquiry"};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(View.VISIBLE, phone.top().findViewById(tiles[i]).getVisibility());
            assertEquals(names[i], text(tiles[i]));
        }
        // A new DataSource over the host reads the same stored preferences that the login wrote.
        DataSource ds = new DataSource(host);
        // The token and session id vary between runs, so only their length is checked.
        assertTrue(ds.shardPreferences.getValue("TOKEN").length() > 10);
        assertTrue(ds.shardPreferences.getValue("SESSION_ID").length() > 10);
        assertTrue(ds.shardPreferences.getValue("MERCHANT_DATA").contains("Example Kirana Store"));
        assertEquals("101", ds.shardPreferences.getValue("MERCHANT_ID"));
        // The limit is stored as a double's text, so 10000 reads back as "10000.0".
        assertEquals("10000.0", ds.shardPreferences.getValue("AEPS_MAX_PREF"));
    }

    @Test
    public void aadhaarPayWithFingerprintReturnsItsResultToTheHost() {
        // The host's amount field is left untouched here, and the result reports 500.0; TRANS_TYPE
        // 1 marks Aadhaar Pay.
        paymentScreen(R.id.tv_aadhaar_pay, "State");
        assertEquals("State Bank of India", text(R.id.tv_bank));
        fingerprint();
        // The full result text is the assertion message, so a failure shows what the host actually
        // received.
        assertTrue(hostResult(), hostResult().contains("Result: OK\nTRANS_TYPE: 1\nTRANS_AMOUNT: 500.0\nMESSAGE: Aadhaar Pay successful\nTRANS_STATUS: true\nRRN: "));
        // (?s) lets .* run across the newlines, and the text must end with exactly 12 digits after
        // "RRN: ".
        assertTrue(hostResult().matches("(?s).*RRN: \\d{12}"));
    }

    @Test
    public void aadhaarPayWithThe3MScannerOnceItsServiceIsInstalled() {
        // The rb_three_m option is used only after this package is registered with Robolectric's
        // package manager shadow.
        PackageInfo rdService = new PackageInfo();
        rdService.packageName = "com.rd.gemalto.com.rdserviceapp";
        shadowOf(host.getPackageManager()).installPackage(rdService);
        paymentScreen(R.id.tv_aadhaar_pay, "State");
        phone.click(R.id.btn_next).click(R.id.rb_three_m).click(R.id.btn_next);
        assertTrue(hostResult(), hostResult().contains("MESSAGE: Aadhaar Pay successful"));
        // SCANNER records the device picked; "1" is the value stored for the rb_three_m option.
        assertEquals("1", new DataSource(host).shardPreferences.getValue("SCANNER"));
    }

    /** A fingerprint transaction of a tile for an Aadhaar number and amount; returns the host's result text. */
    private String transaction(int tile, String aadhaar, String amount, String bank) {
        // The host fields are filled before Start, so the flow takes the Aadhaar number and amount
        // from them; an empty amount is passed for a balance enquiry.
        phone.type(R.id.et_host_aadhaar, aadhaar).type(R.id.et_host_amount, amount);
        paymentScreen(tile, bank);
        fingerprint();
        return hostResult();
    }

    /**
     * Runs a balance enquiry (TRANS_TYPE 4) and extracts the number after "BALANCE_AMOUNT: " with
     * a capture group; a result containing "BALANCE_AMOUNT: 1234.5" gives 1234.5.
     */
    private double balance(String aadhaar) {
        String r = transaction(R.id.tv_balance_enq, aadhaar, "", "HDFC");
        assertTrue(r, r.contains("TRANS_TYPE: 4\nBALANCE_AMOUNT: "));
        return Double.parseDouble(r.replaceAll("(?s).*BALANCE_AMOUNT: ([0-9.]+).*", "$1"));
    }

    @Test
    public void withdrawalAndDepositChangeTheBalanceThatTheEnquiryShows() {
        // One Aadhaar number is used throughout, so every enquiry sees the effect of the earlier
        // transactions.
        String aadhaar = "345678901238";
        double before = balance(aadhaar);
        assertTrue(transaction(R.id.tv_cash_withdrawal, aadhaar, "200", "HDFC").contains(
                "TRANS_TYPE: 2\nTRANS_AMOUNT: 200.0\nMESSAGE: Cash withdrawal successful\nTRANS_STATUS: true"));
        // Withdrawing 200 must lower the balance by exactly that; the 0.001 delta absorbs double
        // rounding.
        assertEquals(before - 200, balance(aadhaar), 0.001);
        assertTrue(transaction(R.id.tv_cash_deposit, aadhaar, "700", "HDFC").contains(
                "TRANS_TYPE: 3\nTRANS_AMOUNT: 700.0\nMESSAGE: Cash deposit successful\nTRANS_STATUS: true"));
        // The net change is the 700 deposit minus the earlier 200 withdrawal, that is before +
        // 500.
        assertEquals(before + 500, balance(aadhaar), 0.001);
        // a refused transaction comes back with its message and a false status
        assertTrue(transaction(R.id.tv_cash_withdrawal, aadhaar, "9999", "HDFC").contains(
                "MESSAGE: Insufficient balance\nTRANS_STATUS: false"));
    }

    @Test
    public void aadhaarPayWithBiomatiquesIrisReturnsItsResult() {
        paymentScreen(R.id.tv_aadhaar_pay, "State");
        // The iris option is chosen on the payment screen itself, so Next opens IrisScannerScreen
        // and not the fingerprint scanner screen.
        phone.click(R.id.rb_iris).click(R.id.btn_next);
        assertTrue(phone.top() instanceof IrisScannerScreen);
        phone.click(R.id.rb_biomatiques).click(R.id.btn_next);
        assertTrue(hostResult(), hostResult().contains("Result: OK\nTRANS_TYPE: 1\nTRANS_AMOUNT: 500.0\nMESSAGE: Aadhaar Pay successful\nTRANS_STATUS: true"));
    }

    /**
     * The test runs at a 1000 by 1600 dp mdpi screen configuration, and under it the rb_samsung
     * option is asserted visible.
     */
    @Test
    @Config(qualifiers = "w1000dp-h1600dp-mdpi")
    public void samsungIrisNeedsALicenceThatIsRefusedAndTheScreenCloses() {
        paymentScreen(R.id.tv_aadhaar_pay, "State");
        phone.click(R.id.rb_iris).click(R.id.btn_next);
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.rb_samsung).getVisibility());
        phone.click(R.id.rb_samsung).click(R.id.btn_next);
        assertTrue(phone.top() instanceof Activation);
        phone.click(R.id.btn_activate_license);
        // The refusal is shown only as a toast with its status and error code.
        assertEquals("Status: fail , Error code: 201", ShadowToast.getTextOfLatestToast());
        // After a refused activation the button stays enabled, so the user can try again.
        assertTrue(phone.top().findViewById(R.id.btn_activate_license).isEnabled());
        // Leaving Activation with back must close every flow screen, leaving one screen on the
        // stack and a cancelled result at the host.
        phone.top().onBackPressed();
        phone.pump();
        assertEquals(1, phone.stack.size());
        assertEquals("Result: cancelled", hostResult());
    }

    @Test
    public void upiCollectSendsTheRequestAndReturnsItsRrn() {
        phone.click(R.id.btn_host_start).click(R.id.tv_upi);
        assertTrue(phone.top() instanceof UPIScreen);
        // A collect request needs the customer's VPA and a bill number; TRANS_TYPE 8 marks it.
        phone.type(R.id.et_vpa, "customer@okbank").type(R.id.et_bill_num, "B-17").click(R.id.btn_collect);
        // matches checks the whole text, so nothing may follow the 12-digit RRN.
        assertTrue(hostResult(), hostResult().matches("Result: OK\nTRANS_TYPE: 8\nTRANS_AMOUNT: 500.0\n"
                + "MESSAGE: Collect request sent to customer@okbank\nTRANS_STATUS: true\nRRN: \\d{12}"));
    }

    @Test
    public void upiQrIsShownAndItsResultReachesTheHost() {
        // No VPA is typed for a QR; the result reaches the host only after btn_home, with
        // TRANS_TYPE 9.
        phone.click(R.id.btn_host_start).click(R.id.tv_upi).type(R.id.et_bill_num, "B-18").click(R.id.btn_gen_qr);
        assertTrue(phone.top() instanceof UpiQrScreen);
        // The amount of 500 is shown with two decimals.
        assertEquals("Amount : 500.00", text(R.id.tv_amount));
        assertNotNull(((BitmapDrawable) ((ImageView) phone.top().findViewById(R.id.iv_qr)).getDrawable()).getBitmap());
        // The QR screen keeps its response in the static Globals.upiResponseQr, which the test
        // reads directly.
        assertTrue(Globals.upiResponseQr.getData().getQrString().startsWith("upi://pay?pa=examplekirana@upi&"));
        phone.click(R.id.btn_home);
        assertTrue(hostResult(), hostResult().contains("Result: OK\nTRANS_TYPE: 9\nTRANS_AMOUNT: 500.0\nMESSAGE: QR generated\nTRANS_STATUS: true"));
    }

    @Test
    public void banksAreFetchedOnceADayAndReadFromTheCacheOtherwise() {
        // Opening the first payment screen fetches the bank list, and its 5 entries are cached.
        paymentScreen(R.id.tv_cash_withdrawal, "State");
        DataSource ds = new DataSource(host);
        assertEquals(5, ds.banks.getAllBankss().size());
        BankDetailsMasterDataModel cached = new BankDetailsMasterDataModel();
        cached.setBankName("Cached Bank");
        // Replacing the cache with one entry shows whether the next opening reads the cache or
        // fetches again.
        ds.banks.cacheBanks(new ArrayList<>(Collections.singletonList(cached)));
        // The payment screen is closed so the host is on top before Start is pressed again.
        phone.top().finish();
        phone.pump();
        phone.click(R.id.btn_host_start).click(R.id.tv_cash_withdrawal);
        // The fetch date is still today, so the bank field shows the cached entry.
        assertEquals("Cached Bank", text(R.id.tv_bank));
        // Setting the fetch date to 86400000 ms (24 hours) earlier, in dd-MM-yyyy form, makes the
        // next opening fetch the list again.
        ds.shardPreferences.set("BANKS_CALLED_ON", Utils.getDate(new Date(System.currentTimeMillis() - 86400000L), "dd-MM-yyyy"));
        phone.top().finish();
        phone.pump();
        phone.click(R.id.btn_host_start).click(R.id.tv_cash_withdrawal);
        assertEquals("State Bank of India", text(R.id.tv_bank));
    }

    @Test
    public void anEndedSessionGetsTheLogoutAnswerAndTheStoredSessionIsDropped() {
        paymentScreen(R.id.tv_aadhaar_pay, "State");
        DataSource ds = new DataSource(host);
        // The token is changed after the payment screen is open, so only the request sent from the
        // fingerprint step carries the ended session.
        ds.shardPreferences.set("TOKEN", "ended");
        fingerprint();
        // The logout answer arrives as an AlertDialog while FingerPrintScreen is still on top.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(phone.top() instanceof FingerPrintScreen);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.pump();
        // Confirming the dialog leaves TOKEN and SESSION_ID as empty strings and the host receives
        // a cancelled result.
        assertEquals("", ds.shardPreferences.getValue("TOKEN"));
        assertEquals("", ds.shardPreferences.getValue("SESSION_ID"));
        assertEquals("Result: cancelled", hostResult());
    }

    @Test
    public void historyShowsTodaysTransactionsTheirDetailsAndTotals() {
        // Two fingerprint transactions and a UPI collect make up today's history; each RRN is cut
        // out by removing everything up to "RRN: ".
        String paid = transaction(R.id.tv_aadhaar_pay, "234567890124", "150", "State");
        String rrn = paid.replaceAll("(?s).*RRN: ", "");
        String withdrawn = transaction(R.id.tv_cash_withdrawal, "234567890124", "120", "State").replaceAll("(?s).*RRN: ", "");
        phone.click(R.id.btn_host_start).click(R.id.tv_upi).type(R.id.et_vpa, "customer@okbank").type(R.id.et_bill_num, "B-19").click(R.id.btn_collect);

        phone.click(R.id.btn_host_history);
        assertTrue(phone.top() instanceof HistoryScreen);
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.layout_main).getVisibility());
        // The expected total adds the amounts of the successful entries in Globals.aadhaarHistory
        // only.
        double total = 0;
        TransactionInfoHistory ours = null;
        for (TransactionInfoHistory t : Globals.aadhaarHistory) {
            if (t.isSuccess()) total += t.getAmount();
            if (rrn.equals(t.getBankRrn())) ours = t;
        }
        assertNotNull(ours);
        assertEquals("Total: " + Utils.getFormattedPrice(total), text(R.id.tv_total));
        ListView list = (ListView) phone.top().findViewById(R.id.lv_history);
        // Rows are matched by object identity with the entry found above, which must be non-null.
        int row = 0;
        while (list.getAdapter().getItem(row) != ours) row++;
        list.performItemClick(null, row, 0);
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.layout_history_popup).getVisibility());
        assertEquals(rrn, text(R.id.tv_bank_rrn));
        phone.click(R.id.btn_ok_details);

        // With the rb_aeps filter the rows are matched by RRN instead, and the withdrawal must
        // show the cash_withdrawal label.
        phone.click(R.id.rb_aeps);
        row = 0;
        while (!withdrawn.equals(((TransactionInfoHistory) list.getAdapter().getItem(row)).getBankRrn())) row++;
        list.performItemClick(null, row, 0);
        assertEquals(host.getString(R.string.cash_withdrawal), text(R.id.tv_trans_type));
        phone.click(R.id.btn_ok_details);
        phone.click(R.id.rb_upi);
        assertFalse(Globals.upiHistory.isEmpty());
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.layout_history_popup_upi).getVisibility());
        // The UPI detail shows the merchant's VPA, not the customer VPA that was typed for the
        // collect.
        assertEquals("examplekirana@upi", text(R.id.tv_vpa));
        phone.click(R.id.btn_ok_upi_details);

        // No transactions were made yesterday, so the history is empty and a dialog carrying the
        // no_history text is expected.
        phone.click(R.id.rb_aadhaar).click(R.id.rb_yesterday);
        assertTrue(Globals.aadhaarHistory.isEmpty());
        assertEquals(host.getString(R.string.no_history), ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? shadowMessage((AlertDialog) ShadowDialog.getLatestDialog()) : "");

        phone.click(R.id.rb_select_date);
        // The range is set with "to" as today and "from" as yesterday, so it covers today's
        // entries and the list must not be empty.
        Calendar day = Calendar.getInstance();
        pickDate(R.id.tv_to, day);
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(R.id.tv_from, day);
        phone.click(R.id.iv_go);
        assertTrue(Globals.aadhaarHistory.size() > 0);
    }

    /**
     * The message of an AlertDialog is read through its Robolectric shadow.
     */
    private static String shadowMessage(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }

    /**
     * Clicking the field opens a DatePickerDialog; Calendar months are zero-based, as updateDate
     * expects, so the month is passed unchanged before confirming.
     */
    private void pickDate(int field, Calendar day) {
        phone.click(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        phone.pump();
    }
}
