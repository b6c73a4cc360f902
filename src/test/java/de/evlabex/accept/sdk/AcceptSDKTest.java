/*
 * Exercises AcceptSDK's jobs that need no terminal against the local backend that
 * AcceptBackend.start launches: login, session expiry and refresh, passwords, cash and Alipay
 * payments with tax, gratuity and discount, reversals and refunds, lists and statistics, receipts,
 * firmware, configuration, card issuers and request collision policies. The backend is started
 * once and its address is kept in a static field, so payments and password changes made by one
 * test are seen by the others. Before every test logIn initialises the SDK and logs in, and tests
 * that end or spoil the session call it again. Asynchronous results come through Wait, which runs
 * the main looper until the SDK's listener fires.
 */
package de.evlabex.accept.sdk;

import android.os.Looper;

import de.evlabex.accept.sdk.backend.AcceptBackendService;
import de.evlabex.accept.sdk.backend.AcceptFirmwareVersion;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;
import de.evlabex.accept.sdk.backend.AcceptTransaction;
import de.evlabex.accept.sdk.backend.AcceptTransactionReverter;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.PaymentItem;
import de.evlabex.accept.sdk.model.PaymentStatistics;
import de.evlabex.accept.sdk.model.ProductItems;
import de.evlabex.accept.sdk.model.TerminalInfo;
import de.evlabex.accept.sdk.model.WCDCode;
import de.evlabex.accept.sdk.util.CardsUtils;
import de.evlabex.accept.sdk.util.TaxUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import standin.accept.AcceptBackend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's jobs that need no terminal, each through AcceptSDK against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptSDKTest {

    static final String USER = "merchant@example.com", PASSWORD = "merchant-pass-1";
    /**
     * Null until the first logIn; after that every test in the class reuses the same running
     * backend and the data it holds.
     */
    static String url;

    /** A listener that the test waits on while the main looper runs. */
    static class Wait<T> implements OnRequestFinishedListener<T> {
        /**
         * Filled only by onRequestFinished; stays null while done is false, so read it only after
         * await has returned.
         */
        ApiResult result;
        T value;
        boolean done;

        @Override
        public void onRequestFinished(ApiResult apiResult, T value) {
            // The result and value are stored before done is set, so once await sees done it also
            // sees the values that came with it.
            this.result = apiResult;
            this.value = value;
            done = true;
        }

        /**
         * The SDK posts its listener calls to the main looper, which does not run by itself under
         * Robolectric, so each turn drains it with idle and then sleeps 10 ms. After 20 s without
         * an answer the assertion fails with "no answer" instead of returning an empty result.
         */
        Wait<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }

        /**
         * For requests that must succeed; the ApiResult's text becomes the failure message. Use
         * await alone when a failure is expected.
         */
        T ok() throws InterruptedException {
            await();
            assertTrue(String.valueOf(result), result.isSuccess());
            return value;
        }
    }

    @Before
    public void logIn() throws Exception {
        // Starts the backend only on the first call; later calls, including direct calls from
        // tests after a logout or a bad token, only init and log in again.
        if (url == null) url = AcceptBackend.start(0);
        AcceptSDK.init(RuntimeEnvironment.getApplication(), "accept-example", "accept-example-secret", url);
        Wait<Object> login = new Wait<>();
        // login returns whether the request was started; the ok call then waits for the backend's
        // answer and requires success.
        assertTrue(AcceptSDK.login(USER, PASSWORD, login));
        login.ok();
    }

    /**
     * Posts one cash payment with quantity 2 of each note at the given gross price and 19 % tax.
     * For example, cashPayment("3.65", "Pizza Margherita") returns an approved payment totalling
     * 7.30, which listSearchAndStatistics searches for.
     */
    static Payment cashPayment(String price, String... notes) throws Exception {
        AcceptSDK.startPayment();
        AcceptSDK.setPaymentTransactionType(AcceptSDK.TransactionType.CASH_PAYMENT);
        for (String note : notes) AcceptSDK.addPaymentItem(new PaymentItem(2, note, new BigDecimal(price), 0.19f));
        Wait<Payment> paid = new Wait<>();
        assertTrue(AcceptSDK.postCashPayment(paid));
        return paid.ok();
    }

    @Test
    public void loginStoresUserMerchantAndEmvConfig() throws Exception {
        assertTrue(AcceptSDK.isLoggedIn());
        assertEquals("Example Bistro", AcceptSDK.getMerchantName());
        assertEquals("Erika", AcceptSDK.getUserFirstName());
        assertEquals("EUR", AcceptSDK.getCurrency());
        assertEquals(5812, AcceptSDK.getMerchantCategoryCode());
        assertEquals(276, AcceptSDK.getEMVConfig().getTerminalCountryCode());
        // The card number regex is filled some time after login, so the loop polls for up to 10 s
        // and runs the main looper on each turn.
        long end = System.currentTimeMillis() + 10000;
        while (AcceptSDK.getCcNumbeRegex() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("^[0-9]{13,19}$", AcceptSDK.getCcNumbeRegex());

        // a restart reads the stored user and merchant back
        AcceptSDK.init(RuntimeEnvironment.getApplication(), "accept-example", "accept-example-secret", url);
        assertEquals("Erika", AcceptSDK.getUserFirstName());
        assertEquals("Muster", AcceptSDK.getUserLastName());
        assertEquals("+4930555000", AcceptSDK.getCustomerSupportNumber());
        assertEquals(5000, AcceptSDK.getMerchantWaitForReceiptMs());
        assertEquals(1000, AcceptSDK.getMerchantRefreshReceiptFreqMs());

        // A refused login is read with await rather than ok, because the Unauthorized code is the
        // expected outcome.
        Wait<Object> wrong = new Wait<>();
        AcceptSDK.login(USER, "not-the-password", wrong);
        assertEquals(ApiResult.Code.Unauthorized, wrong.await().result.getCode());

        // with the extensions loaded, login also runs the terminal extension's step: it stores the terminal's files
        AcceptSDK.loadExtensions(RuntimeEnvironment.getApplication(), null, false);
        Wait<Object> withExtension = new Wait<>();
        AcceptSDK.login(USER, PASSWORD, withExtension);
        withExtension.ok();
        // The file is checked in the app's files directory, where this login with extensions is
        // expected to write it.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "thyron_iccapp.cfg").exists());
    }

    @Test
    public void sessionRefreshAndLogout() throws Exception {
        // The expiry is held as a string, and the check at the end compares strings, so this
        // relies on the stored format sorting in time order.
        String expiry = new Preferences(RuntimeEnvironment.getApplication()).getExpirationDate();
        Thread.sleep(1000); // the expiry is kept to the second
        Wait<HashMap<String, String>> refresh = new Wait<>();
        assertTrue(AcceptSDK.sessionRefresh(refresh));
        // A successful refresh answers with an empty map.
        assertTrue(refresh.ok().isEmpty());
        assertTrue(new Preferences(RuntimeEnvironment.getApplication()).getExpirationDate().compareTo(expiry) > 0);
        AcceptSDK.logout();
        assertFalse(AcceptSDK.isLoggedIn());
        Wait<List<Payment>> list = new Wait<>();
        // After logout the SDK still sends the request, and the answer is Unauthorized rather than
        // an exception.
        AcceptSDK.getPaymentsList(1, 10, null, null, list);
        assertEquals(ApiResult.Code.Unauthorized, list.await().result.getCode());
    }

    @Test
    public void sessionEndsWhenTheTokenExpiresOrIsRefused() throws Exception {
        // With an argument of 1 the session is expected to end by itself; awaitLoggedOut only
        // sleeps and never runs the main looper.
        AcceptSDK.refreshSession(1);
        awaitLoggedOut();

        // keep-alive: a session that ends within 10 minutes asks the backend, which refuses this token
        logIn();
        AcceptSDK.setAccessToken("no-such-token", 300);
        AcceptSDK.getAliveRequest();
        awaitLoggedOut();

        // after finish() the session's timer no longer fires
        logIn();
        // A one-element array lets the lambda record a throwable from any thread; the previous
        // handler is restored in finally, so a crash here cannot change how later tests handle
        // exceptions.
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            AcceptSDK.refreshSession(1);
            // finish is called right after the one-unit refresh, and the two-second sleep gives a
            // timer time to fire if finish did not stop it.
            AcceptSDK.finish();
            Thread.sleep(2000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
    }

    /**
     * Polls isLoggedIn every 20 ms for up to 20 s and then asserts the SDK is logged out.
     */
    static void awaitLoggedOut() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (AcceptSDK.isLoggedIn() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertFalse(AcceptSDK.isLoggedIn());
    }

    @Test
    public void passwordResetForgottenIdAndChange() throws Exception {
        // These password calls are synchronous and hand back their result directly; an unknown
        // user id gives HTTP 404.
        assertFalse(AcceptSDK.resetPasswordWithPhoneNumber("+4930123456").hasError());
        assertFalse(AcceptSDK.resetPasswordWithUserID("M-1001").hasError());
        assertEquals(404, AcceptSDK.resetPasswordWithUserID("M-9999").getError().httpErrorCode);
        assertFalse(AcceptSDK.forgotExternalId(USER).hasError());

        // The backend refuses a password that is too short with HTTP 422, and the password stays
        // unchanged.
        AcceptBackendService.Error<?> tooShort = AcceptSDK.changePassword("short").getError();
        assertEquals(422, tooShort.httpErrorCode);
        assertFalse(AcceptSDK.changePassword("a-new-password").hasError());
        Wait<Object> login = new Wait<>();
        AcceptSDK.login(USER, "a-new-password", login);
        login.ok();
        // Restores PASSWORD, because the backend keeps the change and the next test's logIn
        // depends on it.
        assertFalse(AcceptSDK.changePassword(PASSWORD).hasError());
    }

    @Test
    public void cashPaymentIsStoredWithItemsAndTax() throws Exception {
        AcceptSDK.startPayment();
        AcceptSDK.setPaymentTransactionType(AcceptSDK.TransactionType.CASH_PAYMENT);
        AcceptSDK.addPaymentItem(new PaymentItem(3, "Espresso", new BigDecimal("3.40"), 0.07f));
        AcceptSDK.addPaymentItem(new PaymentItem(1, "Croissant", new BigDecimal("4.10"), 0.19f));
        // Ten percent off the items: the espressos go from 10.20 to 9.18 and the croissant from
        // 4.10 to 3.69.
        AcceptSDK.setDiscount(10f);
        Wait<Payment> paid = new Wait<>();
        assertTrue(AcceptSDK.postCashPayment(paid));
        Payment payment = paid.ok();
        assertEquals(AcceptSDK.Status.APPROVED, payment.getStatus());
        Wait<Payment> fetched = new Wait<>();
        AcceptSDK.getPayment(payment.getUniqueId(), fetched);
        // The payment is read back from the backend. The tax is taken out of the gross prices:
        // 9.18 × 7/107 ≈ 0.60 and 3.69 × 19/119 ≈ 0.59, which makes 1.19.
        Payment stored = fetched.ok();
        assertEquals(payment.getTotalAmount(), stored.getTotalAmount());
        assertEquals(2, stored.getPaymentItems().size());
        // Items come back in the order they were added.
        assertEquals("Croissant", stored.getPaymentItems().get(1).getNote());
        // the tax of what is paid: 9.18 at 7 % and 3.69 at 19 %, after 10 % off
        assertEquals(new BigDecimal("1.19"), stored.getTotalTax());
    }

    @Test
    public void paymentValidationAndApiErrors() throws Exception {
        AcceptSDK.startPayment();
        AcceptSDK.setPaymentTransactionType(AcceptSDK.TransactionType.CASH_PAYMENT);
        Wait<Payment> noItems = new Wait<>();
        // postCashPayment returns false for an empty basket and still reports ItemsNotSet through
        // the listener, so await returns.
        assertFalse(AcceptSDK.postCashPayment(noItems));
        assertEquals(ApiResult.Code.ItemsNotSet, noItems.await().result.getCode());

        // No transaction type is set after this startPayment, and postCashPayment then asks for a
        // signature, so startPayment does not keep the earlier CASH_PAYMENT type.
        AcceptSDK.startPayment();
        AcceptSDK.addPaymentItem(new PaymentItem(1, "Tea", new BigDecimal("1.00"), 0.19f));
        Wait<Payment> card = new Wait<>();
        assertFalse(AcceptSDK.postCashPayment(card));
        assertEquals(ApiResult.Code.SignatureNotSet, card.await().result.getCode());

        // above the merchant's limit: the backend's -202
        AcceptSDK.startPayment();
        AcceptSDK.setPaymentTransactionType(AcceptSDK.TransactionType.CASH_PAYMENT);
        AcceptSDK.addPaymentItem(new PaymentItem(1, "Car", new BigDecimal("9000.00"), 0.19f));
        Wait<Payment> tooMuch = new Wait<>();
        // Only the result code matters here, so the return value is not checked.
        AcceptSDK.postCashPayment(tooMuch);
        assertEquals(ApiResult.Code.MerchantLimitExceeded, tooMuch.await().result.getCode());

        // a payment declined by the processor: its code read as a WCDCode
        AcceptSDK.startPayment();
        AcceptSDK.setPaymentTransactionType(AcceptSDK.TransactionType.ALIPAY_PAYMENT);
        // An empty customer code makes the processor decline the payment.
        AcceptSDK.setAlipayCustomerCode("");
        AcceptSDK.addPaymentItem(new PaymentItem(1, "Tea", new BigDecimal("1.00"), 0.19f));
        Wait<Payment> declined = new Wait<>();
        AcceptSDK.postAliPayPayment(declined);
        // A declined payment still arrives with its Payment value, in REJECTED status, so await is
        // used instead of ok.
        declined.await();
        assertEquals(AcceptSDK.Status.REJECTED, declined.value.getStatus());
        assertEquals(ApiResult.Code.EvlabexError, declined.result.getCode());
        assertEquals(WCDCode.FORMAT_ERROR_30, declined.result.getEvlabexError());

        // error replies without a readable code stay validation errors
        for (String reply : new String[]{"{\"errors\":{\"amount\":[{\"body\":\"too low\"}]}}",
                "{\"errors\":{\"cashback_amount\":[\"too low\"]}}"}) {
            // Both reply shapes, an error object with a body and a plain string list, are parsed
            // into the same VALIDATION_ERROR code.
            ApiErrorResponse errors = new ApiErrorResponse();
            errors.parseErrors(reply);
            assertEquals(reply, ApiErrorResponse.VALIDATION_ERROR, errors.getCode());
        }
    }

    @Test
    public void alipayPayment() throws Exception {
        AcceptSDK.startPayment();
        AcceptSDK.setPaymentTransactionType(AcceptSDK.TransactionType.ALIPAY_PAYMENT);
        AcceptSDK.setAlipayCustomerCode("281234567890123456");
        AcceptSDK.addPaymentItem(new PaymentItem(1, "Tea", new BigDecimal("3.00"), 0.07f));
        Wait<Payment> paid = new Wait<>();
        assertTrue(AcceptSDK.postAliPayPayment(paid));
        assertEquals(AcceptSDK.Status.APPROVED, paid.ok().getStatus());
        // The total equals the item price although the item carries 7 % tax, so prices are gross
        // and tax is not added on top.
        assertEquals(new BigDecimal("3.00"), paid.value.getTotalAmount());
    }

    @Test
    public void serviceChargeTipAndDiscount() throws Exception {
        // With this gratuity type the payment gets the merchant's service charge and accepts a
        // tip.
        AcceptSDK.setGratuityType(AcceptSDK.GratuityType.TIP_AND_SERVICE_CHARGE);
        AcceptSDK.startPayment();
        AcceptSDK.addPaymentItem(new PaymentItem(2, "Menu", new BigDecimal("10.00"), 0.19f));
        // the merchant's service charge: 5 % of the net amount (16.81), plus 19 % tax on it
        assertEquals(new BigDecimal("1.00"), AcceptSDK.getPaymentServiceChargeAmount());
        // Two menus at 10.00 make 20.00 gross; adding the 1.00 service charge gives 21.00.
        assertEquals(new BigDecimal("21.00"), AcceptSDK.getPaymentTotalAmount());
        AcceptSDK.setPaymentTip(new BigDecimal("1.50"));
        // The tip is added in full, without tax or service charge: 21.00 + 1.50.
        assertEquals(new BigDecimal("22.50"), AcceptSDK.getPaymentTotalAmount());
        // After 10 % off, the items are 18.00 gross and 15.13 net; 5 % of that plus 19 % tax is
        // 0.90, and 18.00 + 0.90 + the undiscounted 1.50 tip make 20.40.
        AcceptSDK.setDiscount(10f);
        assertEquals(new BigDecimal("0.90"), AcceptSDK.getPaymentServiceChargeAmount());
        assertEquals(new BigDecimal("20.40"), AcceptSDK.getPaymentTotalAmount());
        // the tax in a gross price of 11.90 at 19 % is 1.90
        assertEquals(new BigDecimal("1.90"), TaxUtils.getPaymentItemTax(new BigDecimal("11.90"), 0.19f, true));
    }

    @Test
    public void reverseAndRefundAsynchronously() throws Exception {
        Payment first = cashPayment("2.50", "Soup");
        Wait<Object> reversed = new Wait<>();
        AcceptSDK.reversePayment(first.getUniqueId(), "wrong order", reversed);
        // The listener is typed Object, so the result is cast to Payment to read its status.
        assertEquals(AcceptSDK.Status.REVERSED, ((Payment) reversed.ok()).getStatus());
        Wait<Object> again = new Wait<>();
        AcceptSDK.reversePayment(first.getUniqueId(), "again", again);
        // Reversing a payment a second time fails.
        assertFalse(again.await().result.isSuccess());

        Payment second = cashPayment("2.50", "Salad");
        Wait<Object> refunded = new Wait<>();
        AcceptSDK.refundPayment(second.getUniqueId(), refunded);
        assertEquals(AcceptSDK.Status.REFUNDED, ((Payment) refunded.ok()).getStatus());
    }

    @Test
    public void reverseAndRefundSynchronouslyAndThroughTheReverter() throws Exception {
        Payment first = cashPayment("2.50", "Bread");
        // The synchronous calls return the backend's body or error directly; once a payment is
        // reversed, a refund is refused with HTTP 422.
        assertEquals(AcceptTransaction.Status.reversed, AcceptSDK.reverseTransaction(first.getUniqueId()).getBody().status);
        assertEquals(422, AcceptSDK.refundTransaction(first.getUniqueId()).getError().httpErrorCode);

        final String[] outcome = new String[1];
        AcceptTransactionReverter.Listener listener = new AcceptTransactionReverter.Listener() {
            public void onReversed() { outcome[0] = "reversed"; }
            public void onReverseUnknownError(String message) { outcome[0] = "reverse error"; }
            public void onRefunded() { outcome[0] = "refunded"; }
            public void onRefundUnknownError(String message) { outcome[0] = "refund error"; }
            public void onConnectionError() { outcome[0] = "connection"; }
            public void onSessionExpired() { outcome[0] = "session"; }
            public void onTransactionNotReversibleAndNotRefundable() { outcome[0] = "neither"; }
        };
        Payment second = cashPayment("2.50", "Cake");
        // The outcome is checked as soon as revertTransaction returns, so the listener is called
        // before it returns.
        new AcceptTransactionReverter().revertTransaction(true, true, second.getUniqueId(), listener);
        assertEquals("reversed", outcome[0]);
        // a reversed payment can be neither reversed nor refunded any more
        new AcceptTransactionReverter().revertTransaction(true, true, second.getUniqueId(), listener);
        assertEquals("neither", outcome[0]);
    }

    @Test
    public void listSearchAndStatistics() throws Exception {
        Payment pizza = cashPayment("3.65", "Pizza Margherita");
        cashPayment("2.50", "Lasagne");
        Wait<List<Payment>> list = new Wait<>();
        AcceptSDK.getPaymentsList(1, 100, null, null, list);
        // At least two, because payments from other tests stay in the shared backend.
        assertTrue(list.ok().size() >= 2);
        // The lasagne payment comes first and the pizza second, so the list puts the newest
        // payment first.
        assertEquals(pizza.getUniqueId(), list.value.get(1).getUniqueId());

        Wait<List<Payment>> search = new Wait<>();
        // The search text is the pizza payment's total, 2 × 3.65 = 7.30, and exactly that payment
        // must match.
        AcceptSDK.searchPayments("7.30", 1, 10, search);
        assertEquals(1, search.ok().size());
        assertEquals(pizza.getUniqueId(), search.value.get(0).getUniqueId());

        Wait<PaymentStatistics> sums = new Wait<>();
        Date today = new Date();
        // The window runs from one day before to one day after now (86400000 ms each way), with no
        // status filter and daily points.
        AcceptSDK.getStatisticsData(new Date(today.getTime() - 86400000L), new Date(today.getTime() + 86400000L),
                new String[0], "day", false, sums);
        BigDecimal turnover = BigDecimal.ZERO;
        for (de.evlabex.accept.sdk.model.DatePoint point : sums.ok().getTurnover()) turnover = turnover.add(point.getValue());
        // At least the 7.30 and 5.00 paid in this test, 12.30; other tests' payments may add to
        // it.
        assertTrue(turnover.compareTo(new BigDecimal("12.30")) >= 0);

        Wait<PaymentStatistics> monthly = new Wait<>();
        AcceptSDK.getStatisticsData(new Date(today.getTime() - 86400000L), new Date(today.getTime() + 86400000L),
                new String[]{"approved"}, "month", true, monthly);
        // Approved payments only, grouped by month with subgroups; the first subgroup's first
        // value must again cover both payments.
        BigDecimal[] values = monthly.ok().getTurnoverSubGroup().get(0).getValues();
        assertTrue(values[0].compareTo(new BigDecimal("12.30")) >= 0);
    }

    @Test
    public void receiptsAndDepReport() throws Exception {
        Payment payment = cashPayment("2.50", "Coffee");
        Wait<Object> mail = new Wait<>();
        AcceptSDK.sendReceiptByEmail(payment.getUniqueId(), "guest@example.com", mail);
        mail.ok();
        Wait<Object> badMail = new Wait<>();
        AcceptSDK.sendReceiptByEmail(payment.getUniqueId(), "not-an-address", badMail);
        // An address that is not a valid e-mail address is reported as EmailError.
        assertEquals(ApiResult.Code.EmailError, badMail.await().result.getCode());
        Wait<Object> sms = new Wait<>();
        AcceptSDK.sendReceiptBySMS(payment.getUniqueId(), "+491701234567", sms);
        sms.ok();

        Wait<String> dep = new Wait<>();
        assertTrue(AcceptSDK.postDEPrequest(dep));
        // The DEP reply is a JSON string whose receipts array must mention the payment just made.
        assertTrue(new JSONObject(dep.ok()).getJSONArray("receipts").toString().contains(payment.getUniqueId()));
    }

    @Test
    public void firmwareTerminalConfigurationAndInventory() throws Exception {
        AcceptSDK.setTerminalInfo(new TerminalInfo("SN-0042", "1.0.0", "Spire", null));
        AcceptFirmwareVersion firmware = AcceptSDK.fetchFirmwareVersionInfo().getBody();
        assertEquals("1.9.3", firmware.version); // a terminal that is not an SPm2 gets the posmate firmware
        // The stored terminal firmware 1.0.0 is older than 1.9.3, so an update is needed.
        assertTrue(TerminalInfo.needsFirmwareUpdate(firmware.version));
        // a development terminal gets no production firmware
        AcceptSDK.setTerminalInfo(new TerminalInfo("SN-0043", "vt2.0.0", "SPm2", null));
        try {
            // For this development terminal the check throws instead of offering production
            // firmware.
            TerminalInfo.needsFirmwareUpdate("2.1.0");
            fail("production firmware for a development terminal");
        } catch (RuntimeException expected) {
        }

        // true makes the SDK fetch the configuration from the backend.
        AcceptTerminalConfiguration downloaded = AcceptSDK.getAcceptTerminalAIDConfiguration(RuntimeEnvironment.getApplication(), true);
        assertEquals("Example Bistro", downloaded.merchantName);
        // from the cache: the backend would refuse this token
        AcceptSDK.setAccessToken("no-such-token", null);
        // With false the configuration is read from the cache, so the refused token does not
        // matter.
        AcceptTerminalConfiguration cached = AcceptSDK.getAcceptTerminalAIDConfiguration(RuntimeEnvironment.getApplication(), false);
        assertEquals(downloaded.applicationTid, cached.applicationTid);
        // Brings back a valid session, because the inventory calls below go to the backend.
        logIn();

        // The inventory config arrives asynchronously; the loop polls for up to 10 s without
        // running the main looper.
        AcceptSDK.fetchInventoryConfig();
        long end = System.currentTimeMillis() + 10000;
        while (AcceptSDK.getInventoryConfig() == null && System.currentTimeMillis() < end) Thread.sleep(10);
        // The item list is fetched synchronously from the URL the config holds; the backend serves
        // three items, with Croissant second.
        ProductItems items = AcceptSDK.fetchInventaryItems(AcceptSDK.getInventoryConfig().url).getBody();
        assertEquals(3, items.getList().size());
        assertEquals("Croissant", items.getList().get(1).getItemName());
    }

    @Test
    public void cardIssuersFromTheAssetTable() {
        assertEquals("Visa", CardsUtils.getCardIssuer("4111111111111111").getIssuer());
        // An 11-digit number is not matched to any issuer.
        assertNull(CardsUtils.getCardIssuer("41111111111"));
        assertTrue(CardsUtils.isRuPayPAN("6521000000000000"));
        assertFalse(CardsUtils.isRuPayPAN("5500000000000004"));
    }

    @Test
    public void collisionPolicies() throws Exception {
        // A separate EvlabexAPI that shares the Preferences, and so the token, of the session
        // logIn opened.
        EvlabexAPI api = new EvlabexAPI(RuntimeEnvironment.getApplication(), url, new Preferences(RuntimeEnvironment.getApplication()));
        // requests stay in flight: their results are not delivered while the main looper does not run
        try {
            // The first CANCEL_NEW request stays in flight, so the second request of the same
            // class is refused with RequestNotStartedException.
            api.executeRequest(new Pending(RequestCollisionPolicy.CANCEL_NEW), RequestMode.ASYNCHRONOUS, null);
            api.executeRequest(new Pending(RequestCollisionPolicy.CANCEL_NEW), RequestMode.ASYNCHRONOUS, null);
            fail("CANCEL_NEW ran beside a running request of its class");
        } catch (RequestNotStartedException expected) {
        }
        Pending old = new Pending(RequestCollisionPolicy.CANCEL_OLD);
        api.executeRequest(old, RequestMode.ASYNCHRONOUS, null);
        // A new CANCEL_OLD request cancels the one of its class that is still running.
        api.executeRequest(new Pending(RequestCollisionPolicy.CANCEL_OLD), RequestMode.ASYNCHRONOUS, null);
        assertTrue(old.isCancelled());
        Pending parallel = new Pending(RequestCollisionPolicy.PARALLEL);
        api.executeRequest(parallel, RequestMode.ASYNCHRONOUS, null);
        api.executeRequest(new Pending(RequestCollisionPolicy.PARALLEL), RequestMode.ASYNCHRONOUS, null);
        // PARALLEL requests run side by side, and the earlier one is not cancelled.
        assertFalse(parallel.isCancelled());
        // A request of another class runs synchronously and succeeds while the Pending requests
        // are still in flight.
        assertTrue(api.executeRequest(new GetDataRequest(new String[0]), RequestMode.SYNCHRONOUS, null).isSuccess());
    }

    /** A request whose result never comes back while the test runs (its main looper is not run). */
    static class Pending extends CustomRequest<Object> {
        Pending(RequestCollisionPolicy policy) {
            // A GET carrying the auth token, so the backend accepts it; all instances share one
            // class, which is what the collision policies compare.
            super(RequestType.GET, policy);
            addGETParam(RequestParam.AUTH_TOKEN);
        }

        @Override
        protected String getURI() {
            return "app_custom_datas.json";
        }

        @Override
        protected Object parseResponse(String response) {
            // The response is never read, because the result is never delivered while the main
            // looper stays idle.
            return null;
        }

        @Override
        protected void preExecuteRequest() {
        }
    }
}
