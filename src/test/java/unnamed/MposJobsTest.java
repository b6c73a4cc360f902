/*
 * Runs CardPaymentProcessor jobs against an mPOS host and an RKI host that setUp starts on free
 * ports, with the simulated reader's card chosen by the newland.card system property. The handler
 * never dispatches: every message it gets goes onto queue, and await takes them off on the test
 * thread, records each what in codes, and returns the object of the first message whose code is in
 * LAST. Each test starts a job, waits for its end, then checks the code sequence, the end code and
 * the returned TransactionVO or message text.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.TransactionVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.mpos.MposHost;
import standin.mpos.RkiHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job of CardPaymentProcessor, against the mPOS host stand-in (started here on a free port) and the simulated
 * reader: the Handler messages the app gets, and the TransactionVO at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class MposJobsTest {

    /**
     * Reader addresses the simulation tells apart: the tests show a ready reader, one that still
     * needs its AIDs, CA keys and key, and one that reports a low battery.
     */
    static final String READY = "00:0A:00:00:00:01", NEW_READER = "00:0A:00:00:00:02", LOW_BATTERY = "00:0A:00:00:00:03";
    /**
     * A job ends with one of these codes; any other code is an intermediate step that await only
     * records.
     */
    private static final List<Integer> LAST = Arrays.asList(-1, 1001, 1003, 1032, 1034, 1008);

    private final BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
    /**
     * sendMessage, sendEmptyMessage and their delayed forms all end in sendMessageAtTime, so
     * overriding it catches each message before it reaches the main looper, and the test thread
     * need not run the looper to see it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return queue.add(msg);
        }
    };
    private Context context;
    /**
     * codes keeps growing across the jobs of one test until cleared, so checks on it cover every
     * job run so far.
     */
    private final List<Integer> codes = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets each host take a free port; the returned URLs are set as properties before
        // any processor is built.
        System.setProperty("mpos.host.url", MposHost.start(0));
        System.setProperty("mpos.rki.url", RkiHost.start(0));
        context = RuntimeEnvironment.getApplication();
        // Every test starts signed in as mpos-demo; errorsTheEngineReports switches user to
        // provoke a session rejection.
        signIn("mpos-demo");
    }

    @After
    public void tearDown() {
        // System properties outlive a test in the JVM, so the card and PIN choices are cleared to
        // keep one test's setting from reaching the next.
        System.clearProperty("newland.card");
        System.clearProperty("newland.pin");
    }

    private void signIn(String user) {
        SessionPrefs session = new SessionPrefs(context);
        // The user id is stored through the session's own encrypt, the merchant id as plain text;
        // commit writes both.
        session.putValue(SessionPrefs.USER_ID, session.encrypt(user));
        session.putValue(SessionPrefs.MERCHANT_ID, "M0001");
        session.commit();
    }

    /** The messages until the last one, whose object it returns. */
    private Object await() throws InterruptedException {
        while (true) {
            // The 30-second limit applies to each message, not the whole job; on a timeout the
            // assertion reports the codes seen so far.
            Message msg = queue.poll(30, TimeUnit.SECONDS);
            assertNotNull("no answer; got " + codes, msg);
            codes.add(msg.what);
            if (LAST.contains(msg.what)) {
                return msg.obj;
            }
        }
    }

    private Object pay(String reader, String card, String amount, String type, String cashBack) throws Exception {
        System.setProperty("newland.card", card);
        // Building the processor starts the job; its results come only through handler, and EMI
        // details are passed only for the EMI type.
        new CardPaymentProcessor(context, 1, reader, handler, amount, type, "CARD", null, "INV-1", cashBack,
                "EMI".equals(type) ? new AcquirerEmiDetailsVO() : null);
        return await();
    }

    private TransactionVO approved(Object result, int code) {
        // The expected end code is compared with the last entry of codes, with the whole list in
        // the failure message.
        assertEquals(codes.toString(), code, (int) codes.get(codes.size() - 1));
        TransactionVO vo = (TransactionVO) result;
        assertTrue(vo.isApproved());
        assertEquals("00", vo.getHostResponse().getResponseCode());
        assertTrue(vo.getPaymentId() > 0);
        return vo;
    }

    @Test
    public void chipSaleGoesOnlineWithPinAndSecondIssuance() throws Exception {
        TransactionVO vo = approved(pay(READY, "chip", "150.50", "Sale", null), 1001);
        // A chip sale with a PIN goes through exactly these codes, in this order, and no others.
        assertEquals(Arrays.asList(1009, 1012, 1021, 1023, 1001), codes);
        assertEquals("A0000000031010", vo.getHostResponse().getAID());
        // The returned request carries no ICC data, even for an approved chip sale.
        assertNull(vo.getHostRequest().getIccData());
        assertEquals("INV-1", vo.getMerchantRefInvoiceNo());
    }

    /** A whole-number amount is charged as that many rupees, and paid out as that much cash at POS. */
    @Test
    public void swipeSaleWithoutPin() throws Exception {
        TransactionVO vo = approved(pay(READY, "swipe", "250", "Sale", null), 1003);
        // Amounts go to the host as twelve digits in hundredths: 250 becomes 25000, padded to
        // 000000025000.
        assertEquals("000000025000", vo.getHostRequest().getAmount());
        // A plain swiped card never reaches 1021, which swipe-pin and chip cards pass through.
        assertFalse(codes.contains(1021));
        assertFalse(vo.getHostRequest().isPinVerifiedFlag());
        // codes now also holds the first sale's codes; approved looks only at the last one.
        vo = approved(pay(READY, "swipe", "1200", "Cash @ POS", null), 1003);
        assertEquals("000000120000", vo.getHostRequest().getCashbackAmount());
    }

    @Test
    public void swipeSaleWithPin() throws Exception {
        TransactionVO vo = approved(pay(READY, "swipe-pin", "99.00", "Sale", null), 1003);
        assertTrue(codes.contains(1021));
        assertTrue(vo.getHostRequest().isPinVerifiedFlag());
    }

    /** A wrong PIN typed at the example: the host declines it and the engine says why, for a swiped and a chip card. */
    @Test
    public void wrongPinIsDeclined() throws Exception {
        for (String card : new String[]{"swipe-pin", "chip"}) {
            // A new activity for each card gives a log free of the previous round's text.
            Activity example = Robolectric.buildActivity(MposExampleActivity.class).setup().get();
            ((EditText) view(example, "mpos_card")).setText(card);
            ((EditText) view(example, "mpos_pin")).setText("9999");
            view(example, "mpos_pay").performClick();
            TextView log = (TextView) view(example, "mpos_log");
            // The main looper is idled every 50 ms, for at most 30 seconds, until the log shows a
            // 1032 line.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                    && !log.getText().toString().contains("1032: "); Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // (?s) lets .* run across the log's lines.
            assertTrue(log.getText().toString(), log.getText().toString().matches("(?s).*1032: .*Incorrect PIN.*"));
        }
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    @Test
    public void saleWithCashBack() throws Exception {
        TransactionVO vo = approved(pay(READY, "swipe", "100.00", "Sale with cash back", "50"), 1003);
        // A cash-back of 50 is sent as 000000005000, in the same form as the amount.
        assertEquals("000000005000", vo.getHostRequest().getCashbackAmount());
        approved(pay(READY, "chip", "100.00", "Sale with cash back", "50.00"), 1001);
        // The shorter constructor, without the int and the EMI details, runs the same job and
        // reports to the same handler.
        new CardPaymentProcessor(context, READY, handler, "100.00", "Sale with cash back", "CARD", null, "INV-1", "50.00");
        approved(await(), 1001);
    }

    @Test
    public void cashAtPosSendsTheAmountAsCash() throws Exception {
        TransactionVO vo = approved(pay(READY, "chip", "500.00", "Cash @ POS", null), 1001);
        assertEquals("000000050000", vo.getHostRequest().getCashbackAmount());
    }

    @Test
    public void emiSaleWithAndWithoutPaymentOption() throws Exception {
        approved(pay(READY, "chip", "5000.00", "EMI", null), 1001);
        // The processor is built directly here, so the card property is set without pay.
        System.setProperty("newland.card", "swipe");
        new CardPaymentProcessor(context, 1, READY, handler, "6000.00", "EMI", "CARD", null, "INV-2", null, "102", true);
        TransactionVO vo = approved(await(), 1003);
        // The payment option passed as the text 102 comes back as the number 102.
        assertEquals(102L, vo.getEmiDetailsVO().getPaymentOptionCode());
    }

    @Test
    public void fallbackFromChipToSwipe() throws Exception {
        // A fallback card ends with 1003, as a swiped card does.
        approved(pay(READY, "fallback", "75.00", "Sale", null), 1003);
    }

    /** The card's limit is 50000.00: the host declines, the card declines at the second GENERATE AC. */
    @Test
    public void chipDeclineCarriesTheHostsCodeWithoutTheCardData() throws Exception {
        // The result is cast without approved, since the job ends with 1032 and a declined VO.
        TransactionVO vo = (TransactionVO) pay(READY, "chip", "60000.00", "Sale", null);
        assertEquals(1032, (int) codes.get(codes.size() - 1));
        assertFalse(vo.isApproved());
        assertEquals("51", vo.getHostResponse().getResponseCode());
        assertEquals("Insufficient funds", vo.getStatus());
        assertNull(vo.getHostRequest().getIccData());
    }

    @Test
    public void swipeDeclineAfterTheLimitIsSpent() throws Exception {
        // 45000.00 is approved; the next 6000.00 brings the total to 51000.00, past the 50000.00
        // limit, and is declined.
        approved(pay(READY, "swipe", "45000.00", "Sale", null), 1003);
        TransactionVO vo = (TransactionVO) pay(READY, "swipe", "6000.00", "Sale", null);
        assertEquals("51", vo.getHostResponse().getResponseCode());
        assertEquals("Insufficient funds", vo.getStatus());
        assertNull(vo.getHostRequest().getTrack2());
    }

    @Test
    public void newReaderGetsAidsCaKeysAndItsKeyThenSells() throws Exception {
        approved(pay(NEW_READER, "chip", "10.00", "Sale", null), 1001);
        // On a new reader -2 comes before 1012; the second sale on the same reader gets no -2, so
        // that step runs only once.
        assertTrue(codes.toString(), codes.indexOf(-2) < codes.indexOf(1012));
        codes.clear();
        approved(pay(NEW_READER, "swipe", "10.00", "Sale", null), 1003);
        assertFalse(codes.contains(-2));
    }

    /** The app disconnects the reader while it waits for a card: the sale ends as cancelled. */
    @Test
    public void disconnectAtTheCardPromptCancelsTheSale() throws Exception {
        System.setProperty("newland.card", "wait");
        new CardPaymentProcessor(context, 1, READY, handler, "10.00", "Sale", "CARD", null, "INV-1", null, null);
        Message msg;
        // Messages up to 1012 are taken off the queue without being recorded in codes.
        do {
            msg = queue.poll(30, TimeUnit.SECONDS);
            assertNotNull(msg);
        } while (msg.what != 1012);
        // The short pause lets the job settle at the card prompt before the reader is
        // disconnected.
        Thread.sleep(500);
        // disconnectDevice is static and stops the running job without a reference to it.
        CardPaymentProcessor.disconnectDevice();
        assertEquals("Transaction cancelled by Merchant/Customer.", await());
    }

    @Test
    public void errorsTheEngineReports() throws Exception {
        assertEquals("Warning! Card reader battery is low.", pay(LOW_BATTERY, "chip", "10.00", "Sale", null));
        // An address that is none of the three known readers ends the job with 1008.
        pay("00:0A:00:00:00:09", "chip", "10.00", "Sale", null);
        assertEquals(1008, (int) codes.get(codes.size() - 1));
        assertEquals("No Card is Swiped / Inserted. Please try again.", pay(READY, "none", "10.00", "Sale", null));
        assertEquals("Transaction cancelled by Merchant/Customer.", pay(READY, "cancel", "10.00", "Sale", null));
        // The user is switched last, since the changed session would affect every job after it.
        signIn("someone-else");
        assertEquals("Session expired. Please login again.\nMPAY-10401", pay(READY, "chip", "10.00", "Sale", null));
    }
}
