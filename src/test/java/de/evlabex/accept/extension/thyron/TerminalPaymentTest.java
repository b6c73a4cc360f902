package de.evlabex.accept.extension.thyron;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import de.evlabex.accept.extension.refactor.AcceptThyronPaymentFlowController;
import de.evlabex.accept.extension.refactor.FirmwareVersionCheckAsyncTask;
import de.evlabex.accept.extension.thyron.hardware.usb.UsbServiced;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.ApiResult;
import de.evlabex.accept.sdk.extensions.Device;
import de.evlabex.accept.sdk.extensions.PaymentFlowController;
import de.evlabex.accept.sdk.model.CashBackItem;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.TerminalInfo;
import de.evlabex.accept.sdk.model.PaymentItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.accept.AcceptBackend;
import standin.thyron.TerminalStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The terminal extension's jobs through AcceptThyronPaymentFlowController, the SDK and both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TerminalPaymentTest {

    TerminalStandIn terminal;
    Application app;
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    Payment paid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String url = AcceptBackend.start(0);
        terminal = TerminalLink.pair(new TerminalStandIn(12345678L, "2.4.1"));
        AcceptSDK.init(app, "accept-example", "accept-example-secret", url);
        AcceptSDK.loadExtensions(app, null, false);
        final boolean[] loggedIn = new boolean[2];
        AcceptSDK.login("merchant@example.com", "merchant-pass-1", (ApiResult result, Object o) -> {
            loggedIn[0] = true;
            loggedIn[1] = result.isSuccess();
        });
        await(() -> loggedIn[0]);
        assertTrue("login", loggedIn[1]);
    }

    @After
    public void tearDown() throws Exception {
        // the extension keeps its transport and preferences in statics, which outlive a test's application
        terminal.stop();
        System.clearProperty("thyron.servicecode");
        if (AcceptSDK.isInitialized() && AcceptSDK.getCNPController() != null) {
            AcceptSDK.getCNPController().setCNPListener(null, false); // no reconnect when the link ends
            AcceptSDK.getCNPController().destroy(true);
        }
        // and its Bluetooth threads would take the next test's socket: let them end
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && bluetoothThreads() > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        java.lang.reflect.Field preferences = ThyronPreferences.class.getDeclaredField("mInstance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        java.lang.reflect.Field usb = UsbServiced.class.getDeclaredField("instance");
        usb.setAccessible(true);
        usb.set(null, null);
    }

    static int bluetoothThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("BluetoothConnection")) n++;
        return n;
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                StringBuilder threads = new StringBuilder();
                for (Thread t : Thread.getAllStackTraces().keySet()) threads.append(t.getName()).append(t.isAlive() ? "+" : "-").append(", ");
                fail("timed out " + done + " threads " + threads);
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    PaymentFlowController.PaymentFlowDelegate delegate = new PaymentFlowController.PaymentFlowDelegate() {
        @Override
        public void onPaymentSuccessful(Payment payment, String receipt) {
            paid = payment;
            events.add("paid");
        }

        @Override
        public void onSignatureRequested(PaymentFlowController.SignatureRequest request) {
            events.add("signature");
            request.signatureEntered(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }

        @Override
        public void onSignatureConfirmationRequested(PaymentFlowController.SignatureConfirmationRequest request) {
            events.add("confirmation");
        }

        @Override
        public void onPaymentFlowError(PaymentFlowController.Error error, String message) {
            events.add("error " + error + " " + message);
        }

        @Override
        public void onPaymentFlowUpdate(PaymentFlowController.Update action) {
            events.add(action.name());
        }
    };

    Device discover(AcceptThyronPaymentFlowController flow) {
        final List<Device> found = new ArrayList<>();
        flow.discoverDevices(app, new PaymentFlowController.SpireDiscoverDelegate() {
            @Override
            public void onDiscoveredDevices(List<Device> devices, PaymentFlowController.SelectDeviceDelegate select) {
                found.addAll(devices);
                select.onDeviceSelected(devices.get(0));
            }

            @Override
            public void onDiscoveryError(PaymentFlowController.DiscoveryError error, String info) {
                fail(error + " " + info);
            }
        });
        assertEquals(1, found.size());
        assertEquals(TerminalStandIn.NAME, found.get(0).displayName);
        return found.get(0);
    }

    /** The terminal holds the configuration the backend gives (uploaded at an earlier connection). */
    void configured() {
        ThyronPreferences preferences = ThyronPreferences.getInstance(app);
        ThyronTerminal t = new ThyronTerminal();
        t.setSerialNo(terminal.serial);
        preferences.rememberThyronConfigUpdated(t, preferences.getThyronConfVerionFromBC());
    }

    AcceptThyronPaymentFlowController flow;

    void start(String amount, boolean contactless) {
        configured();
        AcceptSDK.startPayment();
        AcceptSDK.addPaymentItem(new PaymentItem(1, "Lunch", new BigDecimal(amount), 19f));
        flow = new AcceptThyronPaymentFlowController(contactless, false, false);
        flow.startPaymentFlow(discover(flow), 0, null, delegate);
    }

    void awaitEnd() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("paid") || events.toString().contains("error");
            }

            public String toString() {
                return events + " terminal " + terminal.log();
            }
        });
    }

    void awaitTerminal(final String line) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return terminal.log().contains(line);
            }

            public String toString() {
                return line + " not in " + terminal.log() + " " + events;
            }
        });
    }

    void assertPaid(String amount) throws Exception {
        awaitEnd();
        assertTrue(events.toString(), events.contains("paid"));
        assertEquals(new BigDecimal(amount), paid.getTotalAmount().setScale(2));
        assertEquals(AcceptSDK.Status.APPROVED, paid.getStatus());
        awaitTerminal("approved");
    }

    @Test
    public void chipPaymentWithOnlinePin() throws Exception {
        start("12.34", false);
        assertPaid("12.34");
        assertTrue(events.toString(), events.contains("WAITING_FOR_PINT_ENTRY"));
        assertTrue(terminal.log().toString(), terminal.log().contains("<- 46"));
    }

    @Test
    public void noFurtherTransactionAfterAnApprovedPayment() throws Exception {
        start("12.34", false);
        assertPaid("12.34");
        // past the 4 s resend time: a stale resend of the initialisation would start another transaction
        long end = System.currentTimeMillis() + 6000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(terminal.log().toString(), 1, terminal.log().stream().filter(l -> l.equals("<- 41")).count());
        final List<Payment> payments = new ArrayList<>();
        AcceptSDK.getPaymentsList(1, 10, null, null, (ApiResult result, List<Payment> list) -> payments.addAll(list));
        await(() -> !payments.isEmpty());
        assertEquals(payments.toString(), 1, payments.size());
    }

    /** Takes another payment through the same flow, as a host does next. */
    void payAgain(String amount) throws Exception {
        events.clear();
        AcceptSDK.startPayment();
        AcceptSDK.addPaymentItem(new PaymentItem(1, "Dessert", new BigDecimal(amount), 19f));
        flow.startPaymentFlow(null, 0, null, delegate);
        assertPaid(amount);
    }

    @Test
    public void secondPaymentInTheSameSession() throws Exception {
        start("12.34", false);
        assertPaid("12.34");
        payAgain("5.60");
    }

    @Test
    public void chipPaymentOverUsb() throws Exception {
        terminal.stop();
        terminal = TerminalLink.plugIn(new TerminalStandIn(12345678L, "2.4.1"));
        configured();
        AcceptSDK.startPayment();
        AcceptSDK.addPaymentItem(new PaymentItem(1, "Lunch", new BigDecimal("6.50"), 19f));
        flow = new AcceptThyronPaymentFlowController(false, false, true);
        flow.startPaymentFlow(discover(flow), 0, null, delegate);
        assertPaid("6.50");
        assertFalse(events.toString(), events.toString().contains("error")); // no Bluetooth adapter to be disabled
    }

    @Test
    public void unpluggingAnotherUsbDeviceKeepsTheTerminal() throws Exception {
        chipPaymentOverUsb();
        UsbDevice stick = new UsbDevice.Builder("/dev/bus/usb/001/009", 0x0781, 0x5567, 0, 0, 0, "SanDisk", "Cruzer", "1.0",
                new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, stick));
        payAgain("2.50");
    }

    @Test
    public void chipPaymentWithSignatureCheckedOnTheTerminal() throws Exception {
        terminal.pin = false;
        start("20.00", false);
        assertPaid("20.00");
        assertTrue(events.toString(), events.contains("signature") && events.contains("WAITING_FOR_SIGNATURE_CONFIRMATION"));
        assertTrue(terminal.log().contains("-> 54"));
    }

    @Test
    public void swipePaymentWithOnlinePin() throws Exception {
        System.setProperty("thyron.servicecode", "220"); // a card that needs an online PIN
        terminal.entry = TerminalStandIn.Entry.SWIPE;
        start("7.50", false);
        assertPaid("7.50");
        assertTrue(events.toString(), events.contains("WAITING_FOR_PINT_ENTRY"));
        assertTrue(terminal.log().toString(), terminal.log().contains("<- 52"));
    }

    @Test
    public void contactlessPayment() throws Exception {
        terminal.entry = TerminalStandIn.Entry.CONTACTLESS;
        start("3.20", true);
        assertPaid("3.20");
        assertTrue(events.toString(), events.contains("WAITING_FOR_INSERT_SWIPE_OR_TAP"));
    }

    @Test
    public void cashBackPayment() throws Exception {
        configured();
        AcceptSDK.startPayment();
        AcceptSDK.addPaymentItem(new PaymentItem(1, "Groceries", new BigDecimal("30.00"), 7f));
        AcceptSDK.setCashBackItem(new CashBackItem("cash", new BigDecimal("20.00")));
        flow = new AcceptThyronPaymentFlowController(false, false, false);
        Device device = discover(flow);
        AcceptSDK.setTerminalInfo(new TerminalInfo(String.valueOf(terminal.serial), terminal.firmware, "SPm2", "stand-in"));
        flow.startCashBackPaymentFlow(device, AcceptSDK.CashBack.masterVisaCashBack, delegate);
        assertPaid("30.00");
        assertTrue(terminal.log().toString(), terminal.log().contains("-> 50"));
    }

    @Test
    public void offlineApproval() throws Exception {
        terminal.offline = true;
        start("4.00", false);
        assertPaid("4.00");
        assertFalse(terminal.log().contains("-> 46"));
    }

    @Test
    public void offlineDecline() throws Exception {
        terminal.declineOffline = true;
        start("4.00", false);
        awaitEnd();
        // the decline is recorded at the backend, and the host is told
        assertFalse(events.contains("paid"));
        assertTrue(events.toString(), events.contains("error CANCELED_ON_TERMINAL Declined Offline"));
        awaitTerminal("declined");
    }

    @Test
    public void terminalEndsTheTransaction() throws Exception {
        terminal.terminateReason = 17;
        start("9.99", false);
        awaitEnd();
        assertTrue(events.toString(), events.contains("error ONLINE_PROCESSING_FAILED Error: The card is blocked"));
    }

    @Test
    public void cancelAtTheCardPromptThenPay() throws Exception {
        terminal.cardDelay = 500;
        start("5.00", false);
        await(() -> events.contains("WAITING_FOR_INSERT_OR_SWIPE"));
        AcceptSDK.getCNPController().cancel();
        // the abort answers the terminal's next status report (A1 unless the card came first); the terminal ends it
        await(() -> terminal.log().stream().anyMatch(l -> l.startsWith("transaction ended: aborted by the host at")));
        awaitEnd();
        assertTrue(events.toString(), events.contains("error ONLINE_PROCESSING_FAILED Error: Transaction terminated by the app"));
        terminal.cardDelay = 0;
        payAgain("6.00");
    }

    /** Connects and configures the terminal as the host does; true when the terminal is to restart. */
    boolean configure(Device device, boolean firmware) throws Exception {
        final boolean[] success = new boolean[2];
        flow.connectAndConfigure(app, device, new PaymentFlowController.ConfigureListener() {
            public void onConfigureError(PaymentFlowController.Error error, String message) {
                events.add("error " + error);
            }

            public void onConfigureSuccess(boolean restart) {
                success[0] = true;
                success[1] = restart;
            }

            public void onConfigurationInProgress(PaymentFlowController.ConfigProgressState state, String count) {
            }

            public void onConfigurationStarted() {
            }
        }, firmware);
        await(() -> success[0] || events.toString().contains("error"));
        return success[1];
    }

    @Test
    public void configurationAtLoginIsUploadedAndTheTerminalRestarted() throws Exception {
        flow = new AcceptThyronPaymentFlowController(false, false, false);
        assertTrue("restart required", configure(discover(flow), false));
        assertEquals(6, terminal.files.size());
        assertTrue(terminal.files.toString(), terminal.files.containsKey("terminal.cfg"));
        awaitTerminal("restarting");
    }

    @Test
    public void firmwareCheckFindsAnUpdateThatIsUploaded() throws Exception {
        terminal.stop();
        terminal = TerminalLink.pair(new TerminalStandIn(12345678L, "2.3.0"));
        flow = new AcceptThyronPaymentFlowController(false, false, false);
        Device device = discover(flow);
        AcceptSDK.setTerminalInfo(new TerminalInfo("12345678", "2.3.0", "SPm2", "stand-in"));
        final String[] check = new String[1];
        new FirmwareVersionCheckAsyncTask(device, new PaymentFlowController.FirmwareUpdateListener() {
            public void onConfigureError(PaymentFlowController.Error error, String message) {
                check[0] = "error " + error + " " + message;
            }

            public void onFirmwareUpdateAvailable() {
                check[0] = "available";
            }

            public void onFirmwareUpdateNotNeeded() {
                check[0] = "not needed";
            }
        }).execute();
        await(() -> check[0] != null);
        assertEquals("available", check[0]);
        configure(device, true); // the end of the firmware file and the restart both report success, in either order
        awaitTerminal("restarting");
        assertTrue(terminal.files.keySet().toString(), terminal.files.containsKey("boot"));
        assertTrue(new String(terminal.files.get("boot")).startsWith("firmware"));
    }

    @Test
    public void logoutDestroysTheController() throws Exception {
        start("1.00", false);
        assertPaid("1.00");
        AcceptSDK.logout();
        awaitTerminal("-> 13");
        assertFalse(AcceptSDK.isLoggedIn());
    }
}
