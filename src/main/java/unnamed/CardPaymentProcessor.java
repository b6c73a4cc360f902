/*
 * Runs a card sale on a Bluetooth card reader, from the connection through to the host decision,
 * and reports every outcome to the caller's Android Handler as a Message: what=-1 for failures and
 * positive codes for progress. Each public constructor stores the sale details and connects on a
 * new thread; connectDevice then starts DeviceClockSync. startSale either opens the reader for
 * swipe or chip or, when no DUKPT key is loaded, writes the AID table and hands over to
 * EmvConfigLoader. A swipe passes through processSwipe and checkPinPrompt to PIN entry or
 * PaymentResultRunnable, while a chip card runs the EMV kernel. EmvListener builds ICC data with
 * buildTlvData, calls sendHostRequest and feeds the issuer reply back through secondIssuance. The
 * static deviceManager is shared by every instance, and hostRequest, hostResponse, response and
 * tlvData hold one transaction's state across several worker threads.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardResultType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.PublicKey;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVMsg;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.newland.mtypex.tlv.SimpleTLVPackage;
import com.pnsol.sdk.exception.MiuraException;
import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.interfaces.DeviceCommunicationMode;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.miura.emv.tlv.ISOUtil;
import com.pnsol.sdk.miura.request.HostRequest;
import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.BaseVO;
import com.pnsol.sdk.vo.CustomerDetailsVO;
import com.pnsol.sdk.vo.HostResponse;
import com.pnsol.sdk.vo.RKI_Checkvo;
import com.pnsol.sdk.vo.SwipePinAndSchemeVO;
import com.pnsol.sdk.vo.TransactionVO;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Implements card reading and EMV transactions with the card reader.
 */

@SuppressLint("SimpleDateFormat")
public final class CardPaymentProcessor implements DeviceCommunicationMode,
        PaymentTransactionConstants {

    /**
     * Communication mode. Only the two constructors that take devicecommunicationmode overwrite
     * it; the other constructors keep the default of 1.
     */
    private int commMode = 1;

    /**
     * Path suffixes appended to hostUrl() to form each endpoint. For example, the server time call
     * posts to hostUrl() + SERVER_TIME_PATH, and sendHostRequest picks one of the sale paths from
     * transactionType.
     */
    public static final String SERVER_TIME_PATH = "/payment/serverTime";
    public static final String ONLINE_SALE_PATH = "/payment/onlineSale";
    public static final String PRE_AUTH_PATH = "/payment/preAuth";
    public static final String CHIP_RESPONSE_PATH = "/payment/chipResponse";
    public static final String PIN_PROMPT_NEEDED_PATH = "/payment/isPinPromptNeeded";
    public static final String EMI_SALE_PATH = "/payment/emiSale";
    public static final String EMI_SALE_WITH_OPTION_PATH = "/payment/emiSaleWithPaymentOption";

    /**
     * Connection parameters saved by connectDevice. The same object is attached to the device as
     * its bundle, and getConnParams reads it back to check the connection type before swipe PIN
     * entry.
     */
    private DeviceConnParams connParams;

    private boolean unusedFlag;

    /**
     * Driver class name that every constructor's connect thread passes to deviceManager.init.
     */
    private static final String DRIVER_CLASS_NAME = "com.newland.me.ME3xDriver";

    /**
     * Credential and marker store. Every server call decrypts the stored user id and derives its
     * token from it. A failed AID or key load stores FAIL under the terminal serial and commits.
     */
    SessionPrefs credentialStore;

    /**
     * The last HTTP client used. fetchServerTime, checkPinPrompt, sendHostRequest and both key
     * checks overwrite it, and each reads the status and body right after its own request, before
     * another call can replace it.
     */
    ServiceHttpClient response;

    /**
     * Reader MAC address used to build BlueToothV100ConnParams inside the connect thread.
     */
    private String bluetoothMac;
    /**
     * Receives every progress and error Message. Messages are posted from worker threads, and
     * Android delivers them on the handler's own looper.
     */
    Handler handler;
    Context context;
    /**
     * Passed with customerDetails to every payment request that sendHostRequest builds.
     */
    String merchantRefNo;


    /**
     * The host's answer to the PIN prompt query. Its pin flag decides in checkPinPrompt between
     * PIN entry on the reader and going straight to PaymentResultRunnable.
     */
    private SwipePinAndSchemeVO pinScheme;


    /**
     * Set by sendHostRequest on HTTP 200 and read right after by onRequestOnline to get the issuer
     * ICC data. It is null until a host call succeeds.
     */
    HostResponse hostResponse = null;
    /**
     * Sale amount as a decimal string. startSale, startSwipeSale, processSwipe and sendHostRequest
     * parse it with new BigDecimal, so a non-numeric value throws NumberFormatException in those
     * methods.
     */
    String amount;
    private String pendingMessage;
    @SuppressWarnings("unused")

    private String unusedText;

    /**
     * Hex ICC data built by buildTlvData when the EMV kernel finishes. It is stored on this
     * processor before ChipResponseTask is started with this processor as its argument.
     */
    String tlvData;
    /**
     * Copied from each successful host response. When it is true, sendHostRequest posts what=1021
     * with "PIN Received", so a later response can reset it to false.
     */
    boolean pinVerified;

    /**
     * Becomes true once onRequestOnline has received issuer ICC data. After that, onEmvFinished no
     * longer ends an execute result of 2 with a denial message; it builds the ICC data and starts
     * the chip response task.
     */
    private boolean denialAllowed;
    /**
     * PIN input module that performRkiCheck looks up to read the reader's public key.
     */
    PinInput pinInput;
    /**
     * Copy of the reader MAC set by the public constructors. ensureConnected synchronises on this
     * string, so it has to be set before any card read.
     */
    private String macAddress;
    /**
     * Optional cash back as a string. A null value, an empty value or the literal text null all
     * count as no cash back when the display total is computed.
     */
    private String cashBackAmount;
    /**
     * Compared case-insensitively with "Sale with cash back", "Cash @ POS", "Pre Auth" and "EMI"
     * to choose the EMV start arguments and the host endpoint. Any other value is handled as a
     * plain sale.
     */
    String transactionType;
    String paymentType;

    /**
     * Number of leading PAN characters that buildTlvData leaves unmasked.
     */
    private int maskStart = 6;
    /**
     * Number of trailing PAN characters that buildTlvData leaves unmasked.
     */
    private int maskEnd = 4;
    /**
     * Set only by the EMI constructor that takes a payment option code. It makes sendHostRequest
     * post to EMI_SALE_WITH_OPTION_PATH instead of EMI_SALE_PATH.
     */
    boolean emiWithCode = false;
    /**
     * EMI details passed to the EMI payment request. The EMI constructor creates it with only a
     * payment option code, the eleven-argument constructor takes it from the caller, and the
     * others leave it null.
     */
    AcquirerEmiDetailsVO emiDetails;


    CustomerDetailsVO customerDetails;
    /**
     * Filled by fetchServerTime from a successful response. It keeps its previous value when the
     * 200 response has no body.
     */
    long serverTime;


    public static final String RKI_CHECK_URL = "https://securelocaltest.gateway.example/DigiEnvelopeRKI/DigiEnvelopeRKI";

    /**
     * The mPOS host's base URL: the setting "mpos.host.url" (the key check's URL is the setting "mpos.rki.url").
     */
    static String hostUrl() {
        // The property is read on every call, so changing it affects the next request without
        // creating a new processor.
        return System.getProperty("mpos.host.url", "http://mpos.sandbox.gateway.example:8080/mpaysdk/V1.2");
    }

    /**
     * TLV tags copied into the ICC data
     */
    private static List<Integer> tlvTags = new ArrayList<Integer>();


    static {
        // The list order is the output order: buildTlvData walks this list first and packs each
        // tag in this sequence, skipping tags for which the card gave no value.
        tlvTags.add(0x5f20);
        tlvTags.add(0x4f);
        tlvTags.add(0x5f24);
        tlvTags.add(0x9f16);
        tlvTags.add(0x9f21);
        tlvTags.add(0x9a);
        tlvTags.add(0x9f02);
        tlvTags.add(0x9f03);
        tlvTags.add(0x9f34);
        tlvTags.add(0x9f12);
        tlvTags.add(0x9f06);
        tlvTags.add(0x5f30);
        tlvTags.add(0x9f4e);
    }

    /**
     * One request object per processor, filled step by step. processSwipe sets amount, track and
     * card fields; onFallback marks a fallback; EmvListener sets the approved flag;
     * onRequestOnline adds ICC data, terminal id and the EMV flag before sending.
     */
    HostRequest hostRequest = new HostRequest();


    /**
     * Static, so all instances share one device connection. disconnectDevice called from any
     * instance drops the reader for every other instance too.
     */
    static DeviceManager deviceManager = ConnUtils.getDeviceManager();

    /**
     * private constructor
     */
    private CardPaymentProcessor(final Context context,
                                 final String bluetoothMacAddrString, final Handler handler) {
        // Only the connection details and the credential store are set up here. The connect work
        // runs on a new thread so the caller's thread is not blocked by the Bluetooth link.
        this.context = context;
        this.bluetoothMac = bluetoothMacAddrString;
        this.credentialStore = new SessionPrefs(context);
        this.handler = handler;
        // connectDevice catches errors after init itself. This catch therefore only sees failures
        // from building the connection params or from deviceManager.init, and turns them into a
        // disconnect and a what=-1 message.
        new Thread(new Runnable() {
            public void run() {
                try {
                    connectDevice(context, DRIVER_CLASS_NAME,
                            new BlueToothV100ConnParams(bluetoothMac),
                            new ConnectionEventListener(handler));
                } catch (Exception e) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, -1,
                            "Bluetooth Connection Failed"));
                }
            }
        }).start();
    }

    /**
     * public constructor for bluetooth card reader
     *
     * @param context
     * @param devicecommunicationmode
     * @param bluetoothMacAddrString
     * @param handler
     * @param amount
     * @param transactionType
     * @param paymentType
     * @param customerDetails
     * @param merchantRefNo
     * @param cashBackAmount
     * @param emiDetailsVO
     */
    public CardPaymentProcessor(final Context context, int devicecommunicationmode, final String bluetoothMacAddrString, final Handler handler,
                                String amount, String transactionType, String paymentType, CustomerDetailsVO customerDetails, String merchantRefNo, String cashBackAmount, AcquirerEmiDetailsVO emiDetailsVO) {

        // All sale details are assigned before the connect thread starts. Thread.start guarantees
        // that the new thread sees these writes, and that thread goes on to hand this processor to
        // DeviceClockSync.
        this.context = context;
        this.commMode = devicecommunicationmode;
        this.bluetoothMac = bluetoothMacAddrString;
        this.handler = handler;
        this.amount = amount;
        this.transactionType = transactionType;
        this.paymentType = paymentType;
        this.customerDetails = customerDetails;
        this.merchantRefNo = merchantRefNo;
        this.cashBackAmount = cashBackAmount;
        this.emiDetails = emiDetailsVO;
        // macAddress repeats the MAC because ensureConnected locks on it; bluetoothMac is the copy
        // used for connecting.
        this.macAddress = bluetoothMacAddrString;
        credentialStore = new SessionPrefs(context);

        new Thread(new Runnable() {
            public void run() {
                try {
                    connectDevice(context, DRIVER_CLASS_NAME,
                            new BlueToothV100ConnParams(bluetoothMacAddrString),
                            new ConnectionEventListener(handler));
                } catch (Exception e) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, -1,
                            "Bluetooth Connection Failed"));
                }
            }
        }).start();
    }

    /**
     * constructor for EMI transaction.
     *
     * @param context
     * @param devicecommunicationmode
     * @param bluetoothMacAddrString
     * @param handler
     * @param amount
     * @param transactionType
     * @param paymentType
     * @param customerDetails
     * @param merchantRefNo
     * @param cashBackAmount
     * @param paymentoptioncode
     * @param emiwithcode
     */
    public CardPaymentProcessor(final Context context, int devicecommunicationmode, final String bluetoothMacAddrString, final Handler handler,
                                String amount, String transactionType, String paymentType, CustomerDetailsVO customerDetails, String merchantRefNo, String cashBackAmount, String paymentoptioncode, boolean emiwithcode) {

        // Same field setup as the other public constructor, except that EMI details are built here
        // from a payment option code instead of being passed in.
        this.context = context;
        this.commMode = devicecommunicationmode;
        this.bluetoothMac = bluetoothMacAddrString;
        this.handler = handler;
        this.amount = amount;
        this.transactionType = transactionType;
        this.paymentType = paymentType;
        this.customerDetails = customerDetails;
        this.merchantRefNo = merchantRefNo;
        this.cashBackAmount = cashBackAmount;

        this.macAddress = bluetoothMacAddrString;
        // A fresh AcquirerEmiDetailsVO that carries only the payment option code; sendHostRequest
        // passes it to the EMI request unchanged.
        emiDetails = new AcquirerEmiDetailsVO();
        // Long.parseLong throws NumberFormatException for a null or non-numeric code, here in the
        // constructor and before any connection starts. For example, "12" gives option code 12.
        emiDetails.setPaymentOptionCode(Long.parseLong(paymentoptioncode));
        credentialStore = new SessionPrefs(context);
        // Always true for this constructor, which routes an EMI transaction to
        // EMI_SALE_WITH_OPTION_PATH.
        this.emiWithCode = true;

        new Thread(new Runnable() {
            public void run() {
                try {
                    connectDevice(context, DRIVER_CLASS_NAME,
                            new BlueToothV100ConnParams(bluetoothMacAddrString),
                            new ConnectionEventListener(handler));
                } catch (Exception e) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, -1,
                            "Bluetooth Connection Failed"));
                }
            }
        }).start();
    }

    /**
     * public constructor for bluetooth reader
     *
     * @param context
     * @param bluetoothMACAddress
     * @param handler
     * @param amount
     * @param transactionType
     * @param paymentType
     * @param setCustomerDetails
     * @param merchantRefNo
     * @param cashBackAmount
     */
    @SuppressWarnings("static-access")
    public CardPaymentProcessor(final Context context,
                                String bluetoothMACAddress, final Handler handler, String amount,
                                String transactionType, String paymentType, CustomerDetailsVO setCustomerDetails, String merchantRefNo, String cashBackAmount) {
        // This constructor takes no communication mode or EMI details, so commMode keeps its
        // default of 1 and emiDetails stays null.
        this.context = context;
        this.bluetoothMac = bluetoothMACAddress;
        this.macAddress = bluetoothMac;

        this.handler = handler;
        this.amount = amount;
        this.transactionType = transactionType;
        this.paymentType = paymentType;

        this.customerDetails = setCustomerDetails;
        this.merchantRefNo = merchantRefNo;
        this.cashBackAmount = cashBackAmount;
        this.credentialStore = new SessionPrefs(context);

        new Thread(new Runnable() {
            public void run() {
                try {
                    connectDevice(context, DRIVER_CLASS_NAME,
                            new BlueToothV100ConnParams(bluetoothMac),
                            new ConnectionEventListener(handler));
                } catch (Exception e) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, -1,
                            "Bluetooth Connection Failed"));
                }
            }
        }).start();

    }


    private void connectDevice(Context context,
                               String meDriverClassName,
                               BlueToothV100ConnParams connParams,
                               DeviceEventListener<ConnectionCloseEvent> deviceEventListener) {

        // init runs before connect, and its exceptions are not caught in this method; they reach
        // the catch in the constructor's thread.
        deviceManager.init(context, meDriverClassName, connParams, deviceEventListener);
        // Kept so that the bundle attached after connect is the same object getConnParams will
        // return.
        this.connParams = connParams;
        try {
            if (deviceManager != null) {
                // connect blocks until the link is up or fails. A reader that is off or out of
                // range surfaces as DeviceOutofLineException in the catch below.
                deviceManager.connect();
            } else {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler,
                        1008, "Card reader bluetooth not connected or not in range/switched off."));
                return;
            }
            // Attaching the params as the device bundle lets the static getConnParams find the
            // connection type from the device alone.
            deviceManager.getDevice().setBundle(this.connParams);

            // what=1009 tells the caller the link is up. The follow-up thread is started only
            // after this message has been posted.
            handler.sendMessage(Message.obtain(handler, 1009,
                    "Bluetooth Connected."));

            // Post-connect work starts on its own thread with this processor as its argument, so
            // connectDevice returns right after posting the connected message.
            new Thread(new DeviceClockSync(this)).start();

        } catch (Exception e) {
            disconnectDevice();

            // An offline-device failure gets what=1008 with the out-of-range text; every other
            // failure gets the generic what=-1 text. The reader is disconnected first in both
            // cases.
            if (e instanceof DeviceOutofLineException) {

                handler.sendMessage(Message.obtain(handler,
                        1008, "Card reader bluetooth not connected or not in range/switched off."));

            } else {

                handler.sendMessage(Message.obtain(handler, -1,
                        "Oops! Something went wrong. Please try again."));

            }

        }
    }

    /**
     * Ensures availability of connected terminal
     */
    private void ensureConnected() {

        // Both a manager and a device object must exist, but the link's isAlive state is not
        // checked here; only startSale checks it.
        synchronized (macAddress) {

            if (deviceManager != null && deviceManager.getDevice() != null) {
                // Do nothing
            } else {
                // DeviceOutofLineException is thrown without a throws clause, so it is unchecked
                // and reaches the caller as a runtime failure.
                throw new DeviceOutofLineException("Unable to connect the equipment!");
            }
        }

    }

    /**
     * Starts the background task that runs after the device is connected
     *
     * @throws Exception
     */
    private void startListener() throws Exception {

        // Starts the same DeviceClockSync task that connectDevice starts after a successful
        // connect.
        new Thread(new DeviceClockSync(this)).start();

    }

    @SuppressLint("UseValueOf")
    protected final void startSale() {
        // isAlive is checked first; a dead link ends with "Device connection refused" and no card
        // read.
        if (deviceManager.getDevice().isAlive()) {
            DeviceInfo deviceInfo = deviceManager.getDevice().getDeviceInfo();
            // The serial number becomes the terminal id on host requests and the key under which a
            // FAIL marker is stored. Without it the sale stops before any card or key work.
            this.terminalSerial = deviceInfo.getSN();
            if (terminalSerial == null) {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, -1,
                        "Card reader is not in working condition. Please contact support team."));
                return;
            }

            // The display total is the amount plus any cash back, while the reader and EMV kernel
            // get only the base amount. For example, amount 100 and cash back 50 show INR 150.00.
            // A total of 0.5 shows INR .50, because the #.00 pattern drops the leading zero.
            DecimalFormat df = new DecimalFormat("#.00");
            BigDecimal mAmt = new BigDecimal(amount);
            BigDecimal totalAmount = new BigDecimal(amount);
            if ("Sale with cash back".equalsIgnoreCase(transactionType)) {
                if (cashBackAmount != null && !cashBackAmount.isEmpty() &&
                        !cashBackAmount.equals("null")) {
                    BigDecimal cashback = new BigDecimal(cashBackAmount);
                    totalAmount = mAmt.add(cashback);
                }
            }

            // Check if DUKPT key is loaded
            if (deviceInfo.isDUKPTkeyLoaded()) {

                // Battery must be above 5 percent to start a transaction
                if (deviceManager.getDevice().getBatteryInfo() != null
                        && new BigInteger(deviceManager.getDevice().getBatteryInfo().getElectricBattery()).intValue() > 5) {
                    // The battery text is parsed as a BigInteger, so 6 or more proceeds and 5 or
                    // less stops with the low battery warning. what=1012 "Transaction Initiated"
                    // is posted only after this check passes.
                    handler.sendMessage(Message.obtain(handler, 1012,
                            "Transaction Initiated"));
                } else {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, -1,
                            "Warning! Card reader battery is low."));
                    return;
                }


                try {

                    // Both swiper and chip reader are offered. The text with the total is handed
                    // to the reader with the open request, and the call blocks until a card event,
                    // a timeout or a cancel.
                    openCardReader(new OpenCardType[]{OpenCardType.SWIPER, OpenCardType.ICCARD},
                            "INR " + df.format(totalAmount) + "\n\nPlease Insert/Swipe",
                            mAmt, 60, TimeUnit.SECONDS, CardRule.UN_ALLOW_LOWER);

                } catch (Exception e) {
                    // Timeouts arrive either as ProcessTimeoutException or as a DeviceRTException
                    // whose message contains "timeout", and both get the no-card text. A
                    // DeviceRTException carrying the swipe-again text is passed through unchanged;
                    // anything else becomes the generic text.
                    if (e instanceof ProcessTimeoutException) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler,
                                -1, "No Card is Swiped / Inserted. Please try again."));

                    } else if (e instanceof DeviceRTException) {
                        if (e.getMessage().contains("timeout")) {
                            disconnectDevice();
                            handler.sendMessage(Message.obtain(handler,
                                    -1, "No Card is Swiped / Inserted. Please try again."));
                        } else {
                            disconnectDevice();
                            if (e.getMessage().contains("Please Swipe the card again.")) {
                                handler.sendMessage(Message.obtain(this.handler, -1,
                                        e.getMessage()));
                            } else {
                                handler.sendMessage(Message.obtain(this.handler, -1,
                                        "Oops! Something went wrong. Please try again."));

                            }

                        }
                    } else {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler,
                                -1,
                                "Oops! Something went wrong. Please try again."));
                    }

                }
            } else {
                // With no DUKPT key loaded, no card is read. The AID table is written to the EMV
                // module instead, and the remaining configuration continues in EmvConfigLoader.
                try {
                    // Core config type is set per group: entries 1 to 3 use 4, entries 4 to 10 use
                    // 32, entries 11 to 16 use 136, and entries 17 and 18 go through
                    // addAidWithRiskData.
                    addAid(AidTable.AID_1, 0, AidTable.APP_VERSION_1, AidTable.TAC_DEFAULT_1,
                            AidTable.TAC_ONLINE_1, AidTable.TAC_DENIAL_1, AidTable.FLOOR_LIMIT_1,
                            AidTable.THRESHOLD_1, 0, 0,
                            AidTable.DDOL_1, 1, AidTable.EC_TRANS_LIMIT_1,
                            AidTable.CL_FLOOR_LIMIT_1, AidTable.CL_TRANS_LIMIT_1, AidTable.CL_CVM_LIMIT_1,
                            4);
                    addAid(AidTable.AID_2, 0, AidTable.APP_VERSION_2, AidTable.TAC_DEFAULT_2,
                            AidTable.TAC_ONLINE_2, AidTable.TAC_DENIAL_2, AidTable.FLOOR_LIMIT_2,
                            AidTable.THRESHOLD_2, 0, 0,
                            AidTable.DDOL_2, 1, AidTable.EC_TRANS_LIMIT_2,
                            AidTable.CL_FLOOR_LIMIT_2, AidTable.CL_TRANS_LIMIT_2, AidTable.CL_CVM_LIMIT_2,
                            4);
                    addAid(AidTable.AID_3, 0, AidTable.APP_VERSION_3, AidTable.TAC_DEFAULT_3,
                            AidTable.TAC_ONLINE_3, AidTable.TAC_DENIAL_3, AidTable.FLOOR_LIMIT_3,
                            AidTable.THRESHOLD_3, 0, 0,
                            AidTable.DDOL_3, 1, AidTable.EC_TRANS_LIMIT_3,
                            AidTable.CL_FLOOR_LIMIT_3, AidTable.CL_TRANS_LIMIT_3, AidTable.CL_CVM_LIMIT_3,
                            4);

                    addAid(AidTable.AID_4, 0, AidTable.APP_VERSION_4, AidTable.TAC_DEFAULT_4,
                            AidTable.TAC_ONLINE_4, AidTable.TAC_DENIAL_4, AidTable.FLOOR_LIMIT_4,
                            AidTable.THRESHOLD_4, 0, 0,
                            AidTable.DDOL_4, 1, AidTable.EC_TRANS_LIMIT_4,
                            AidTable.CL_FLOOR_LIMIT_4, AidTable.CL_TRANS_LIMIT_4, AidTable.CL_CVM_LIMIT_4,
                            32);

                    addAid(AidTable.AID_5, 0, AidTable.APP_VERSION_5, AidTable.TAC_DEFAULT_5,
                            AidTable.TAC_ONLINE_5, AidTable.TAC_DENIAL_5, AidTable.FLOOR_LIMIT_5,
                            AidTable.THRESHOLD_5, 0, 0,
                            AidTable.DDOL_5, 1, AidTable.EC_TRANS_LIMIT_5,
                            AidTable.CL_FLOOR_LIMIT_5, AidTable.CL_TRANS_LIMIT_5, AidTable.CL_CVM_LIMIT_5,
                            32);
                    addAid(AidTable.AID_6, 0, AidTable.APP_VERSION_6, AidTable.TAC_DEFAULT_6,
                            AidTable.TAC_ONLINE_6, AidTable.TAC_DENIAL_6, AidTable.FLOOR_LIMIT_6,
                            AidTable.THRESHOLD_6, 0, 0,
                            AidTable.DDOL_6, 1, AidTable.EC_TRANS_LIMIT_6,
                            AidTable.CL_FLOOR_LIMIT_6, AidTable.CL_TRANS_LIMIT_6, AidTable.CL_CVM_LIMIT_6,
                            32);
                    addAid(AidTable.AID_7, 0, AidTable.APP_VERSION_7, AidTable.TAC_DEFAULT_7,
                            AidTable.TAC_ONLINE_7, AidTable.TAC_DENIAL_7, AidTable.FLOOR_LIMIT_7,
                            AidTable.THRESHOLD_7, 0, 0,
                            AidTable.DDOL_7, 1, AidTable.EC_TRANS_LIMIT_7,
                            AidTable.CL_FLOOR_LIMIT_7, AidTable.CL_TRANS_LIMIT_7, AidTable.CL_CVM_LIMIT_7,
                            32);
                    addAid(AidTable.AID_8, 0, AidTable.APP_VERSION_8, AidTable.TAC_DEFAULT_8,
                            AidTable.TAC_ONLINE_8, AidTable.TAC_DENIAL_8, AidTable.FLOOR_LIMIT_8,
                            AidTable.THRESHOLD_8, 0, 0,
                            AidTable.DDOL_8, 1, AidTable.EC_TRANS_LIMIT_8,
                            AidTable.CL_FLOOR_LIMIT_8, AidTable.CL_TRANS_LIMIT_8, AidTable.CL_CVM_LIMIT_8,
                            32);
                    addAid(AidTable.AID_9, 0, AidTable.APP_VERSION_9, AidTable.TAC_DEFAULT_9,
                            AidTable.TAC_ONLINE_9, AidTable.TAC_DENIAL_9, AidTable.FLOOR_LIMIT_9,
                            AidTable.THRESHOLD_9, 0, 0,
                            AidTable.DDOL_9, 1, AidTable.EC_TRANS_LIMIT_9,
                            AidTable.CL_FLOOR_LIMIT_9, AidTable.CL_TRANS_LIMIT_9, AidTable.CL_CVM_LIMIT_9,
                            32);
                    addAid(AidTable.AID_10, 0, AidTable.APP_VERSION_10, AidTable.TAC_DEFAULT_10,
                            AidTable.TAC_ONLINE_10, AidTable.TAC_DENIAL_10, AidTable.FLOOR_LIMIT_10,
                            AidTable.THRESHOLD_10, 0, 0,
                            AidTable.DDOL_10, 1, AidTable.EC_TRANS_LIMIT_10,
                            AidTable.CL_FLOOR_LIMIT_10, AidTable.CL_TRANS_LIMIT_10, AidTable.CL_CVM_LIMIT_10,
                            32);

                    // AIDs 4 to 10 are added a second time with the _ALT contactless floor,
                    // transaction and CVM limits; all other arguments match the first pass. How
                    // two entries for one AID are kept is up to addAID.
                    addAid(AidTable.AID_4, 0, AidTable.APP_VERSION_4, AidTable.TAC_DEFAULT_4,
                            AidTable.TAC_ONLINE_4, AidTable.TAC_DENIAL_4, AidTable.FLOOR_LIMIT_4,
                            AidTable.THRESHOLD_4, 0, 0,
                            AidTable.DDOL_4, 1, AidTable.EC_TRANS_LIMIT_4,
                            AidTable.CL_FLOOR_LIMIT_4_ALT, AidTable.CL_TRANS_LIMIT_4_ALT, AidTable.CL_CVM_LIMIT_4_ALT,
                            32);

                    addAid(AidTable.AID_5, 0, AidTable.APP_VERSION_5, AidTable.TAC_DEFAULT_5,
                            AidTable.TAC_ONLINE_5, AidTable.TAC_DENIAL_5, AidTable.FLOOR_LIMIT_5,
                            AidTable.THRESHOLD_5, 0, 0,
                            AidTable.DDOL_5, 1, AidTable.EC_TRANS_LIMIT_5,
                            AidTable.CL_FLOOR_LIMIT_5_ALT, AidTable.CL_TRANS_LIMIT_5_ALT, AidTable.CL_CVM_LIMIT_5_ALT,
                            32);
                    addAid(AidTable.AID_6, 0, AidTable.APP_VERSION_6, AidTable.TAC_DEFAULT_6,
                            AidTable.TAC_ONLINE_6, AidTable.TAC_DENIAL_6, AidTable.FLOOR_LIMIT_6,
                            AidTable.THRESHOLD_6, 0, 0,
                            AidTable.DDOL_6, 1, AidTable.EC_TRANS_LIMIT_6,
                            AidTable.CL_FLOOR_LIMIT_6_ALT, AidTable.CL_TRANS_LIMIT_6_ALT, AidTable.CL_CVM_LIMIT_6_ALT,
                            32);
                    addAid(AidTable.AID_7, 0, AidTable.APP_VERSION_7, AidTable.TAC_DEFAULT_7,
                            AidTable.TAC_ONLINE_7, AidTable.TAC_DENIAL_7, AidTable.FLOOR_LIMIT_7,
                            AidTable.THRESHOLD_7, 0, 0,
                            AidTable.DDOL_7, 1, AidTable.EC_TRANS_LIMIT_7,
                            AidTable.CL_FLOOR_LIMIT_7_ALT, AidTable.CL_TRANS_LIMIT_7_ALT, AidTable.CL_CVM_LIMIT_7_ALT,
                            32);
                    addAid(AidTable.AID_8, 0, AidTable.APP_VERSION_8, AidTable.TAC_DEFAULT_8,
                            AidTable.TAC_ONLINE_8, AidTable.TAC_DENIAL_8, AidTable.FLOOR_LIMIT_8,
                            AidTable.THRESHOLD_8, 0, 0,
                            AidTable.DDOL_8, 1, AidTable.EC_TRANS_LIMIT_8,
                            AidTable.CL_FLOOR_LIMIT_8_ALT, AidTable.CL_TRANS_LIMIT_8_ALT, AidTable.CL_CVM_LIMIT_8_ALT,
                            32);
                    addAid(AidTable.AID_9, 0, AidTable.APP_VERSION_9, AidTable.TAC_DEFAULT_9,
                            AidTable.TAC_ONLINE_9, AidTable.TAC_DENIAL_9, AidTable.FLOOR_LIMIT_9,
                            AidTable.THRESHOLD_9, 0, 0,
                            AidTable.DDOL_9, 1, AidTable.EC_TRANS_LIMIT_9,
                            AidTable.CL_FLOOR_LIMIT_9_ALT, AidTable.CL_TRANS_LIMIT_9_ALT, AidTable.CL_CVM_LIMIT_9_ALT,
                            32);
                    addAid(AidTable.AID_10, 0, AidTable.APP_VERSION_10, AidTable.TAC_DEFAULT_10,
                            AidTable.TAC_ONLINE_10, AidTable.TAC_DENIAL_10, AidTable.FLOOR_LIMIT_10,
                            AidTable.THRESHOLD_10, 0, 0,
                            AidTable.DDOL_10, 1, AidTable.EC_TRANS_LIMIT_10,
                            AidTable.CL_FLOOR_LIMIT_10_ALT, AidTable.CL_TRANS_LIMIT_10_ALT, AidTable.CL_CVM_LIMIT_10_ALT,
                            32);
                    // Entries 11 to 16 use their own table values throughout, with core config
                    // type 136.
                    addAid(AidTable.AID_11, 0, AidTable.APP_VERSION_11, AidTable.TAC_DEFAULT_11,
                            AidTable.TAC_ONLINE_11, AidTable.TAC_DENIAL_11, AidTable.FLOOR_LIMIT_11,
                            AidTable.THRESHOLD_11, 0, 0,
                            AidTable.DDOL_11, 1, AidTable.EC_TRANS_LIMIT_11,
                            AidTable.CL_FLOOR_LIMIT_11, AidTable.CL_TRANS_LIMIT_11, AidTable.CL_CVM_LIMIT_11,
                            136);
                    addAid(AidTable.AID_12, 0, AidTable.APP_VERSION_12, AidTable.TAC_DEFAULT_12,
                            AidTable.TAC_ONLINE_12, AidTable.TAC_DENIAL_12, AidTable.FLOOR_LIMIT_12,
                            AidTable.THRESHOLD_12, 0, 0,
                            AidTable.DDOL_12, 1, AidTable.EC_TRANS_LIMIT_12,
                            AidTable.CL_FLOOR_LIMIT_12, AidTable.CL_TRANS_LIMIT_12, AidTable.CL_CVM_LIMIT_12,
                            136);
                    addAid(AidTable.AID_13, 0, AidTable.APP_VERSION_13, AidTable.TAC_DEFAULT_13,
                            AidTable.TAC_ONLINE_13, AidTable.TAC_DENIAL_13, AidTable.FLOOR_LIMIT_13,
                            AidTable.THRESHOLD_13, 0, 0,
                            AidTable.DDOL_13, 1, AidTable.EC_TRANS_LIMIT_13,
                            AidTable.CL_FLOOR_LIMIT_13, AidTable.CL_TRANS_LIMIT_13, AidTable.CL_CVM_LIMIT_13,
                            136);
                    addAid(AidTable.AID_14, 0, AidTable.APP_VERSION_14, AidTable.TAC_DEFAULT_14,
                            AidTable.TAC_ONLINE_14, AidTable.TAC_DENIAL_14, AidTable.FLOOR_LIMIT_14,
                            AidTable.THRESHOLD_14, 0, 0,
                            AidTable.DDOL_14, 1, AidTable.EC_TRANS_LIMIT_14,
                            AidTable.CL_FLOOR_LIMIT_14, AidTable.CL_TRANS_LIMIT_14, AidTable.CL_CVM_LIMIT_14,
                            136);
                    addAid(AidTable.AID_15, 0, AidTable.APP_VERSION_15, AidTable.TAC_DEFAULT_15,
                            AidTable.TAC_ONLINE_15, AidTable.TAC_DENIAL_15, AidTable.FLOOR_LIMIT_15,
                            AidTable.THRESHOLD_15, 0, 0,
                            AidTable.DDOL_15, 1, AidTable.EC_TRANS_LIMIT_15,
                            AidTable.CL_FLOOR_LIMIT_15, AidTable.CL_TRANS_LIMIT_15, AidTable.CL_CVM_LIMIT_15,
                            136);
                    addAid(AidTable.AID_16, 0, AidTable.APP_VERSION_16, AidTable.TAC_DEFAULT_16,
                            AidTable.TAC_ONLINE_16, AidTable.TAC_DENIAL_16, AidTable.FLOOR_LIMIT_16,
                            AidTable.THRESHOLD_16, 0, 0,
                            AidTable.DDOL_16, 1, AidTable.EC_TRANS_LIMIT_16,
                            AidTable.CL_FLOOR_LIMIT_16, AidTable.CL_TRANS_LIMIT_16, AidTable.CL_CVM_LIMIT_16,
                            136);

                    // These two calls also pass RISK_DATA_17 and RISK_DATA_18, which only
                    // addAidWithRiskData writes into the config.
                    addAidWithRiskData(AidTable.AID_17, 0, AidTable.APP_VERSION_17, AidTable.TAC_DEFAULT_17,
                            AidTable.TAC_ONLINE_17, AidTable.TAC_DENIAL_17, AidTable.FLOOR_LIMIT_17,
                            AidTable.THRESHOLD_17, 0, 0,
                            AidTable.DDOL_17, 1, AidTable.EC_TRANS_LIMIT_17,
                            AidTable.CL_FLOOR_LIMIT_17, AidTable.CL_TRANS_LIMIT_17, AidTable.CL_CVM_LIMIT_17,
                            8, AidTable.RISK_DATA_17);
                    addAidWithRiskData(AidTable.AID_18, 0, AidTable.APP_VERSION_18, AidTable.TAC_DEFAULT_18,
                            AidTable.TAC_ONLINE_18, AidTable.TAC_DENIAL_18, AidTable.FLOOR_LIMIT_18,
                            AidTable.THRESHOLD_18, 0, 0,
                            AidTable.DDOL_18, 1, AidTable.EC_TRANS_LIMIT_18,
                            AidTable.CL_FLOOR_LIMIT_18, AidTable.CL_TRANS_LIMIT_18, AidTable.CL_CVM_LIMIT_18,
                            8, AidTable.RISK_DATA_18);

                    // Reached only after all AID calls returned without an exception. The loader
                    // thread gets this processor.
                    new Thread(new EmvConfigLoader(this)).start();
                } catch (Exception e) {
                    // The first addAID that returns false aborts the rest. FAIL is stored under
                    // the terminal serial and committed before the exception text is posted with
                    // what=-1.
                    disconnectDevice();
                    credentialStore.putValue(terminalSerial, "FAIL");

                    credentialStore.commit();
                    handler.sendMessage(Message.obtain(handler, -1,
                            e.getMessage()));
                    return;
                }


            }
        } else {
            // Reached when the link is not alive at the start of the sale.
            disconnectDevice();
            handler.sendMessage(Message.obtain(handler, -1,
                    "Device connection refused"));
        }
    }

    /**
     * This method uses the newland sdk to start the ICcard and swiper.
     *
     * @param openCardType
     * @param msg
     * @param amt
     * @param timeout
     * @param timeunit
     * @param opencardruler
     * @throws Exception
     */
    private void openCardReader(OpenCardType[] openCardType, String msg, BigDecimal amt, long timeout, TimeUnit timeunit, CardRule opencardruler) throws Exception {

        // ensure device is connected
        this.ensureConnected();


        // get cardread module
        CardReader cardReader = (CardReader) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_CARDREADER);

        // if no connect
        if (null == cardReader)
            throw new DeviceRTException(1003,
                    "Card not supported");

        // create listener
        OpenCardListener<OpenCardReaderEvent> listener = new OpenCardListener<OpenCardReaderEvent>();

        // the reader is always opened for 60 seconds
        cardReader.openCardReader(openCardType, 60L, timeunit, msg,
                opencardruler, listener);

        // waitForEvent blocks this thread until the listener has the open event. An interrupt
        // cancels the read and the transaction, and the finally clears the LCD in every case.
        try {
            listener.waitForEvent();

        } catch (InterruptedException e) {
            cardReader.cancelCardRead();
            cancelTransaction();
        } finally {
            clearLcd();
        }
        // checkEventResult returns null only for a user cancel, which ends as the cancel message.
        // Other failures come out of it as exceptions, which reach startSale or startSwipeSale.
        OpenCardReaderEvent event = checkEventResult(listener.event, 1003);
        if (event == null) {
            cancelTransaction();
            return;
        }

        // get opened cardreader type
        ModuleType[] openedModuleTypes = event.getOpenedCardReaders();
        if (null == openedModuleTypes || openedModuleTypes.length <= 0) {
            cancelTransaction();
        }
        // should return only one type of open cardreader event.
        if (openedModuleTypes.length > 1) {
            // More than one opened reader is an error, because the branches below handle exactly
            // one path.
            throw new DeviceRTException(1003,
                    "Should return only one type of cardread action!"
                            + "but is " + openedModuleTypes.length
            );
        }
        // Swipe path. A failed swipe raises the swipe-again text, which startSale passes to the
        // user unchanged.
        if (openedModuleTypes[0].equals(ModuleType.COMMON_SWIPER)) {

            if (event.getCardResultType() == CardResultType.SWIPE_CARD_FAILED) {
                throw new DeviceRTException(1003,
                        "Please Swipe the card again.");
            }

            // readSwipe reads the encrypted track data once the swipe event has arrived.
            SwipResult swipeResult = readSwipe(0);
            if (swipeResult.getRsltType() != SwipResultType.SUCCESS) {
                throw new DeviceRTException(1003,
                        "Please Swipe the card again."
                                + swipeResult.getRsltType());

            }
            // processSwipe returns at once; the PIN query and what follows run on the thread it
            // starts.
            processSwipe(swipeResult, amt);
        } else if (openedModuleTypes[0].equals(ModuleType.COMMON_ICCARD)) {
            // Chip path. The online PIN and encryption settings are set on the EMV module before
            // the controller is obtained and started, so the kernel runs with them.
            EmvModule module = (EmvModule) deviceManager.getDevice()
                    .getStandardModule(ModuleType.COMMON_EMV);


            OnlinePinConfig cfg = new OnlinePinConfig();
            // DUKPT PIN under working key 3, at most 6 digits, a 30-second timeout and Enter
            // enabled, with the same padding bytes the swipe PIN entry uses.
            cfg.setWorkingKey(new WorkingKey(3));
            cfg.setPinManageType(PinManageType.DUKPT);
            cfg.setPinPadding(new byte[]{(byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46});
            cfg.setDisplayContent("Please enter the PIN");
            cfg.setTimeout(30);
            cfg.setInputMaxLen(6);
            cfg.setEnterEnabled(true);
            module.setOnlinePinConfig(cfg);

            PBOCEncryConfig pboCConfig = new PBOCEncryConfig();

            // Both tag lists are concatenated hex strings, and the plain list is the leading part
            // of the cipher list. Key index 2 and BY_MCP_MODEL are applied to this data.
            pboCConfig.setCipherTag("5F204f5F249F169F219A9F029F039F349F129F065F309F4E5A579F10828E5F259F079F0D9F0E9F0F9F269F279F369C9F339F379F399F40959B845F2A5F349F099F1A9F1E9F355F28509F088A9F4CDF31DF75DF76DF36");
            pboCConfig.setPlainTag("5F204f5F249F169F219A9F029F039F349F129F065F309F4E5A");

            pboCConfig.setEncryptAlgorithm("BY_MCP_MODEL");
            pboCConfig.setKeyIndex(2);
            module.setPBOCEncryConfig(pboCConfig);

            // EmvListener receives the kernel callbacks, so the outcome of startEmv is handled
            // there and not in this method.
            EmvListener emvListener = new EmvListener();
            EmvTransController emvController = module.getEmvTransController(emvListener);

            // Cash back passes the cash back amount as a separate argument. Cash @ POS, Pre Auth
            // and all other types each use their own fixed leading arguments with the base amount
            // only; for example, a Pre Auth of 200 calls startEmv(0, 12, 200, false).
            if ("Sale with cash back".equalsIgnoreCase(this.transactionType)) {
                BigDecimal cashBackAmt = new BigDecimal(this.cashBackAmount);
                emvController.startEmv(0,
                        4, amt, cashBackAmt, false);

            } else {
                if ("Cash @ POS".equalsIgnoreCase(this.transactionType)) {
                    emvController.startEmv(1,
                            3, amt
                            , false);
                } else {
                    if ("Pre Auth".equalsIgnoreCase(this.transactionType)) {
                        emvController.startEmv(0,
                                12, amt, false);
                    } else {
                        emvController.startEmv(0,
                                1, amt, false);
                    }

                }
            }

        }
    }

    /**
     * This method is sued to start the swipe .
     */
    public final void startSwipeSale() {
        // Same total computation as startSale, but only the swiper is opened and there is no
        // serial, battery or key check. onFallback reaches this method when a chip read falls back
        // to swipe.
        DecimalFormat df = new DecimalFormat("#.00");
        BigDecimal mAmt = new BigDecimal(amount);
        BigDecimal totalAmount = new BigDecimal(amount);
        if ("Sale with cash back".equalsIgnoreCase(transactionType)) {
            if (cashBackAmount != null && !cashBackAmount.isEmpty() && !cashBackAmount.equals("null")) {
                BigDecimal cashback = new BigDecimal(cashBackAmount);
                totalAmount = mAmt.add(cashback);
            }
        }

        try {
            openCardReader(new OpenCardType[]{OpenCardType.SWIPER}, "INR " + df.format(totalAmount) + "\n\nPlease Swipe the card",
                    mAmt, 60, TimeUnit.SECONDS, CardRule.UN_ALLOW_LOWER);

        } catch (Exception e) {
            // Same error mapping as startSale. In the swipe-again and generic branches the message
            // is posted before the disconnect.
            if (e instanceof ProcessTimeoutException) {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler,
                        -1, "No Card is Swiped / Inserted. Please try again."));

            } else if (e instanceof DeviceRTException) {
                if (e.getMessage().contains("timeout")) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler,
                            -1, "No Card is Swiped / Inserted. Please try again."));

                } else {
                    if (e.getMessage().contains("Please Swipe the card again.")) {
                        handler.sendMessage(Message.obtain(this.handler, -1,
                                e.getMessage()));
                    } else {
                        handler.sendMessage(Message.obtain(this.handler, -1,
                                "Oops! Something went wrong. Please try again."));
                    }
                    disconnectDevice();

                }
            } else {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler,
                        -1, "Oops! Something went wrong. Please try again."));
            }
        }

    }

    /**
     * This method is used to cancel Transaction
     */
    private void cancelTransaction() {
        // The disconnect call is made before the cancel text is posted. Callers use this for a
        // user cancel and for an interrupted wait.
        disconnectDevice();
        handler.sendMessage(Message.obtain(handler,
                -1, "Transaction cancelled by Merchant/Customer."));
    }

    /**
     * Turns a device event into the caller's result. A successful event is returned as is and a
     * user cancel returns null. The event's own runtime exception is rethrown, a missing exception
     * becomes DeviceRTException -100, and a checked exception is wrapped in DeviceRTException
     * 1003.
     */
    private static <T extends AbstractProcessDeviceEvent> T checkEventResult(
            T resultEvent, int defaultExCode) {
        if (!resultEvent.isSuccess()) {
            if (resultEvent.isUserCanceled()) {
                return null;
            } else if (resultEvent.getException() == null) {
                throw new DeviceRTException(-100, "Unknown exception!"
                        + "defaultExCode:1003");
            } else if (resultEvent.getException() instanceof RuntimeException) {

                throw (RuntimeException) resultEvent.getException();
            } else {

                throw new DeviceRTException(1003,
                        "Open card reader meet error!",
                        resultEvent.getException());
            }
        }
        return resultEvent;
    }


    /**
     * Thsi method is used to clear the LCD of the card reader.
     */
    public final void clearLcd() {
        // A failure talking to the LCD disconnects the reader but posts nothing. Callers such as
        // the finally in openCardReader therefore continue normally.
        try {
            LCD lcd = (LCD) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_LCD);
            if (lcd != null) {
                lcd.clearScreen();
            }
        } catch (Exception e) {
            disconnectDevice();

        }
    }

    /**
     * This method used to sync the server time.
     *
     * @throws ServiceCallException
     */
    void fetchServerTime() throws ServiceCallException {
        // The request carries the decrypted user id and a token made by encrypting that id with
        // the text "token" appended.
        BaseVO sVO = new BaseVO();

        sVO.setUserId(credentialStore.decrypt(credentialStore.getStoredUserId()));
        sVO.setToken(credentialStore.encrypt(credentialStore.decrypt(credentialStore.getStoredUserId()) + "token"));
        response = HttpClientFactory.buildBaseRequest(hostUrl() + SERVER_TIME_PATH, sVO);
        byte[] responseBody = response.getResponseBody();
        // A 200 with a body sets serverTime, and a 200 with no body leaves it as it was. Any other
        // status throws ServiceCallException with the error text parsed from the body.
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            if ((responseBody) != null) {
                BaseVO serverTimeVO = new BaseVO();
                serverTimeVO = (BaseVO) JsonUtils.fromJson(responseBody, serverTimeVO);
                serverTime = serverTimeVO.getServerTime();

            }
        } else {
            throw new ServiceCallException(ErrorMessageParser.parse(responseBody));
        }
    }

    /**
     * This method used to disconnect card reader.
     */
    public static void disconnectDevice() {
        // Static, so it releases the one shared connection for every instance. It is called on
        // nearly every failure path, sometimes twice for one failure, as when showLcdMessage fails
        // after a disconnect.
        if (deviceManager != null) {
            deviceManager.disconnect();
        }
    }

    /**
     * starts a thread that runs the chip response task
     */
    private void startBackgroundTask() {
        // ChipResponseTask is given this processor after onEmvFinished has set tlvData and the
        // approved flag. Only a failure to create or start the thread reaches the catch.
        try {

            new Thread(new ChipResponseTask(this)).start();
        } catch (Exception e) {
            disconnectDevice();

            handler.sendMessage(Message.obtain(handler, -1,
                    "Technical error. Please try again."));
        }

    }

    /**
     * Clears the screen and then draws the text, with 5 as the display-time argument. Errors
     * disconnect the reader and are not reported.
     */
    protected final void showLcdMessage(String msg) {
        try {

            LCD lcd = (LCD) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_LCD);
            if (lcd != null) {
                lcd.clearScreen();
                lcd.drawWithinTime(msg, 5);
            }

        } catch (Exception e) {
            disconnectDevice();

        }
    }

    /**
     * This method is used to read the swipe.
     *
     * @param cardType
     * @return
     * @throws InterruptedException
     */
    private SwipResult readSwipe(int cardType) throws InterruptedException {

        // Requests the first, second and third tracks encrypted under working key 1 with
        // BY_MCP_MODEL. The result also carries the KSN and account data that processSwipe uses.
        Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(
                ModuleType.COMMON_SWIPER);

        this.ensureConnected();


        SwipResult swipResult = swiper.readEncryptResult(new SwiperReadModel[]{
                        SwiperReadModel.READ_FIRST_TRACK, SwiperReadModel.READ_SECOND_TRACK,
                        SwiperReadModel.READ_THIRD_TRACK},
                new WorkingKey(1), "BY_MCP_MODEL");
        // A non-success read becomes DeviceRTException 1003 "Deal to cancel". Its text contains
        // neither "timeout" nor the swipe-again text, so startSale reports it as the generic
        // message.
        if (swipResult.getRsltType() != SwipResultType.SUCCESS) {
            throw new DeviceRTException(1003, "Deal to cancel");
        }
        return swipResult;
    }

    /**
     * this method is used to process swipped card data.
     *
     * @param s
     * @param amt
     */
    private void processSwipe(final SwipResult s, final BigDecimal amt) {

        if (s != null) {

            // KSN and tracks are stored as hex strings. A missing track is stored as null, not as
            // an empty string.
            final byte[] ksn = s.getKsn();
            byte[] track1 = s.getFirstTrackData();
            byte[] track2 = s.getSecondTrackData();
            // The amount is rounded to two places with half-even before padding: 100.005 becomes
            // 100.00 and 100.015 becomes 100.02.
            hostRequest.setAmount(TransactionHelper.padAmount(amt.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
            hostRequest.setKsn(ISOUtils.hexString(ksn));
            hostRequest.setTrack1(track1 == null ? null : ISOUtils
                    .hexString(track1));
            hostRequest.setTrack2(track2 == null ? null : ISOUtils
                    .hexString(track2));
            // Marks the request as non-EMV; onRequestOnline sets this to true on the chip path.
            hostRequest.setEMVTransaction(false);
            hostRequest.setTerminalId(this.terminalSerial);
            hostRequest.setServiceCode(s.getServiceCode());
            hostRequest.setCardExpireDate(s.getValidDate());

            // For cash back, a null or empty cash back string goes to padAmount unchanged;
            // otherwise it is rounded half-even to two places like the amount.
            if ("Sale with cash back".equalsIgnoreCase(transactionType)) {
                hostRequest.setCashbackAmount(TransactionHelper.padAmount(cashBackAmount == null || cashBackAmount.isEmpty()
                        ? cashBackAmount : new BigDecimal(cashBackAmount).setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
            }

            // The account number from the swipe result is stored as the masked PAN, as is, without
            // further masking here.
            hostRequest.setMaskedPan(s.getAccount().getAcctNo());

            // Ask the server whether a PIN is needed, off the calling thread
            new Thread(new Runnable() {
                // Every failure, checked or unchecked, ends the same way: disconnect, then post
                // the exception message with what=-1.
                public void run() {
                    try {

                        // The PIN query carries only the account number, service code and terminal
                        // serial, not track data.
                        SwipePinAndSchemeVO l_SwipePinAndSchemeVO = new SwipePinAndSchemeVO();
                        l_SwipePinAndSchemeVO.setMaskedPan(s.getAccount().getAcctNo());
                        l_SwipePinAndSchemeVO.setServiceCode(s.getServiceCode());
                        l_SwipePinAndSchemeVO.setTerminalId(terminalSerial);
                        checkPinPrompt(l_SwipePinAndSchemeVO, s, amt);

                    } catch (ServiceCallException e) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
                    } catch (IOException e) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
                    } catch (MiuraException e) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
                    } catch (Exception e) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
                    }

                }
            }).start();

        } else {
            // A null swipe result posts its message before disconnecting.
            handler.sendMessage(Message.obtain(handler, -1,
                    "No data received from card, Please try again."));
            disconnectDevice();

        }

    }

    /**
     * This method is used to confirm whethere there is a need for pin prompt.
     *
     * @param l_SwipePinAndSchemeVO
     * @param s
     * @param amt
     * @throws ServiceCallException
     * @throws IOException
     * @throws MiuraException
     */
    private void checkPinPrompt(SwipePinAndSchemeVO l_SwipePinAndSchemeVO, SwipResult s, BigDecimal amt) throws ServiceCallException, IOException, MiuraException {

        // Same credential pair as fetchServerTime: the decrypted user id and the encrypted
        // id-plus-"token" value.
        l_SwipePinAndSchemeVO.setUserId(credentialStore.decrypt(credentialStore.getStoredUserId()));
        l_SwipePinAndSchemeVO.setToken(credentialStore.encrypt(credentialStore.decrypt(credentialStore.getStoredUserId()) + "token"));
        response = HttpClientFactory.buildSwipePinRequest(l_SwipePinAndSchemeVO, hostUrl() + PIN_PROMPT_NEEDED_PATH);
        byte[] responseBody = response.getResponseBody();
        // Only a 200 with a body is parsed. A non-200 with a body throws ServiceCallException,
        // which the processSwipe thread reports.
        if (response != null && responseBody != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            pinScheme = new SwipePinAndSchemeVO();
            pinScheme = (SwipePinAndSchemeVO) JsonUtils.fromJson(responseBody, pinScheme);
            // A true pin flag starts PIN entry on the reader; a false flag skips PIN and starts
            // PaymentResultRunnable directly.
            if (pinScheme.isPinFlag()) {
                try {

                    DeviceConnParams connParams = getConnParams();
                    if (connParams == null) {
                        return;
                    }
                    // No PIN is requested when the reader is connected as IM81CONNECTOR_V100 or
                    // the amount is null; the method just returns without a message.
                    if ((DeviceConnType.IM81CONNECTOR_V100 == connParams
                            .getConnectType())
                            || amt == null) {
                        return;
                    }

                    // PIN entry uses the account hash as its account input, so a null hash fails
                    // with DeviceRTException 1004 before the PIN pad opens.
                    String acctHashId = s.getAccount().getAcctHashId();

                    // wait for result
                    PinEntryListener listener = new PinEntryListener(CardPaymentProcessor.this);
                    if (acctHashId == null) {
                        throw new DeviceRTException(1004,
                                "AcctHash should not be null!");
                    }
                    PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(
                            ModuleType.COMMON_PININPUT);
                    // The PIN outcome is delivered to PinEntryListener, which was created with
                    // this processor, and not returned here.
                    pinInput.startStandardPinInput(new WorkingKey(3),
                            PinKeyConstants.PinKeys.KEY_MANAGE_TYPE,
                            AccountInputType.USE_ACCT_HASH,
                            acctHashId, 6, new byte[]{(byte) 0x46,
                                    (byte) 0x46, (byte) 0x46, (byte) 0x46,
                                    (byte) 0x46, (byte) 0x46, (byte) 0x46,
                                    (byte) 0x46, (byte) 0x46, (byte) 0x46},
                            true,
                            "Please enter the PIN",
                            30, TimeUnit.SECONDS, listener);

                } catch (Exception e) {

                    // The inner catch runs only if disconnecting or posting itself throws. Each of
                    // its branches disconnects again and posts that second exception's message.
                    try {

                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));

                    } catch (Exception ex) {
                        if (ex instanceof ProcessTimeoutException) {
                            disconnectDevice();
                            handler.sendMessage(Message.obtain(handler,
                                    -1, ex.getMessage()));

                        } else if (ex instanceof DeviceRTException) {
                            disconnectDevice();
                            handler.sendMessage(Message.obtain(handler,
                                    -1, ex.getMessage()));
                        } else {
                            disconnectDevice();
                            handler.sendMessage(Message.obtain(handler,
                                    -1, ex.getMessage()));
                        }
                    }
                }
            } else {
                // With no PIN needed, the next step runs on its own thread with this processor.
                new Thread(new PaymentResultRunnable(this)).start();
            }
        } else if (response != null && responseBody != null) {
            throw new ServiceCallException(ErrorMessageParser.parse(responseBody));
        }
    }

    /**
     * perform pin input for swiped cards
     *
     * @param s
     * @param amt
     * @throws Exception
     */
    private void requestSwipePin(final SwipResult s, final BigDecimal amt)
            throws Exception {
        try {

            // Same connection and amount guards as the PIN branch of checkPinPrompt. Entry is
            // started through startPinInput, whose null return ends the method at once.
            DeviceConnParams connParams = getConnParams();
            if (connParams == null) {
                return;
            }
            if ((DeviceConnType.IM81CONNECTOR_V100 == connParams
                    .getConnectType())
                    || amt == null) {
                return;
            }
            String acctHashId = s.getAccount().getAcctHashId();
            // wait for result
            PinEntryListener listener = new PinEntryListener(CardPaymentProcessor.this);
            PinInputEvent event = startPinInput(acctHashId, listener);
            if (event == null)
                return;
        } catch (Exception e) {
            disconnectDevice();
            handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
        }
    }

    /**
     * This method is used to send the hostrequest to the payment server.
     *
     * @param request
     * @throws ServiceCallException
     */

    void sendHostRequest(HostRequest request) throws ServiceCallException {
        // Endpoint choice: Pre Auth goes to PRE_AUTH_PATH; EMI goes to EMI_SALE_WITH_OPTION_PATH
        // when emiWithCode is set, otherwise EMI_SALE_PATH; every other type goes to
        // ONLINE_SALE_PATH.
        if ("Pre Auth"
                .equalsIgnoreCase(CardPaymentProcessor.this.transactionType)) {

            response = HttpClientFactory.buildPaymentRequest(this.context, request, hostUrl() + PRE_AUTH_PATH, this.transactionType, this.customerDetails, this.merchantRefNo);
        } else if ("EMI".equalsIgnoreCase(this.transactionType)) {
            if (this.emiWithCode) {
                response = HttpClientFactory.buildEmiPaymentRequest(this.context, request, hostUrl() + EMI_SALE_WITH_OPTION_PATH, this.transactionType, this.customerDetails, this.merchantRefNo, this.emiDetails);
            } else {
                response = HttpClientFactory.buildEmiPaymentRequest(this.context, request, hostUrl() + EMI_SALE_PATH, this.transactionType, this.customerDetails, this.merchantRefNo, this.emiDetails);
            }
        } else {
            if ("Cash @ POS"
                    .equalsIgnoreCase(CardPaymentProcessor.this.transactionType)) {
                // For Cash @ POS the whole sale amount is also sent as the cash back amount,
                // rounded half-even to two places and padded; for example, 250 is sent as the
                // padded form of 250.00.
                request.setCashbackAmount(TransactionHelper
                        .padAmount(new BigDecimal(CardPaymentProcessor.this.amount).setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()));
            }
            response = HttpClientFactory.buildPaymentRequest(this.context, request, hostUrl() + ONLINE_SALE_PATH, this.transactionType, this.customerDetails, this.merchantRefNo);
        }
        byte[] responseBody = response.getResponseBody();
        // On 200 the body is parsed into hostResponse. On any other status the LCD is cleared, the
        // reader disconnected and the parsed error posted, and the method then returns normally
        // without throwing.
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

            hostResponse = new HostResponse();
            hostResponse = (HostResponse) JsonUtils.fromJson(responseBody,
                    hostResponse);

            // Copied from every successful response, so a later response can reset it to false.
            pinVerified = hostResponse.isPinVerifiedFlag();
            if (pinVerified) {
                handler.sendMessage(Message.obtain(handler, 1021,
                        "PIN Received"));
            }
        } else {
            clearLcd();
            disconnectDevice();
            handler.sendMessage(Message.obtain(handler, -1,
                    ErrorMessageParser.parse(responseBody)));
        }

    }

    /**
     * This method used to enter the pin
     *
     * @param acctHash
     * @param listener
     * @return
     * @throws Exception
     */
    private static PinInputEvent startPinInput(String acctHash, DeviceEventListener<PinInputEvent> listener) throws Exception {
        // Static and always returns null; the entry result arrives through the listener. It uses
        // the same working key, hash-based account input, 6-digit maximum, padding and 30-second
        // timeout as checkPinPrompt.
        String msg = "Please enter the PIN";

        if (acctHash == null) {
            throw new DeviceRTException(1004,
                    "AcctHash should not be null!");
        }

        PinInput pinInput = (PinInput) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_PININPUT);

        pinInput.startStandardPinInput(new WorkingKey(3),
                PinKeyConstants.PinKeys.KEY_MANAGE_TYPE,
                AccountInputType.USE_ACCT_HASH,
                acctHash, 6, new byte[]{(byte) 0x46,
                        (byte) 0x46, (byte) 0x46, (byte) 0x46,
                        (byte) 0x46, (byte) 0x46, (byte) 0x46,
                        (byte) 0x46, (byte) 0x46, (byte) 0x46},
                true, msg,
                30, TimeUnit.SECONDS, listener);

        return null;

    }

    private static DeviceConnParams getConnParams() {
        // Returns the bundle that connectDevice attached, or null when there is no device. The
        // cast relies on that bundle being a DeviceConnParams.
        Device device = deviceManager.getDevice();
        return device == null ? null : (DeviceConnParams) device
                .getBundle();
    }

    /**
     * This method is used to build the tlv data from the emttransaction controller
     *
     * @param emvTransInfo
     * @param tlvTags
     * @return
     */
    private String buildTlvData(EmvTransInfo emvTransInfo, List<Integer> tlvTags) {

        // The kernel's external package is both the source of tag values and the place where extra
        // tags are appended before packing. The returned hex string joins each packed tag in the
        // order written below.
        TLVPackage tlvPackage = emvTransInfo.getExternalPackage();
        StringBuffer iccBuffer = new StringBuffer();
        if (tlvPackage != null) {

            // add include the target tags to icc domain.
            for (int i = 0; i < tlvTags.size(); i++) {

                // Each listed tag is appended again with its own value, and only tags with a value
                // are packed into the output, so a tag the card did not supply adds nothing.
                tlvPackage.append(tlvTags.get(i), tlvPackage
                        .getValue(tlvTags.get(i)));

                if (null != tlvPackage.getValue(tlvTags.get(i))) {
                    iccBuffer
                            .append(ISOUtils.hexString(tlvPackage.find(
                                    tlvTags.get(i)).pack()));

                }

            }
        }

        // When the kernel gives no card number, the PAN is taken from the track 2 equivalent data
        // as the hex characters before the first D; for example, hex 1234567890123456D2512 gives
        // 1234567890123456.
        byte[] track2 = emvTransInfo.getTrack_2_eqv_data();
        String cardNo = null;

        cardNo = emvTransInfo.getCardNo();
        if (cardNo == null) {
            String pan = ISOUtils.hexString(track2);
            int n = pan.indexOf("D");
            cardNo = ISOUtils.hexString(track2).substring(0, n);
        }
        // An odd-length number gets one trailing F so that it fills whole bytes; a 15-digit PAN
        // becomes 16 characters.
        if (cardNo.length() % 2 == 1) {
            StringBuffer sb = new StringBuffer(cardNo);
            sb.append("F");
            cardNo = sb.toString();
        }
        try {
            // Replace the middle digits of the PAN with 'F'
            int maskFrom = maskStart;
            // With maskStart 6 and maskEnd 4, a 16-character PAN keeps characters 0 to 5 and 12 to
            // 15, and the six in between are replaced. Exactly 10 characters leaves nothing to
            // replace. Fewer than 10 gives maskFrom greater than maskTo, which throws and leaves
            // C4 out.
            int maskTo = cardNo.length() - maskEnd;
            String mask = "";
            if (cardNo != null && !cardNo.equals("")) {
                if (maskFrom < 0) {
                    maskFrom = 0;
                }
                if (maskTo > cardNo.length()) {
                    maskTo = cardNo.length();
                }
                if (maskFrom > maskTo) {
                    throw new Exception("End index cannot be greater than start index");
                }
                int maskLength = maskTo - maskFrom;
                // The padding comes from ErrorMessageParser.repeat with F and the mask length, so
                // the visible characters keep their positions.
                if (maskLength != 0) {
                    String padding = ErrorMessageParser.repeat('F', maskLength);
                    if (cardNo == null) {
                        cardNo = null;
                    } else {
                        if (padding != null) {
                            mask = padding;
                        }
                        int length = cardNo.length();
                        if (maskFrom < 0) {
                            maskFrom = 0;
                        }
                        if (maskFrom > length) {
                            maskFrom = length;
                        }
                        if (maskTo < 0) {
                            maskTo = 0;
                        }
                        if (maskTo > length) {
                            maskTo = length;
                        }
                        if (maskFrom > maskTo) {
                            int swap = maskTo;
                            maskTo = maskFrom;
                            maskFrom = swap;
                        }
                        // Joins the kept prefix, the padding and the kept suffix. With a padding
                        // of maskLength characters, the masked PAN has the same length as its
                        // input.
                        cardNo = new StringBuilder(length + maskFrom - maskTo + mask.length() + 1)
                                .append(cardNo.substring(0, maskFrom))
                                .append(mask).append(cardNo.substring(maskTo)).toString();
                    }
                }
            } else {
                // An empty card number is sent as an empty C4 value.
                cardNo = "";
            }
            // The masked PAN is sent in tag C4
            tlvPackage.append(0xc4, cardNo);

            TLVMsg maskedPanMsg = tlvPackage
                    .find(0xc4);
            iccBuffer
                    .append(ISOUtils.hexString(maskedPanMsg.pack()));

        } catch (Exception e) {
            // A masking failure is printed and swallowed, so the ICC data is still returned,
            // without the masked PAN.
            System.out.print("" + e.toString());
            e.printStackTrace();
        }

        // When present, the script execution result is added as tag DF31 after the masked PAN.
        if (emvTransInfo.getScriptExecuteRslt() != null) {
            tlvPackage.append(0xdf31,
                    emvTransInfo.getScriptExecuteRslt());
            TLVMsg scriptResult = tlvPackage.find(0xdf31);
            iccBuffer.append(ISOUtils
                    .hexString(scriptResult.pack()));
        }
        if (emvTransInfo.getKsn() != null) {
            // A KSN longer than 10 bytes is split: ten bytes from offset 0 go into tag C0 and ten
            // bytes from offset 10 into tag C1, and only then is the online PIN block added as C7.
            // A KSN of 10 bytes or fewer goes whole into C0, with no C1 or C7.
            if (emvTransInfo.getKsn().length > 10) {

                byte[] ksn = ISOUtils.hex2byte(ISOUtils.hexString(
                        emvTransInfo.getKsn(), 0, 10));
                tlvPackage.append(0xc0, ksn);
                TLVMsg ksnMsg = tlvPackage.find(0xc0);
                iccBuffer.append(ISOUtils.hexString(ksnMsg
                        .pack()));
                byte[] pinksn = ISOUtils.hex2byte(ISOUtils.hexString(
                        emvTransInfo.getKsn(), 10, 10));
                tlvPackage.append(0xc1, pinksn);
                TLVMsg pinKsnMsg = tlvPackage
                        .find(0xc1);
                iccBuffer.append(ISOUtils
                        .hexString(pinKsnMsg.pack()));

                if (emvTransInfo.getOnLinePin() != null) {
                    byte[] pindata = emvTransInfo.getOnLinePin();
                    tlvPackage.append(0xc7, pindata);
                    TLVMsg pinDataMsg = tlvPackage.find(0xc7);
                    iccBuffer.append(ISOUtils
                            .hexString(pinDataMsg.pack()));
                }
            } else {
                tlvPackage.append(0xc0,
                        emvTransInfo.getKsn());
                TLVMsg ksnMsg = tlvPackage.find(0xc0);
                iccBuffer.append(ISOUtils.hexString(ksnMsg
                        .pack()));
            }
        }

        // When present, the PBOC 55 data is added last, as tag C2.
        if (emvTransInfo.getPboc_55_DATA() != null) {
            tlvPackage.append(
                    0xc2,
                    emvTransInfo.getPboc_55_DATA());
            TLVMsg pbocDataMsg = tlvPackage
                    .find(0xc2);
            iccBuffer.append(ISOUtils
                    .hexString(pbocDataMsg.pack()));
        }

        return iccBuffer.toString();
    }


    /**
     * Reader serial number, read in startSale and performRkiCheck. It is sent as the terminal id
     * and used as the key for FAIL markers.
     */
    String terminalSerial;

    /**
     * This class is used to handle all the activities resulted from the EMV controller .Its the important class in
     * card transaction.
     *
     */
    private final class EmvListener implements EmvControllerListener {

        @Override
        public void onEmvFinished(boolean approved, EmvTransInfo emvTransInfo) throws Exception {

            // An execute result of 252 is handled as a cancel before the approved flag is looked
            // at.
            if (emvTransInfo.getExecuteRslt().intValue() == 252) {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, -1,
                        "Transaction cancelled by Merchant/Customer."));

                return;
            }

            if (!approved) {

                // The first four bytes of the error code are read as an int: -5 ends with
                // "Application Blocked" and -18 with "Card Blocked", each drawn on the reader and
                // posted to the handler.
                int cardLockCode = ISOUtils.bytesToInt(emvTransInfo.getErrorcode(), 0,
                        4, false);
                if (cardLockCode == -5) {
                    try {
                        disconnectDevice();
                        showLcdMessage("Application Blocked");
                        handler.sendMessage(Message.obtain(handler, -1, "Application Blocked"));

                    } catch (Exception e) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
                    }
                } else if (cardLockCode == -18) {
                    try {
                        disconnectDevice();
                        showLcdMessage("Card Blocked");
                        handler.sendMessage(Message.obtain(handler, -1, "Card Blocked"));

                    } catch (Exception e) {
                        handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
                    }
                } else {
                    // Execute result 2 ends with a denial message unless onRequestOnline has
                    // already received issuer data. In that case the declined result is still
                    // passed on with approved set to false.
                    if (emvTransInfo.getExecuteRslt().intValue() == 2 && !denialAllowed) {
                        try {
                            showLcdMessage("The transaction is denial.");
                            disconnectDevice();
                            handler.sendMessage(Message.obtain(handler, -1, "The transaction is denial."));
                        } catch (Exception e) {
                            disconnectDevice();
                            handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
                        }
                        return;
                    } else {

                        CardPaymentProcessor.this.hostRequest
                                .setTransactionApproved(false);

                        // tlvData is set before startBackgroundTask, so the task started next
                        // finds it on this processor.
                        CardPaymentProcessor.this.tlvData = buildTlvData(emvTransInfo, tlvTags);
                        startBackgroundTask();
                    }
                }
            } else {
                // An approved result follows the same path as a passed-on decline, differing only
                // in the approved flag sent onward.
                CardPaymentProcessor.this.hostRequest.setTransactionApproved(true);
                CardPaymentProcessor.this.tlvData = buildTlvData(emvTransInfo, tlvTags);
                startBackgroundTask();
            }
        }

        @Override
        public void onError(EmvTransController controller, Exception error) {
            // Errors whose message contains "timeout" become "Transaction time out!"; all others
            // get the generic text.
            if (error.getMessage().contains("timeout")) {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, -1,
                        "Transaction time out!"));
            } else {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, -1,
                        "Oops! Something went wrong. Please try again."));
            }
        }

        @Override
        public void onFallback(EmvTransInfo emvTransInfo) throws Exception {

            // The fallback flag is set on the shared hostRequest before the swipe-only read
            // starts, so the swipe that follows is sent with it set.
            hostRequest.setIsFallbackTransaction("true");
            startSwipeSale();

        }

        @Override
        public void onRequestOnline(final EmvTransController controller,
                                    final EmvTransInfo emvTransInfo) throws Exception {

            // -18 in the error code stops here with "Card Blocked" and no host call.
            if (emvTransInfo.getErrorcode() != null
                    && ISOUtils.bytesToInt(emvTransInfo.getErrorcode(),
                    0, 4, false) == -18) {
                try {
                    disconnectDevice();
                    showLcdMessage("Card Blocked");
                    handler.sendMessage(Message.obtain(handler, -1, "Card Blocked"));
                } catch (Exception e) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
                }
            } else {
                // The host call runs on a new thread so that this callback returns. The controller
                // is captured and resumed through secondIssuance from that thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The ICC data is the buildTlvData hex string converted to bytes,
                            // followed by terminal id and the EMV flag before sending.
                            hostRequest.setIccData(ISOUtil.hex2byte(buildTlvData(emvTransInfo, tlvTags)));
                            hostRequest.setTerminalId(terminalSerial);
                            hostRequest.setEMVTransaction(true);

                            sendHostRequest(hostRequest);
                            // Only a response that carries ICC data leads to secondIssuance;
                            // without it this thread ends after sendHostRequest.
                            if (hostResponse != null
                                    && hostResponse.getICCData() != null) {
                                String secondGenerateAC = (ISOUtil
                                        .hexString(hostResponse.getICCData()));

                                // Set before second issuance so that a later execute result of 2
                                // in onEmvFinished is passed on, instead of ending as a denial.
                                denialAllowed = true;

                                SimpleTLVPackage tlvPackage = new SimpleTLVPackage();

                                // The hex string is turned back into packed bytes with str2bcd and
                                // then unpacked as TLV.
                                tlvPackage.unpack(ISOUtils.str2bcd(
                                        secondGenerateAC, true));

                                SecondIssuanceRequest secondReq = new SecondIssuanceRequest();
                                // Tag 89 becomes the authorisation code, tag 91 the issuer
                                // authentication data and tag 8A the response code as a String.
                                // Tags 71 and 72 are added only when present.
                                secondReq
                                        .setAuthorisationCode((tlvPackage
                                                .getValue(0x89)));
                                secondReq
                                        .setIssuerAuthenticationData((tlvPackage
                                                .getValue(0x91)));
                                secondReq
                                        .setAuthorisationResponseCode(new String(
                                                (tlvPackage.getValue(0x8a))));
                                if (tlvPackage.getValue(0x71) != null) {
                                    secondReq
                                            .setIssuerScriptTemplate1((tlvPackage
                                                    .getValue(0x71)));
                                }
                                if (tlvPackage.getValue(0x72) != null) {
                                    secondReq
                                            .setIssuerScriptTemplate2((tlvPackage
                                                    .getValue(0x72)));
                                }

                                controller.secondIssuance(secondReq);
                            }

                        } catch (ServiceCallException e) {
                            // Host failures post what=1034 with the exception text, not -1. The
                            // LCD is cleared and the reader disconnected in both catches.
                            clearLcd();
                            handler.sendMessage(Message.obtain(handler,
                                    1034, e.getMessage()));
                            disconnectDevice();

                            return;
                        } catch (Exception e) {
                            clearLcd();

                            disconnectDevice();
                            handler.sendMessage(Message.obtain(handler,
                                    1034, e.getMessage()));
                        }
                    }
                }).start();
            }


        }

        /**
         * No action. Chip card PIN settings are set on the module in openCardReader before the
         * kernel starts.
         */
        @Override
        public void onRequestPinEntry(EmvTransController controller, EmvTransInfo emvTransInfo) throws Exception {

        }

        /**
         * No action; application selection is left entirely to the kernel.
         */
        @Override
        public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo emvTransInfo) throws Exception {

        }

        /**
         * No action is taken for the transfer confirmation request.
         */
        @Override
        public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo emvTransInfo) throws Exception {

        }

    }

    /**
     * Adds an AID configuration to the EmvModule.
     */
    private static void addAidWithRiskData(byte[] Aid, int AppSelectIndicator,
                                           byte[] AppVersionNumberTerminal, byte[] TacDefault,
                                           byte[] TacOnLine, byte[] TacDenial,
                                           byte[] TerminalFloorLimit, byte[] ThresholdValueForBiasedRandomSelection,
                                           int MaxTargetPercentageForBiasedRandomSelection,
                                           int TargetPercentageForRandomSelection,
                                           byte[] DefaultDDOL, int OnLinePinCapability,
                                           byte[] EcTransLimit, byte[] NciccOffLineFloorLimit,
                                           byte[] NciccTransLimit, byte[] NciccCVMLimit,
                                           int CoreConfigType, byte[] riskManagementData) throws Exception {
        // Builds one AIDConfig from table values and adds it to the EMV module of the shared
        // device. A false return from addAID becomes an exception whose text reaches the handler
        // through the caller's catch.
        EmvModule mEmv = (EmvModule) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_EMV);

        AIDConfig config = new AIDConfig();
        config.setAid(Aid);
        config.setAppSelectIndicator(0);
        config.setAppVersionNumberTerminal(AppVersionNumberTerminal);
        config.setTacDefault(TacDefault);
        config.setTacOnLine(TacOnLine);

        config.setTacDenial(TacDenial);
        config.setDefaultDDOL(DefaultDDOL);
        config.setTerminalFloorLimit(TerminalFloorLimit);
        config
                .setThresholdValueForBiasedRandomSelection(ThresholdValueForBiasedRandomSelection);

        config
                .setMaxTargetPercentageForBiasedRandomSelection(0);
        config
                .setTargetPercentageForRandomSelection(0);
        config.setDefaultDDOL(DefaultDDOL);
        config.setOnLinePinCapability(1);
        config.setEcTransLimit(EcTransLimit);

        config.setNciccOffLineFloorLimit(NciccOffLineFloorLimit);
        config.setNciccTransLimit(NciccTransLimit);
        config.setNciccCVMLimit(NciccCVMLimit);
        config.setEcCapability(1);
        config.setCoreConfigType(8);
        // Risk management data is the one field this variant writes that addAid does not.
        config.setRiskManagmentData(riskManagementData);
        // The failure text here has no MPAY code, unlike addAid and addCaPublicKey.
        if (!mEmv.addAID(config)) {
            throw new Exception("Software update failed. please contact support team.");
        }
    }


    /**
     * Same as addAidWithRiskData but without risk management data, and with the caller's core
     * config type written to the config. Its failure text ends with MPAY-100144.
     */
    private static void addAid(byte[] Aid, int AppSelectIndicator,
                               byte[] AppVersionNumberTerminal, byte[] TacDefault,
                               byte[] TacOnLine, byte[] TacDenial,
                               byte[] TerminalFloorLimit, byte[] ThresholdValueForBiasedRandomSelection,
                               int MaxTargetPercentageForBiasedRandomSelection,
                               int TargetPercentageForRandomSelection,
                               byte[] DefaultDDOL, int OnLinePinCapability,
                               byte[] EcTransLimit, byte[] NciccOffLineFloorLimit,
                               byte[] NciccTransLimit, byte[] NciccCVMLimit,
                               int CoreConfigType) throws Exception {
        EmvModule mEmv = (EmvModule) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_EMV);

        AIDConfig config = new AIDConfig();
        config.setAid(Aid);
        config.setAppSelectIndicator(0);
        config.setAppVersionNumberTerminal(AppVersionNumberTerminal);
        config.setTacDefault(TacDefault);
        config.setTacOnLine(TacOnLine);

        config.setTacDenial(TacDenial);
        config.setDefaultDDOL(DefaultDDOL);
        config.setTerminalFloorLimit(TerminalFloorLimit);
        config
                .setThresholdValueForBiasedRandomSelection(ThresholdValueForBiasedRandomSelection);

        config
                .setMaxTargetPercentageForBiasedRandomSelection(0);
        config
                .setTargetPercentageForRandomSelection(0);
        config.setDefaultDDOL(DefaultDDOL);
        config.setOnLinePinCapability(1);
        config.setEcTransLimit(EcTransLimit);

        config.setNciccOffLineFloorLimit(NciccOffLineFloorLimit);
        config.setNciccTransLimit(NciccTransLimit);
        config.setNciccCVMLimit(NciccCVMLimit);
        config.setEcCapability(1);
        config.setCoreConfigType(CoreConfigType);

        // The first false return aborts loading, because the exception propagates to the catch in
        // startSale or loadAidsAndKeys.
        if (!mEmv.addAID(config)) {
            throw new Exception("Software update failed. please contact support team.\nMPAY-100144");
        }
    }

    /**
     * Asks the key server whether a key envelope exists for this reader. It sends the reader's
     * public key modulus, serial and user credentials, and on response code 000 with a usable
     * envelope starts DukptKeyLoader on a new thread.
     */
    void performRkiCheck() {
        if (deviceManager.getDevice().isAlive()) {
            DeviceInfo deviceInfo = deviceManager.getDevice().getDeviceInfo();
            this.terminalSerial = deviceInfo.getSN();
            pinInput = (PinInput) deviceManager.getDevice().getStandardModule(
                    ModuleType.COMMON_PININPUT);

            // The public key is read with NOKEY_TYPE and index 1. A null key means no check can be
            // made, and FAIL is stored under the serial.
            PublicKey readerPublicKey = pinInput.getPublicKey(LoadPKType.NOKEY_TYPE,
                    1);
            if (readerPublicKey != null) {
                String rsaPublicKey = ISOUtil.hexString(readerPublicKey.getPkModule());
                try {
                    RKI_Checkvo l_RKI_Checkvo = new RKI_Checkvo();
                    l_RKI_Checkvo.setRsaPublicKey(rsaPublicKey);
                    l_RKI_Checkvo.setTerminalID(this.terminalSerial);
                    l_RKI_Checkvo.setToken(credentialStore.encrypt(credentialStore.decrypt(credentialStore.getStoredUserId()) + "token"));
                    l_RKI_Checkvo.setUserID(credentialStore.decrypt(credentialStore.getStoredUserId()));
                    ServiceHttpClient httpRequest = new ServiceHttpClient(
                            System.getProperty("mpos.rki.url", RKI_CHECK_URL));
                    // The JSON body is posted only when serialisation gives bytes; the status and
                    // body are read either way.
                    httpRequest.addHeader("Content-Type",
                            "application/json");


                    byte[] bytes = JsonUtils.toJsonBytes(l_RKI_Checkvo);


                    if (bytes != null) {
                        ArrayList<HttpEntity> entities = new ArrayList<HttpEntity>();
                        entities.add(new ByteArrayEntity(bytes));
                        httpRequest.postEntities(entities);
                    }
                    // Stored as the shared response so the same status and body handling is used
                    // as for other calls.
                    response = httpRequest;
                    byte[] responseBody = response.getResponseBody();
                    if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, -1,
                                ErrorMessageParser.parse(responseBody)));
                    } else {
                        if ((responseBody) != null) {
                            RKI_Checkvo temp = new RKI_Checkvo();
                            l_RKI_Checkvo = (RKI_Checkvo) JsonUtils.fromJson(
                                    responseBody, temp);
                            // The response code has to be 000, and the envelope has to be
                            // non-empty and not the text null; otherwise MPAY-100143 is posted.
                            if (l_RKI_Checkvo.getResponseCode() != null
                                    && !l_RKI_Checkvo.getResponseCode()
                                    .isEmpty()
                                    && l_RKI_Checkvo.getResponseCode()
                                    .equalsIgnoreCase("000")) {
                                if (l_RKI_Checkvo.getDigitalEnvelope() != null && !l_RKI_Checkvo.getDigitalEnvelope().isEmpty() && !l_RKI_Checkvo.getDigitalEnvelope().equals("null")) {
                                    String digitalEnvelope = l_RKI_Checkvo
                                            .getDigitalEnvelope();
                                    new Thread(new DukptKeyLoader(this,
                                            digitalEnvelope)).start();
                                } else {
                                    disconnectDevice();
                                    handler.sendMessage(Message.obtain(handler,
                                            -1,
                                            "Software update failed. please contact support team.\nMPAY-100143"));
                                }
                            } else {
                                // Any other response code is reported as the service being
                                // temporarily unavailable.
                                disconnectDevice();
                                handler.sendMessage(Message.obtain(handler,
                                        -1,
                                        "Temporarily service not avaliable"));
                            }
                        }
                    }
                } catch (Exception e) {
                    disconnectDevice();

                    handler.sendMessage(Message.obtain(handler, -1,
                            e.getMessage()));
                }
            } else {
                disconnectDevice();
                credentialStore.putValue(terminalSerial, "FAIL");
                credentialStore.commit();
                handler.sendMessage(Message.obtain(handler, -1,
                        "Software update failed. please contact support team."));
            }
        } else {
            disconnectDevice();
            credentialStore.putValue(terminalSerial, "FAIL");
            credentialStore.commit();
            handler.sendMessage(Message.obtain(handler, -1,
                    "Device connection refused"));
        }
    }

    /**
     * Same check as performRkiCheck, but with a modulus from the caller and a request built
     * through HttpClientFactory.buildRkiCheckRequest. On success it continues through
     * startDigitalEnvelope.
     */
    private void rkiCheckWithModulus(String modulus) {
        try {
            RKI_Checkvo rkiCheckVO = new RKI_Checkvo();
            rkiCheckVO.setRsaPublicKey(modulus);
            rkiCheckVO.setTerminalID(this.terminalSerial);
            rkiCheckVO.setToken(credentialStore.encrypt(credentialStore.decrypt(credentialStore.getStoredUserId()) + "token"));
            rkiCheckVO.setUserID(credentialStore.decrypt(credentialStore.getStoredUserId()));


            response = HttpClientFactory.buildRkiCheckRequest(System.getProperty("mpos.rki.url", RKI_CHECK_URL), rkiCheckVO);
            byte[] responseBody = response.getResponseBody();
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, -1, ErrorMessageParser.parse(responseBody)));
            } else {
                if ((responseBody) != null) {
                    RKI_Checkvo temp = new RKI_Checkvo();
                    rkiCheckVO = (RKI_Checkvo) JsonUtils.fromJson(responseBody, temp);
                    if (rkiCheckVO.getResponseCode() != null && !rkiCheckVO.getResponseCode().isEmpty() && rkiCheckVO.getResponseCode().equalsIgnoreCase("000")) {
                        if (rkiCheckVO.getDigitalEnvelope() != null && !rkiCheckVO.getDigitalEnvelope().isEmpty() && !rkiCheckVO.getDigitalEnvelope().equals("null")) {
                            startDigitalEnvelope(rkiCheckVO.getDigitalEnvelope());
                        } else {
                            disconnectDevice();
                            handler.sendMessage(Message.obtain(handler, -1, "Software update failed. please contact support team.\nMPAY-100143"));

                        }
                    } else {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, -1, "Temporarily service not avaliable"));
                    }
                }
            }


        } catch (Exception e) {
            disconnectDevice();

            handler.sendMessage(Message.obtain(handler, -1, e.getMessage()));
        }

    }

    private void startDigitalEnvelope(String digitalEnvelope) {
        // The loader thread is given this processor and the envelope text from the key server.
        new Thread(new DukptKeyLoader(this, digitalEnvelope)).start();
    }

    /**
     * Same AID sequence as the no-key branch of startSale, ending in startDeferredLoad. Any
     * failure stores FAIL under the serial before posting.
     */
    private void loadAidsAndKeys() {


        try {
            addAid(AidTable.AID_1, 0, AidTable.APP_VERSION_1, AidTable.TAC_DEFAULT_1,
                    AidTable.TAC_ONLINE_1, AidTable.TAC_DENIAL_1, AidTable.FLOOR_LIMIT_1,
                    AidTable.THRESHOLD_1, 0, 0,
                    AidTable.DDOL_1, 1, AidTable.EC_TRANS_LIMIT_1,
                    AidTable.CL_FLOOR_LIMIT_1, AidTable.CL_TRANS_LIMIT_1, AidTable.CL_CVM_LIMIT_1,
                    4);

            addAid(AidTable.AID_2, 0, AidTable.APP_VERSION_2, AidTable.TAC_DEFAULT_2,
                    AidTable.TAC_ONLINE_2, AidTable.TAC_DENIAL_2, AidTable.FLOOR_LIMIT_2,
                    AidTable.THRESHOLD_2, 0, 0,
                    AidTable.DDOL_2, 1, AidTable.EC_TRANS_LIMIT_2,
                    AidTable.CL_FLOOR_LIMIT_2, AidTable.CL_TRANS_LIMIT_2, AidTable.CL_CVM_LIMIT_2,
                    4);

            addAid(AidTable.AID_3, 0, AidTable.APP_VERSION_3, AidTable.TAC_DEFAULT_3,
                    AidTable.TAC_ONLINE_3, AidTable.TAC_DENIAL_3, AidTable.FLOOR_LIMIT_3,
                    AidTable.THRESHOLD_3, 0, 0,
                    AidTable.DDOL_3, 1, AidTable.EC_TRANS_LIMIT_3,
                    AidTable.CL_FLOOR_LIMIT_3, AidTable.CL_TRANS_LIMIT_3, AidTable.CL_CVM_LIMIT_3,
                    4);

            addAid(AidTable.AID_4, 0, AidTable.APP_VERSION_4, AidTable.TAC_DEFAULT_4,
                    AidTable.TAC_ONLINE_4, AidTable.TAC_DENIAL_4, AidTable.FLOOR_LIMIT_4,
                    AidTable.THRESHOLD_4, 0, 0,
                    AidTable.DDOL_4, 1, AidTable.EC_TRANS_LIMIT_4,
                    AidTable.CL_FLOOR_LIMIT_4, AidTable.CL_TRANS_LIMIT_4, AidTable.CL_CVM_LIMIT_4,
                    32);

            addAid(AidTable.AID_5, 0, AidTable.APP_VERSION_5, AidTable.TAC_DEFAULT_5,
                    AidTable.TAC_ONLINE_5, AidTable.TAC_DENIAL_5, AidTable.FLOOR_LIMIT_5,
                    AidTable.THRESHOLD_5, 0, 0,
                    AidTable.DDOL_5, 1, AidTable.EC_TRANS_LIMIT_5,
                    AidTable.CL_FLOOR_LIMIT_5, AidTable.CL_TRANS_LIMIT_5, AidTable.CL_CVM_LIMIT_5,
                    32);

            addAid(AidTable.AID_6, 0, AidTable.APP_VERSION_6, AidTable.TAC_DEFAULT_6,
                    AidTable.TAC_ONLINE_6, AidTable.TAC_DENIAL_6, AidTable.FLOOR_LIMIT_6,
                    AidTable.THRESHOLD_6, 0, 0,
                    AidTable.DDOL_6, 1, AidTable.EC_TRANS_LIMIT_6,
                    AidTable.CL_FLOOR_LIMIT_6, AidTable.CL_TRANS_LIMIT_6, AidTable.CL_CVM_LIMIT_6,
                    32);

            addAid(AidTable.AID_7, 0, AidTable.APP_VERSION_7, AidTable.TAC_DEFAULT_7,
                    AidTable.TAC_ONLINE_7, AidTable.TAC_DENIAL_7, AidTable.FLOOR_LIMIT_7,
                    AidTable.THRESHOLD_7, 0, 0,
                    AidTable.DDOL_7, 1, AidTable.EC_TRANS_LIMIT_7,
                    AidTable.CL_FLOOR_LIMIT_7, AidTable.CL_TRANS_LIMIT_7, AidTable.CL_CVM_LIMIT_7,
                    32);

            addAid(AidTable.AID_8, 0, AidTable.APP_VERSION_8, AidTable.TAC_DEFAULT_8,
                    AidTable.TAC_ONLINE_8, AidTable.TAC_DENIAL_8, AidTable.FLOOR_LIMIT_8,
                    AidTable.THRESHOLD_8, 0, 0,
                    AidTable.DDOL_8, 1, AidTable.EC_TRANS_LIMIT_8,
                    AidTable.CL_FLOOR_LIMIT_8, AidTable.CL_TRANS_LIMIT_8, AidTable.CL_CVM_LIMIT_8,
                    32);

            addAid(AidTable.AID_9, 0, AidTable.APP_VERSION_9, AidTable.TAC_DEFAULT_9,
                    AidTable.TAC_ONLINE_9, AidTable.TAC_DENIAL_9, AidTable.FLOOR_LIMIT_9,
                    AidTable.THRESHOLD_9, 0, 0,
                    AidTable.DDOL_9, 1, AidTable.EC_TRANS_LIMIT_9,
                    AidTable.CL_FLOOR_LIMIT_9, AidTable.CL_TRANS_LIMIT_9, AidTable.CL_CVM_LIMIT_9,
                    32);

            addAid(AidTable.AID_10, 0, AidTable.APP_VERSION_10, AidTable.TAC_DEFAULT_10,
                    AidTable.TAC_ONLINE_10, AidTable.TAC_DENIAL_10, AidTable.FLOOR_LIMIT_10,
                    AidTable.THRESHOLD_10, 0, 0,
                    AidTable.DDOL_10, 1, AidTable.EC_TRANS_LIMIT_10,
                    AidTable.CL_FLOOR_LIMIT_10, AidTable.CL_TRANS_LIMIT_10, AidTable.CL_CVM_LIMIT_10,
                    32);

            // Second pass for AIDs 4 to 10 with the _ALT contactless limits, in the same order as
            // startSale.
            addAid(AidTable.AID_4, 0, AidTable.APP_VERSION_4, AidTable.TAC_DEFAULT_4,
                    AidTable.TAC_ONLINE_4, AidTable.TAC_DENIAL_4, AidTable.FLOOR_LIMIT_4,
                    AidTable.THRESHOLD_4, 0, 0,
                    AidTable.DDOL_4, 1, AidTable.EC_TRANS_LIMIT_4,
                    AidTable.CL_FLOOR_LIMIT_4_ALT, AidTable.CL_TRANS_LIMIT_4_ALT, AidTable.CL_CVM_LIMIT_4_ALT,
                    32);

            addAid(AidTable.AID_5, 0, AidTable.APP_VERSION_5, AidTable.TAC_DEFAULT_5,
                    AidTable.TAC_ONLINE_5, AidTable.TAC_DENIAL_5, AidTable.FLOOR_LIMIT_5,
                    AidTable.THRESHOLD_5, 0, 0,
                    AidTable.DDOL_5, 1, AidTable.EC_TRANS_LIMIT_5,
                    AidTable.CL_FLOOR_LIMIT_5_ALT, AidTable.CL_TRANS_LIMIT_5_ALT, AidTable.CL_CVM_LIMIT_5_ALT,
                    32);

            addAid(AidTable.AID_6, 0, AidTable.APP_VERSION_6, AidTable.TAC_DEFAULT_6,
                    AidTable.TAC_ONLINE_6, AidTable.TAC_DENIAL_6, AidTable.FLOOR_LIMIT_6,
                    AidTable.THRESHOLD_6, 0, 0,
                    AidTable.DDOL_6, 1, AidTable.EC_TRANS_LIMIT_6,
                    AidTable.CL_FLOOR_LIMIT_6_ALT, AidTable.CL_TRANS_LIMIT_6_ALT, AidTable.CL_CVM_LIMIT_6_ALT,
                    32);

            addAid(AidTable.AID_7, 0, AidTable.APP_VERSION_7, AidTable.TAC_DEFAULT_7,
                    AidTable.TAC_ONLINE_7, AidTable.TAC_DENIAL_7, AidTable.FLOOR_LIMIT_7,
                    AidTable.THRESHOLD_7, 0, 0,
                    AidTable.DDOL_7, 1, AidTable.EC_TRANS_LIMIT_7,
                    AidTable.CL_FLOOR_LIMIT_7_ALT, AidTable.CL_TRANS_LIMIT_7_ALT, AidTable.CL_CVM_LIMIT_7_ALT,
                    32);

            addAid(AidTable.AID_8, 0, AidTable.APP_VERSION_8, AidTable.TAC_DEFAULT_8,
                    AidTable.TAC_ONLINE_8, AidTable.TAC_DENIAL_8, AidTable.FLOOR_LIMIT_8,
                    AidTable.THRESHOLD_8, 0, 0,
                    AidTable.DDOL_8, 1, AidTable.EC_TRANS_LIMIT_8,
                    AidTable.CL_FLOOR_LIMIT_8_ALT, AidTable.CL_TRANS_LIMIT_8_ALT, AidTable.CL_CVM_LIMIT_8_ALT,
                    32);

            addAid(AidTable.AID_9, 0, AidTable.APP_VERSION_9, AidTable.TAC_DEFAULT_9,
                    AidTable.TAC_ONLINE_9, AidTable.TAC_DENIAL_9, AidTable.FLOOR_LIMIT_9,
                    AidTable.THRESHOLD_9, 0, 0,
                    AidTable.DDOL_9, 1, AidTable.EC_TRANS_LIMIT_9,
                    AidTable.CL_FLOOR_LIMIT_9_ALT, AidTable.CL_TRANS_LIMIT_9_ALT, AidTable.CL_CVM_LIMIT_9_ALT,
                    32);

            addAid(AidTable.AID_10, 0, AidTable.APP_VERSION_10, AidTable.TAC_DEFAULT_10,
                    AidTable.TAC_ONLINE_10, AidTable.TAC_DENIAL_10, AidTable.FLOOR_LIMIT_10,
                    AidTable.THRESHOLD_10, 0, 0,
                    AidTable.DDOL_10, 1, AidTable.EC_TRANS_LIMIT_10,
                    AidTable.CL_FLOOR_LIMIT_10_ALT, AidTable.CL_TRANS_LIMIT_10_ALT, AidTable.CL_CVM_LIMIT_10_ALT,
                    32);

            addAid(AidTable.AID_11, 0, AidTable.APP_VERSION_11, AidTable.TAC_DEFAULT_11,
                    AidTable.TAC_ONLINE_11, AidTable.TAC_DENIAL_11, AidTable.FLOOR_LIMIT_11,
                    AidTable.THRESHOLD_11, 0, 0,
                    AidTable.DDOL_11, 1, AidTable.EC_TRANS_LIMIT_11,
                    AidTable.CL_FLOOR_LIMIT_11, AidTable.CL_TRANS_LIMIT_11, AidTable.CL_CVM_LIMIT_11,
                    136);
            addAid(AidTable.AID_12, 0, AidTable.APP_VERSION_12, AidTable.TAC_DEFAULT_12,
                    AidTable.TAC_ONLINE_12, AidTable.TAC_DENIAL_12, AidTable.FLOOR_LIMIT_12,
                    AidTable.THRESHOLD_12, 0, 0,
                    AidTable.DDOL_12, 1, AidTable.EC_TRANS_LIMIT_12,
                    AidTable.CL_FLOOR_LIMIT_12, AidTable.CL_TRANS_LIMIT_12, AidTable.CL_CVM_LIMIT_12,
                    136);
            addAid(AidTable.AID_13, 0, AidTable.APP_VERSION_13, AidTable.TAC_DEFAULT_13,
                    AidTable.TAC_ONLINE_13, AidTable.TAC_DENIAL_13, AidTable.FLOOR_LIMIT_13,
                    AidTable.THRESHOLD_13, 0, 0,
                    AidTable.DDOL_13, 1, AidTable.EC_TRANS_LIMIT_13,
                    AidTable.CL_FLOOR_LIMIT_13, AidTable.CL_TRANS_LIMIT_13, AidTable.CL_CVM_LIMIT_13,
                    136);
            addAid(AidTable.AID_14, 0, AidTable.APP_VERSION_14, AidTable.TAC_DEFAULT_14,
                    AidTable.TAC_ONLINE_14, AidTable.TAC_DENIAL_14, AidTable.FLOOR_LIMIT_14,
                    AidTable.THRESHOLD_14, 0, 0,
                    AidTable.DDOL_14, 1, AidTable.EC_TRANS_LIMIT_14,
                    AidTable.CL_FLOOR_LIMIT_14, AidTable.CL_TRANS_LIMIT_14, AidTable.CL_CVM_LIMIT_14,
                    136);
            addAid(AidTable.AID_15, 0, AidTable.APP_VERSION_15, AidTable.TAC_DEFAULT_15,
                    AidTable.TAC_ONLINE_15, AidTable.TAC_DENIAL_15, AidTable.FLOOR_LIMIT_15,
                    AidTable.THRESHOLD_15, 0, 0,
                    AidTable.DDOL_15, 1, AidTable.EC_TRANS_LIMIT_15,
                    AidTable.CL_FLOOR_LIMIT_15, AidTable.CL_TRANS_LIMIT_15, AidTable.CL_CVM_LIMIT_15,
                    136);
            addAid(AidTable.AID_16, 0, AidTable.APP_VERSION_16, AidTable.TAC_DEFAULT_16,
                    AidTable.TAC_ONLINE_16, AidTable.TAC_DENIAL_16, AidTable.FLOOR_LIMIT_16,
                    AidTable.THRESHOLD_16, 0, 0,
                    AidTable.DDOL_16, 1, AidTable.EC_TRANS_LIMIT_16,
                    AidTable.CL_FLOOR_LIMIT_16, AidTable.CL_TRANS_LIMIT_16, AidTable.CL_CVM_LIMIT_16,
                    136);
            // these two entries also carry risk management data (tag 9F1D)
            addAidWithRiskData(AidTable.AID_17, 0, AidTable.APP_VERSION_17, AidTable.TAC_DEFAULT_17,
                    AidTable.TAC_ONLINE_17, AidTable.TAC_DENIAL_17, AidTable.FLOOR_LIMIT_17,
                    AidTable.THRESHOLD_17, 0, 0,
                    AidTable.DDOL_17, 1, AidTable.EC_TRANS_LIMIT_17,
                    AidTable.CL_FLOOR_LIMIT_17, AidTable.CL_TRANS_LIMIT_17, AidTable.CL_CVM_LIMIT_17,
                    8, AidTable.RISK_DATA_17);

            addAidWithRiskData(AidTable.AID_18, 0, AidTable.APP_VERSION_18, AidTable.TAC_DEFAULT_18,
                    AidTable.TAC_ONLINE_18, AidTable.TAC_DENIAL_18, AidTable.FLOOR_LIMIT_18,
                    AidTable.THRESHOLD_18, 0, 0,
                    AidTable.DDOL_18, 1, AidTable.EC_TRANS_LIMIT_18,
                    AidTable.CL_FLOOR_LIMIT_18, AidTable.CL_TRANS_LIMIT_18, AidTable.CL_CVM_LIMIT_18,
                    8, AidTable.RISK_DATA_18);

            // Reached only when every AID was accepted.
            startDeferredLoad();
        } catch (Exception e) {
            disconnectDevice();
            credentialStore.putValue(terminalSerial, "FAIL");

            credentialStore.commit();
            handler.sendMessage(Message.obtain(handler, -1,
                    e.getMessage()));

        }
    }

    /**
     * Starts the EMV configuration loader thread
     */
    private void startDeferredLoad() {
        // Starts EmvConfigLoader on a new thread with this processor, as startSale does after its
        // AID loop.
        new Thread(new EmvConfigLoader(this)).start();

    }

    /**
     * Adds a CA public key to the EMV module
     *
     * @param mEmv
     * @param index
     * @param rid
     * @param modulus
     * @param exponent
     * @param expire_date
     * @param check_sum
     * @throws Exception
     */
    protected static void addCaPublicKey(EmvModule mEmv, int index, byte[] rid, byte[] modulus, byte[] exponent,
                                         String expire_date, byte[] check_sum) throws Exception {

        // Key index, modulus, exponent, checksum and expiry date go into one CAPublicKey,
        // registered under the RID, with the two fixed 1 arguments passed as they are. A false
        // return throws with MPAY-100145.
        CAPublicKey caPublicKey = new CAPublicKey(index, 1, 1, modulus, exponent,
                check_sum, expire_date);
        if (!mEmv.addCAPublicKey(rid, caPublicKey)) {

            throw new Exception("Software update failed. please contact support team.\nMPAY-100145");
        }

    }

    protected static void clearSensitiveData(TransactionVO t) {
        // Nulls the PED log, ICC data, KSNs, tracks, PIN data and card details, plus the
        // response's ICC and print data, and resets the swipe, EMV, declined and card-removed
        // flags. Both getHostRequest and getHostResponse must return non-null objects, or a
        // NullPointerException is thrown.
        t.setPedLog(null);
        t.getHostRequest().setIccData(null);
        t.getHostRequest().setKsn(null);
        t.getHostRequest().setPinKsn(null);
        t.getHostRequest().setTrack1(null);
        t.getHostRequest().setTrack2(null);
        t.getHostRequest().setPinData(null);
        t.getHostRequest().setSwipeTransaction(false);
        t.getHostRequest().setEMVTransaction(false);
        t.getHostRequest().setIsFallbackTransaction(null);
        t.getHostRequest().setTerminalDeclined(false);
        t.getHostRequest().setCardExpireDate(null);
        t.getHostRequest().setMaskedPan(null);
        t.getHostRequest().setServiceCode(null);
        t.getHostRequest().setMaskedTrack(null);
        t.getHostRequest().setCardRemovedFromSlotFlag(false);
        t.getHostRequest().setTC(null);
        t.getHostRequest().setPinData(null);
        t.getHostRequest().setMaskedPan(null);
        t.getHostResponse().setICCData(null);
        t.getHostResponse().setPrintData(null);
    }


}
