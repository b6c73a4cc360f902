/*
 * Runs a card terminal over Bluetooth or USB and turns its packet dialogue into the SDK's
 * connection, process and terminal events. The constructor picks a transport layer, makes the
 * Protocol its data reader and registers one listener per incoming packet type; these listeners
 * are the state machine. A session runs from standby and device information (with optional config
 * and firmware file uploads) through initialisation, start-process and status reports, into either
 * the swipe branch or the chip/contactless branch with batched EMV tag requests, then the app's
 * preauthorisation answer, transaction completion and signature check. Transaction state lives in
 * shared fields (currentCard, readoutType, CVM and PIN flags, fallback and swipe counters, the
 * three tag lists) that each handler reads and updates. Callers connect first, wait for the
 * connection event, then call startTransaction, and later supply setPreauthorizationResult and,
 * where asked, notifyAboutCaptureResult.
 */
package de.evlabex.accept.extension.thyron;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import de.evlabex.accept.extension.thyron.emv.ThyronEMVUtils;
import de.evlabex.accept.extension.thyron.fields.FieldConstant;
import de.evlabex.accept.extension.thyron.hardware.DeviceHwState;
import de.evlabex.accept.extension.thyron.hardware.TransportLayer;
import de.evlabex.accept.extension.thyron.hardware.TransportStateListener;
import de.evlabex.accept.extension.thyron.hardware.bt.Bluetooth;
import de.evlabex.accept.extension.thyron.hardware.usb.UsbServiced;
import de.evlabex.accept.extension.thyron.packet.EPOS_CompleteTransaction_47;
import de.evlabex.accept.extension.thyron.packet.EPOS_CompleteTransaction_Sup_47;
import de.evlabex.accept.extension.thyron.packet.EPOS_FileContent_62;
import de.evlabex.accept.extension.thyron.packet.EPOS_FileDownload_62;
import de.evlabex.accept.extension.thyron.packet.EPOS_GetCashbackAmount_50;
import de.evlabex.accept.extension.thyron.packet.EPOS_GetInformation_15;
import de.evlabex.accept.extension.thyron.packet.EPOS_GetSwipedTransactionData_53;
import de.evlabex.accept.extension.thyron.packet.EPOS_GetTransactionAppData_42;
import de.evlabex.accept.extension.thyron.packet.EPOS_GoOnline_46;
import de.evlabex.accept.extension.thyron.packet.EPOS_GoOnline_Sup_46;
import de.evlabex.accept.extension.thyron.packet.EPOS_Initialization_12;
import de.evlabex.accept.extension.thyron.packet.EPOS_ProcessSwipedCard_52;
import de.evlabex.accept.extension.thyron.packet.EPOS_Restart_14;
import de.evlabex.accept.extension.thyron.packet.EPOS_SignatureVerified_54;
import de.evlabex.accept.extension.thyron.packet.EPOS_SignatureVerified_Sup_54;
import de.evlabex.accept.extension.thyron.packet.EPOS_StandBy_13;
import de.evlabex.accept.extension.thyron.packet.EPOS_StartProcess_41;
import de.evlabex.accept.extension.thyron.packet.EPOS_StatusReport_49;
import de.evlabex.accept.extension.thyron.packet.EPOS_TerminateTransaction_48;
import de.evlabex.accept.extension.thyron.packet.EPOS_TerminateTransaction_Sup_48;
import de.evlabex.accept.extension.thyron.packet.Thyron_CompleteTransaction_47;
import de.evlabex.accept.extension.thyron.packet.Thyron_CompleteTransaction_Sup_47;
import de.evlabex.accept.extension.thyron.packet.Thyron_FileDownload_62;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetCashbackAmount_50;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetInformation_15;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetSwipedTransactionData_53;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetTransactionAppData_42;
import de.evlabex.accept.extension.thyron.packet.Thyron_GoOnline_46;
import de.evlabex.accept.extension.thyron.packet.Thyron_GoOnline_Sup_46;
import de.evlabex.accept.extension.thyron.packet.Thyron_Initialization_12;
import de.evlabex.accept.extension.thyron.packet.Thyron_ProcessSwipedCard_52;
import de.evlabex.accept.extension.thyron.packet.Thyron_Restart_14;
import de.evlabex.accept.extension.thyron.packet.Thyron_SignatureVerified_54;
import de.evlabex.accept.extension.thyron.packet.Thyron_SignatureVerified_Sup_54;
import de.evlabex.accept.extension.thyron.packet.Thyron_StandBy_13;
import de.evlabex.accept.extension.thyron.packet.Thyron_StatusReport_49;
import de.evlabex.accept.extension.thyron.packet.Thyron_TerminateTransaction_48;
import de.evlabex.accept.extension.thyron.packet.Thyron_TerminateTransaction_Sup_48;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.FirmwareNumberAndUrl;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;
import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.cnp.CNPDevice;
import de.evlabex.accept.sdk.cnp.CardEntryType;
import de.evlabex.accept.sdk.cnp.PreAuthResultCodeType;
import de.evlabex.accept.sdk.cnp.PreAuthorisationResult;
import de.evlabex.accept.sdk.cnp.observer.AdapterEvent;
import de.evlabex.accept.sdk.cnp.observer.CNPListener;
import de.evlabex.accept.sdk.cnp.observer.ProcessResult;
import de.evlabex.accept.sdk.cnp.observer.ProcessState;
import de.evlabex.accept.sdk.cnp.observer.TerminalEvent;
import de.evlabex.accept.sdk.model.POSEntryMode;
import de.evlabex.accept.sdk.model.TerminalInfo;
import de.evlabex.accept.sdk.swiper.CNPCard;
import de.evlabex.accept.sdk.swiper.Card;
import de.evlabex.accept.sdk.util.CardsUtils;
import de.evlabex.accept.sdk.util.CountryCode;
import de.evlabex.accept.sdk.util.FileUtil;
import de.evlabex.accept.sdk.util.emv.BERTLV;
import de.evlabex.accept.sdk.util.emv.EMVICCDataEncoder;
import de.evlabex.accept.sdk.util.emv.EMVTags;
import de.evlabex.accept.sdk.util.emv.EMVUtil;
import de.evlabex.accept.sdk.util.emv.EmvTag;
import de.evlabex.accept.sdk.util.emv.EmvUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the Protocol's delegate for outgoing bytes and as the transport layer's state
 * listener, so link changes and terminal packets both arrive here.
 */
public class ThyronController extends CNPController implements Protocol.ProtocolDelegate, TransportStateListener {
    /**
     * Written into standByRetry when a terminal standby answer closes the link because a standby
     * was requested.
     */
    private static final int MAX_STANDBY_RETRY = 3;

    /**
     * Static, so every instance shares it; the constructor and the two use*Interface methods set
     * it, and it picks the device class that connect accepts and the preferences slot for the last
     * connected device.
     */
    public static boolean isBt = true;

    /**
     * How the current card was read; set by the status report handler and read by
     * setPreauthorizationResult to choose between a ProcessSwipedCard_52 answer (SWIPE) and a
     * GoOnline_46 answer (CHIP or CONTACT_LESS).
     */
    private enum ReadoutType {
        SWIPE, CHIP, CONTACT_LESS
    }

	/**
	 * Contactless retry after issuer code "55" on a Maestro or Mastercard card:
	 * setPreauthorizationResult moves off to beforeFirstTry, the next CompleteTransaction_47 moves
	 * it to beforeSecondTry and restarts the process, and Initialization_12 puts it back to off.
	 */
	private enum ContactLessWrongPinRestartEnum {
		off, beforeFirstTry, beforeSecondTry
	}

    /**
     * Upper bound on tags per supplementary request; for example 60 queued tags go out as batches
     * of 25, 25 and 10 over three request/reply rounds.
     */
    private static final int MAX_TAGS_PER_PACKET = 25;
    /**
     * The queue entry with this name is treated as firmware; like every queued file it is read
     * from the app's files directory with the "thyron_" prefix.
     */
    private static final String FIRMWARE_FILE_NAME = "boot";

    /**
     * Copied into every CNPCard this controller creates.
     */
    private static final String pinInputCapability = "6";

    /**
     * This prefix extends the Mastercard one, so an AID such as "A0000000043060" sets both the
     * Maestro and the Mastercard flag in processTags.
     */
    private static final String MAESTRO_AID_PREFIX = "A0000000043";
    private static final String MASTERCARD_AID_PREFIX = "A000000004";

    private static String TAG = ThyronController.class.getSimpleName();
    private final Context context;

    /**
     * Last AID_TERMINAL value, upper-cased; processTags uses it to fill an empty AID_CARD value.
     */
    private String aid;
    /**
     * Set by Thyron_TerminateTransaction_48, cleared on Initialization_12, and turned into a
     * finish result when the EPOS terminate acknowledgement arrives.
     */
    private Thyron_TerminateTransaction_48.TerminateReason terminateReason;

    /**
     * Shared link to the terminal; the constructor or use*Interface choose it, and connect and
     * enableAdapter register this object and the protocol on it again.
     */
    private TransportLayer transportLayer;

    /**
     * Picks FIRMWARE_UPDATE_FINISHED over CONFIG_UPDATE_FINISHED when an upload run ends; set when
     * a file is dequeued for upload.
     */
    boolean uploadingFirmware = false;
    /**
     * Per-connect permission; the GetInformation handler clears it once the firmware entry has
     * been queued.
     */
    private boolean allowFirmwareUpdate;

    private Protocol protocol;

    /**
     * Set only by startTransaction and read by the handlers for TID, MID, merchant category code
     * and application data, so those handlers expect a transaction to have been started.
     */
    private AcceptTerminalConfiguration recentAcceptTerminalConfiguration;

    /**
     * Rebuilt on each CONNECTED state with serial -1 until GetInformation fills in serial and
     * firmware; startTransaction builds it from TerminalInfo if it is still null.
     */
    private ThyronTerminal terminal = null;
    /**
     * Queue of EMV tags still to request from the terminal; createSuplementaryTags fills it from
     * baseTags and sendNextTags drains it from the front.
     */
    private ArrayList<EmvTag> suplementaryTags = new ArrayList<EmvTag>();
    /**
     * The batch most recently requested; processTags pairs the i-th returned value with the i-th
     * entry here, so its order has to stay exactly as sent.
     */
    private ArrayList<EmvTag> workerTags = new ArrayList<EmvTag>();
    /**
     * Full tag list for the current request; only tags whose id appears here are added to the card
     * as TLVs.
     */
    private ArrayList<EmvTag> baseTags = new ArrayList<EmvTag>();

    /**
     * File names waiting for upload; the head is removed when its upload begins, and the firmware
     * entry is appended after the config files so it goes last.
     */
    private ArrayList<String> configFilesToUploadList = new ArrayList<String>();
    /**
     * Counts FILE_RECEIVED_OK results; zero marks the first file of a run, which drives the start
     * events and the short first delay.
     */
    private int        uploadConfigFilesCounter = 0;//number of files uploaded
    private int        standByRetry             = 0;

    /**
     * Last state reported by the transport layer; most packet handlers return early unless it is
     * CONNECTED.
     */
    private DeviceHwState hwState = null;
    /**
     * Bytes of the file being uploaded, held until the terminal reports READY_TO_RECEIVE; the
     * first chunk takes them and the field is then cleared.
     */
    private byte[]        curFileData = null;
    /**
     * -1 means no standby-driven disconnect is pending; doVoidTransaction or a failed standby sets
     * ACTION_IDLE, and the next Thyron_StandBy_13 then closes the link with that code.
     */
    private int           standByActionCode = -1;

    /**
     * Used only on Bluetooth: after a Restart_14 from the terminal, reconnect to the last device
     * after ten seconds.
     */
    private boolean continueAfterReconfigurationRestart = false;

    private ReadoutType readoutType = ReadoutType.SWIPE;
    /**
     * True when the swipe path chose signature or the CVM results hold a signature rule;
     * createSuplementaryTags resets it for each tag exchange.
     */
    private boolean     cvmAskedForSign = false;
    /**
     * Set on PIN_ENTRY_COMPLETED and cleared on chip insert, contactless tap and
     * PIN_ENTRY_STARTED; a contactless signature request counts only when this is false.
     */
    private boolean     pinEntered = false;
    /**
     * Set from the application interchange profile on contactless reads; picks the contactless
     * magnetic-stripe entry mode for Maestro and Mastercard.
     */
    private boolean     magstripeContactless = false;
    /**
     * Whether a swiped card gets an online PIN check; decided from BIN and service code in
     * GetSwipedTransactionData_53.
     */
    private boolean     askForPinWithMagstripe = false;
    /**
     * Set when application selection starts and cleared by startTransaction; without it a
     * terminal-made chip-to-stripe fallback ends the transaction.
     */
    private boolean     smartcardWasEverInserted = false;
    /**
     * When set, the next status report that reacts to cancel is answered with ABORT and the link
     * is closed two seconds later.
     */
    private boolean     cancelFlag     = false;
    /**
     * When true, an approved offline chip transaction stops and waits for the app to confirm
     * capture.
     */
    private boolean     waitForConfirmationForOffline = true;

	/**
	 * Starts off for each session and changes as the enum's comment describes.
	 */
	private ContactLessWrongPinRestartEnum contactLessWrongPinRestart = ContactLessWrongPinRestartEnum.off;

	/**
	 * off by default; when not off its value forms the EMV transaction type as "0" followed by the
	 * value.
	 */
	AcceptSDK.CashBack                            cashBack                = AcceptSDK.CashBack.off;
    /**
     * The CompleteTransaction_47 that started the current tag exchange; its result, action and
     * card checks are read once the Sup_47 batches run out.
     */
    private Thyron_CompleteTransaction_47         pendingComplete         = null;
    /**
     * Set by restartDevice and cleared by connect; while set, disconnect closes the transport at
     * once.
     */
    private boolean                               restarting              = false;
    /**
     * Counts chip inserts since startTransaction; status reports use it to switch the next prompt
     * between swipe and chip.
     */
    private int                                   fallbackCounter         = 0;
    /**
     * Swipes since the last Initialization_12 or chip insert; any nonzero count makes the next
     * prompt chip-only.
     */
    private int                                   swipeCounter            = 0;
    /**
     * Set when the terminal asks to insert or swipe after a contactless decline, so later
     * contactless prompts leave out the tap option.
     */
    private boolean                               swipe_or_insert_for_contatless = false;

    /**
     * Kept from SignatureVerified_54 so the Sup_54 handler can finish with the same outcome after
     * its tag batches.
     */
    private boolean                               signatureVerifySuccess  = false;

    /**
     * Needs both the constructor argument and the resource flag, and Initialization_12 forces it
     * on when the entry type is contactless.
     */
    private boolean supportContactLess = true;
    /**
     * SEPA mode forces swipe-only entry on every status report and marks card details as a SEPA
     * payment.
     */
    private boolean sepaTransaction = false;
    /**
     * Card being built for the transaction; created when a card is read, or lazily by the GoOnline
     * and CompleteTransaction handlers with contactless entry mode.
     */
    CNPCard currentCard = null;

    /**
     * When set, GetInformation only records serial and firmware and closes the link without
     * uploads.
     */
    private boolean justConnect = false;

    /**
     * Cryptogram-related TLVs keyed by tag id, so a repeated tag replaces its older value; created
     * lazily and cleared by startTransaction.
     */
    Map<String, BERTLV> applicationCryptogramData = null;

    /**
     * Creates the protocol first because createFlowByRegisteringAllReceivers registers its
     * listeners on it, then picks the transport and wires both directions before any connection is
     * made.
     */
    public ThyronController(final Context context, boolean initialisedWithUsb, boolean supportContactLess) {
        super(context);
        this.context = context;
        protocol = new Protocol(this);

        // USB is used only when the caller initialised with USB and the resource flag allows it;
        // for example initialisedWithUsb true with the flag false still gives Bluetooth.
        isBt = !initialisedWithUsb || !context.getResources().getBoolean(R.bool.accept_alow_usb_communication_with_spire);

        createFlowByRegisteringAllReceivers();

        if (isBt) {
            useBTInterface(context);
        } else {
            useUSBInterface(context);
        }

        // connect and enableAdapter repeat these two registrations.
        transportLayer.setDataReader(protocol);
        transportLayer.registerListener(this);

        this.supportContactLess = supportContactLess &&
                context.getResources().getBoolean(R.bool.accept_support_contactless);
    }

    /**
     * Switches the transport and isBt together; the new layer gets no reader or listener here,
     * that happens in connect or enableAdapter.
     */
    public void useUSBInterface(Context context) {
        transportLayer = UsbServiced.getInstance(context);
        isBt = false;
    }

    public void useBTInterface(Context context) {
        transportLayer = Bluetooth.getInstance(context);
        isBt = true;
    }

    public void setCashBack(AcceptSDK.CashBack cb) {
        cashBack = cb;
    }

    public AcceptSDK.CashBack getCashBack() {
        return cashBack;
    }

    /**
     * Also forces swipe entry, and every later status report sets SWIPE again while this stays
     * true.
     */
    public void setSepaTransaction(boolean status) {
        sepaTransaction = status;
        setEntryType(CardEntryType.SWIPE);
    }

    /**
     * Reports the transport currently in use, which use*Interface can change after construction.
     */
    public boolean isInitialisedWithUSB() {
        return transportLayer instanceof UsbServiced;
    }

    /* Protocol delegate */

    @Override
    public void onDataSend(byte[] data) {
        // Protocol calls this with bytes ready to send, and they go to the link unchanged.
        transportLayer.writeBytes(data);
    }

    /* Hardware transport layer state listener */

    @Override
    public void onStateChanged(DeviceHwState state) {
        // Every state change clears the communication-stopped flag, and any state other than
        // CONNECTED ends the protocol session before the state is reported.
        L.v(TAG, "onStateChange(" + state.name() + ")");
        hwState = state;
        protocol.setCommunicationStopped(false);
        if (state != DeviceHwState.CONNECTED) {
            protocol.terminate();
        }
        switch (state) {
            case CONNECTED:
                // On connect the device is stored as the last one for the current transport, so
                // getLastConnectedDevice and the restart reconnect can find it.
                CNPDevice d = transportLayer.getCurrentDevice();
                if (d != null) {
                    ThyronPreferences.getInstance(context).setLastConnectedDevice(d, isBt);
                }
                // discover serial
                terminal = new ThyronTerminal();
                // -1 marks the serial as unknown until GetInformation arrives; startTransaction
                // rejects a negative serial and GetInformation checks for updates only when the
                // serial is above zero.
                terminal.setSerialNo(-1L);
                terminal.setTerminalType(AcceptSDK.getEMVConfig().getTerminalType());
                terminal.setCountryCode(AcceptSDK.getEMVConfig().getTerminalCountryCode());
                terminal.setCapabilities(AcceptSDK.getEMVConfig().getTerminalCapabilities());
                terminal.setAdditionalCapabilities(AcceptSDK.getEMVConfig().getTerminalAdditionalCapabilities());
                // Starts the protocol handshake; the terminal's StandBy and GetInformation replies
                // carry the flow on.
                protocol.startConnection(true);
                break;
            case CONNECTING:
                dispatchOnConnectionStarted();
                break;
            case DISABLED:
                dispatchOnAdapterEvent(AdapterEvent.ADAPTER_DISABLED);
                break;
            case DISABLING:
                dispatchOnAdapterEvent(AdapterEvent.ADAPTER_DISABLING);
                break;
            case ENABLING:
                dispatchOnAdapterEvent(AdapterEvent.ADAPTER_ENABLING);
                break;
            case IDLE:
                // Idle carries the transport's action code, so listeners can tell a finished
                // connection from a failed or lost one.
                dispatchOnAdapterEvent(AdapterEvent.eventFor(AdapterEvent.ADAPTER_IDLE, state.getActionCode()));
                break;
            default:
                break;
        }
    }

    /**
     * Bluetooth lists paired devices filtered by the given name list; USB lists attached devices
     * and gives an empty list when the transport returns null.
     */
    @Override
    public List<CNPDevice> getBoundDevices() {
        List<CNPDevice> cnp = new LinkedList<CNPDevice>();
        if (isBt) {
            Set<BluetoothDevice> blds = ((Bluetooth) transportLayer).getPairedDevices(new String[]  {"PosMate", "SPm2", "Posmate", "Spire", "Lecteur" });
            for (BluetoothDevice d : blds) {
                cnp.add(new SpireBluetoothDevice(d, d.getAddress()));
            }
        } else {

            List<UsbDevice> usbDeviceList = ((UsbServiced) transportLayer).getAllUSBConnectedSpireDevices();
            if (usbDeviceList == null) {
                return cnp;
            }

            for (UsbDevice usbDevice : usbDeviceList) {
                cnp.add(new SpireUsbDevice(usbDevice, usbDevice.getDeviceName()));
            }
        }

        return cnp;
    }

    /**
     * Public entry point; always a full connect, never the information-only mode.
     */
    @Override
    public void connect(CNPDevice device, boolean allowFirmwareUpdate, boolean continueAfterReconfigurationRestart) {
        connect(device, allowFirmwareUpdate, continueAfterReconfigurationRestart, false);
    }


    /**
     * Rejects only a device class from the other transport; any other CNPDevice passes. Resets
     * per-connection state before the link opens so no flag from an earlier session leaks into the
     * handshake.
     */
    void connect(CNPDevice device, boolean allowFirmwareUpdate, boolean continueAfterReconfigurationRestart, boolean justConnect) {
        L.d(TAG, "CONNECT >>>>>>>>>>>");
        if (isBt) {
            if (device instanceof SpireUsbDevice) {
                throw new IllegalArgumentException("Device has not SpireBluetoothDevice instance");
            }
        } else {
            if (device instanceof SpireBluetoothDevice) {
                throw new IllegalArgumentException("Device has not SpireUsbDevice instance");
            }
        }

        this.allowFirmwareUpdate = allowFirmwareUpdate;
        this.continueAfterReconfigurationRestart = continueAfterReconfigurationRestart;
        this.justConnect = justConnect;
        restarting = false;
        L.clearLogs();
        cancelFlag = false;
        // Clears queued protocol messages and the started flag, so the terminate acknowledgement
        // handler treats the session as not yet started.
        protocol.clearMessages();
        protocol.setStarted(false);
        // No standby disconnect is pending on a new connection.
        standByActionCode = -1;
        standByRetry      = 0;
        // Registers again in case destroy removed this listener or use*Interface swapped the
        // transport.
        transportLayer.setDataReader(protocol);
        transportLayer.registerListener(this);
        transportLayer.connect(device, false);
    }

    @Override
    @Deprecated
    public void connectAndConfigure(CNPDevice device, final ConfigureListener cl) {
        transportLayer.registerListener(this);

        L.e(TAG, "connectAndConfigure >>>>>>>>>>>");
        // The temporary listener turns connection and adapter events into ConfigureListener calls,
        // and it is removed on success or on any failure event.
        setCNPListener(new CNPListener() {

            @Override
            public void onConnectionStarted() {

            }

            @Override
            public void onConnectionEstablished(boolean reconfigureSuccess) {
                // Only an upload run that ends in FILE_RECEIVED_OK dispatches true; a
                // GetInformation with nothing to upload dispatches false, so the configure
                // listener then reports failure.
                if (reconfigureSuccess) {
                    // Removed before restartDevice, so restart-related updates no longer reach
                    // this listener.
                    setCNPListener(null, !isBt);
                    restartDevice();
                    cl.onConfigureSuccess(true);
                } else {
                    cl.onConfigureSuccess(false);
                }
            }

            @Override
            public void onTerminalEvent(TerminalEvent event) {
                switch (event) {
                    case CONFIG_UPDATE_FINISHED:

                        // Records the config version for the terminal once the upload run has
                        // finished.
                        ThyronPreferences p = ThyronPreferences.getInstance(context);
                        CNPDevice d = p.getLastConnectedDevice(isBt);
                        if (d != null) {
                            p.rememberThyronConfigUpdated(terminal, p.getThyronConfVerionFromBC());
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAdapterEvent(AdapterEvent action) {
                switch (action) {
                    case ADAPTER_DISABLED:
                        setCNPListener(null, !isBt);
                        cl.onConfigureError(action.toString());
                        break;
                    case ADAPTER_DISABLING:
                        setCNPListener(null, !isBt);
                        cl.onConfigureError(action.toString());
                        break;
                    case ADAPTER_ENABLING:
                        setCNPListener(null, !isBt);
                        cl.onConfigureError(action.toString());
                        break;
                    case ADAPTER_IDLE:
                        // Only these idle codes end configuration as an error; a plain
                        // ACTION_IDLE, such as the one doVoidTransaction dispatches, is ignored.
                        switch (action.getActionCode()) {
                            case AdapterEvent.ACTION_IDLE_CONNECTION_FAILED:
                            case AdapterEvent.ACTION_IDLE_CONNECTION_LOST:
                            case AdapterEvent.ACTION_IDLE_CONNECTION_FINISHED:
                            case AdapterEvent.ACTION_IDLE_CONF_UPDATE_FAILED:
                            case AdapterEvent.ACTION_IDLE_CONNECTION_FAILED_CRITICAL:
                                setCNPListener(null, !isBt);
                                cl.onConfigureError(action.toString());
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onProcessUpdate(ProcessState state) {
            }

            @Override
            public void onProcessStarted() {

            }

            @Override
            public void onProcessFinished(ProcessResult result, Exception exception) {

            }


        }, !isBt);
        // Cleared so the GetInformation handler takes the update path and not the information-only
        // exit.
        this.justConnect = false;
        cl.onConfigurationStarted();
        connect(device, false, false);
    }

    /**
     * Connects with no listener in information-only mode: GetInformation publishes serial and
     * firmware, disconnects with ACTION_IDLE and still dispatches onConnectionEstablished(false).
     */
    public void justConnect(CNPDevice device) {
      transportLayer.registerListener(this);

      L.e(TAG, "connect for get info >>>>>>>>>>>");
      setCNPListener(null, !isBt);
      connect(device, false, false, true);
  }

    /**
     * Sends standby through disconnect before unregistering, and ends the transport service only
     * when asked.
     */
    @Override
    public void destroy(boolean destroyService) {
        L.e(TAG, "destroy >>>>>>>>>>>");
        disconnect();
        transportLayer.unregisterListener(this);
        protocol.terminate();
        if (destroyService) {
            transportLayer.finish();
        }
    }

    /**
     * TID and MID come from the configuration's per-AID maps; this needs
     * recentAcceptTerminalConfiguration, so startTransaction must have run, and the card is left
     * unchanged when none exists yet.
     */
    private void updateMerchantAndTerminalIdentifiers(String applicationIdentifier) {
        ThyronApplicationDataBuilder applicationDataBuilder = new ThyronApplicationDataBuilder(context);

        String tid = applicationDataBuilder.findValueForAid(recentAcceptTerminalConfiguration.applicationTid, applicationIdentifier, "default");
        String mid = applicationDataBuilder.findValueForAid(recentAcceptTerminalConfiguration.applicationMid, applicationIdentifier, "default");

        if (currentCard != null) {
            currentCard.setMerchantID(mid);
            currentCard.setTerminalID(tid);
        }
    }

    /**
     * Gives the localised message for a terminate reason, or null for null or an unlisted reason,
     * and the terminate acknowledgement handler then finishes with no exception.
     */
    private String terminateReasonToErrorMessage(Thyron_TerminateTransaction_48.TerminateReason reason) {
        if (reason == Thyron_TerminateTransaction_48.TerminateReason.POSMATE_GENERAL_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_POSMATE_GENERAL_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_APPLICATION_SELECTION_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_APPLICATION_SELECTION_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_INITIATE_APPLICATION_PROCESSING_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_INITIATE_APPLICATION_PROCESSING_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_READ_APPLICATION_DATA_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_READ_APPLICATION_DATA_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_OFFLINE_DATA_AUTHENTICATION_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_OFFLINE_DATA_AUTHENTICATION_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_PROCESS_RESTRICTIONS_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_PROCESS_RESTRICTIONS_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_TERMINAL_RISK_MANAGMENT_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_TERMINAL_RISK_MANAGMENT_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_CARDHOLDER_VERIFICATION_METHOD_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_CARDHOLDER_VERIFICATION_METHOD_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_TERMINAL_ACTION_ANALYSIS_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_TERMINAL_ACTION_ANALYSIS_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_CARD_ACTION_ANALYSIS_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_CARD_ACTION_ANALYSIS_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_COMPLETITION_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_COMPLETITION_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.EPOS_TRANSACTION_TERMINATED) {
            return context.getString(R.string.thyron_extension_terminate_reason_EPOS_TRANSACTION_TERMINATED);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_NO_ANSWER_TO_RESET) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_NO_ANSWER_TO_RESET);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.SWIPE_READ_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_SWIPE_READ_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_CARD_REMOVED) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_CARD_REMOVED);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.POSMATE_USER_CANCELLED) {
            return context.getString(R.string.thyron_extension_terminate_reason_POSMATE_USER_CANCELLED);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_NO_SUPPORT_APPLICATIONS) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_NO_SUPPORT_APPLICATIONS);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_CARD_BLOCKED) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_CARD_BLOCKED);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CHIP_READ_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_CHIP_READ_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.POSMATE_USER_TIME_OUT) {
            return context.getString(R.string.thyron_extension_terminate_reason_POSMATE_USER_TIME_OUT);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.POSMATE_DUKPT_KEY_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_POSMATE_DUKPT_KEY_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.POSMATE_MK_SK_KEY_FAILURE) {
            return context.getString(R.string.thyron_extension_terminate_reason_POSMATE_MK_SK_KEY_FAILURE);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CONTACTLESS_NOT_ALLOWED) {
            return context.getString(R.string.thyron_extension_terminate_reason_CONTACTLESS_NOT_ALLOWED);
        } else  if (reason == Thyron_TerminateTransaction_48.TerminateReason.CONTACTLESS_ABORTED_ALLOWED) {
            return context.getString(R.string.thyron_extension_terminate_reason_CONTACTLESS_ABORTED_ALLOWED);
        }

        return null;
    }

    /**
     * Read in the CompleteTransaction_Sup handler when an offline chip transaction is approved.
     */
    public void setWaitForConfirmationForOffline(boolean status) {
        waitForConfirmationForOffline = status;
    }

    /**
     * Completes the flow after capture with the usual follow-up events.
     */
    public void notifyAboutCaptureResult(boolean success, boolean signatureCheck) {
        notifyAboutCaptureResult(success, signatureCheck, false);
    }

    /**
     * Answers the terminal's pending CompleteTransaction_47, which the offline-with-signature and
     * sign-and-fire branches of the Sup_47 handler leave unanswered. Attendant action follows
     * signatureCheck and the response code follows success.
     */
    public void notifyAboutCaptureResult(boolean success, boolean signatureCheck, boolean sendCompleteAndReturn) {
        L.e(TAG, "notifyAboutCaptureResult  AttendantAction:" +
                    (signatureCheck ? EPOS_CompleteTransaction_47.AttendantAction.SIGNATURECHECK_REQUIRED : EPOS_CompleteTransaction_47.AttendantAction.NO_ACTION).name() +
                    " ResponseCode:" + (success ? BasePacket.ResponseCode.SUCCESS : BasePacket.ResponseCode.ABORT).name());

        EPOS_CompleteTransaction_47 complete = new EPOS_CompleteTransaction_47();
        complete.setAttendantAction(signatureCheck ? EPOS_CompleteTransaction_47.AttendantAction.SIGNATURECHECK_REQUIRED : EPOS_CompleteTransaction_47.AttendantAction.NO_ACTION);
        complete.setResponseCode(success ? BasePacket.ResponseCode.SUCCESS : BasePacket.ResponseCode.ABORT);
        protocol.send(complete);

        // With sendCompleteAndReturn only the packet is sent and no process event is dispatched.
        if (sendCompleteAndReturn)
        	return;

        if (signatureCheck) {
            dispatchOnProcessUpdate(ProcessState.stateWith(
                    ProcessState.SIGNATURE_REQUIRED, ProcessState.ACTION_SIGNATURE_REQUIRED_CONFIRMATION));
        } else {
            dispatchOnProcessFinished(ProcessResult.SUCCESS, null);
        }
    }

    /**
     * Called once from the constructor; each listener handles one packet type. The Restart,
     * file-transfer, CompleteTransaction_47 and cashback handlers act in any hardware state, the
     * rest ignore packets unless CONNECTED.
     */
    private void createFlowByRegisteringAllReceivers() {
        protocol.registerListener(PacketType.EPOS_StandBy, new PacketListener<EPOS_StandBy_13>() {

            @Override
            public void onPacketReceived(EPOS_StandBy_13 packet) {

                if (hwState != DeviceHwState.CONNECTED) {
                    return;
                }

                // A failed standby marks a standby disconnect as pending, reports the failed
                // connection and closes the link.
                if (!packet.isSuccess()) {
                    L.e(TAG, "Standby retry failed");
                    standByActionCode = AdapterEvent.ACTION_IDLE;
                    dispatchOnAdapterEvent(AdapterEvent.eventFor(
                            AdapterEvent.ADAPTER_IDLE, AdapterEvent.ACTION_IDLE_CONNECTION_FAILED));
                    transportLayer.disconnect(AdapterEvent.ACTION_IDLE_CONNECTION_FAILED);
                }
            }
        });

        protocol.registerListener(PacketType.Thyron_StandBy,
                new PacketListener<Thyron_StandBy_13>() {
                    @Override
                    public void onPacketReceived(Thyron_StandBy_13 packet) {
                        if (hwState != DeviceHwState.CONNECTED) {
                            return;
                        }
                        // A pending standby code means this standby answers doVoidTransaction or a
                        // failed standby, so the link closes with that code; otherwise the first
                        // successful standby asks the terminal for its information, once while the
                        // protocol flag stays set.
                        if (standByActionCode >= 0) {
                            L.e(TAG, "Thyron_StandBy_13 >> transport layer disconnect standByActionCode");
                            standByRetry = MAX_STANDBY_RETRY;
                            transportLayer.disconnect(standByActionCode);
                        } else if (packet.isSuccess() && !protocol.sendGetInfo15AfterStandBy13) { // only on first standby_13;
                            protocol.send(new EPOS_GetInformation_15());
                            protocol.sendGetInfo15AfterStandBy13 = true;
                        } else {
                            L.e(TAG, "Thyron_StandBy_13 >> skipped continue");
                        }
                    }
                });

        protocol.registerListener(PacketType.Thyron_GetInformation,
                new PacketListener<EPOS_GetInformation_15>() {

                    @Override
                    public void onPacketReceived(EPOS_GetInformation_15 packet) {
                        L.d(TAG, "EPOS_GetInformation_15");
                    }
                });

       // Device information drives the rest of the connection: publish it, then either close
       // (information-only), start uploads, or report the connection as established.
       protocol.registerListener(PacketType.Thyron_GetInformation,
                new PacketListener<Thyron_GetInformation_15>() {

                    @Override
                    public void onPacketReceived(Thyron_GetInformation_15 packet) {
                        if (hwState != DeviceHwState.CONNECTED) {
                            return;
                        }

                        Long serialNo = packet.getLong(Thyron_GetInformation_15.TAG_GI_SERIAL);
                        String firmwareVer = packet.getString(Thyron_GetInformation_15.TAG_GI_VERSION);

                        // Terminal info is published only when a firmware version came back; for
                        // serial 1234 and firmware "1.2" its label is "SN-1234_FW-1.2".
                        if (!TextUtils.isEmpty(firmwareVer)) {
                            L.e(TAG, "Terminal SN: " + serialNo + " FW: " + firmwareVer);
                            AcceptSDK.setTerminalInfo(new TerminalInfo(String.valueOf(serialNo), firmwareVer, TerminalInfo.getTerminalFamilyName(firmwareVer), "SN-" + serialNo + "_FW-" + firmwareVer));
                        }

                        // Filled before the justConnect exit, so getTerminal returns them even for
                        // an information-only connect.
                        terminal.setSerialNo(serialNo);
                        terminal.setFirmwareVersion(firmwareVer);

                        if(justConnect) {
                             transportLayer.disconnect(AdapterEvent.ACTION_IDLE);
                        } else {
                            // The queue and counter restart on every GetInformation, so a repeated
                            // handshake does not resume an old upload run.
                            uploadConfigFilesCounter = 0;
                            configFilesToUploadList.clear();
                            // Update checks run only for a known serial.
                            if (terminal.getSerialNo() > 0L) {
                                if (needsConfigUpdate(terminal)) {
                                    L.d(TAG, "Configuration files update needed");
                                    dispatchOnTerminalEvent(TerminalEvent.CONFIG_UPDATE_AVAILABLE);
                                    createUpdateFiles();
                                } else {
                                    L.d(TAG, "Configuration files update NOT needed");
                                }

                                // A missing backend firmware record gives a null version, which
                                // needsFirmwareUpdate treats as no update.
                                FirmwareNumberAndUrl firmwareVersion = AcceptSDK.getCurrentVersionOfSavedFirmwareInBackend();
                                if (needsFirmwareUpdate(firmwareVersion != null ? firmwareVersion.getFwNumber() : null)) {
                                    L.d(TAG, "Firmware update needed");
                                    // Queued after the config files so firmware goes last; without
                                    // permission the app only hears that an update exists.
                                    if (allowFirmwareUpdate) {
                                        addFirmwareToUpdateFiles();
                                        allowFirmwareUpdate = false;
                                    } else {
                                        dispatchOnTerminalEvent(TerminalEvent.FIRMWARE_UPDATE_AVAILABLE);
                                    }
                                } else {
                                    L.d(TAG, "Firmware update NOT required");
                                }
                            }

                            L.d(TAG, "Configuration files size " + configFilesToUploadList.size());
                            // When files are queued the connection event is held back until the
                            // last FILE_RECEIVED_OK, which dispatches it with true.
                            if (configFilesToUploadList.size() > 0) {
                                uploadNextFileFinisched();
                                return;
                            }
                        }
                        dispatchOnConnectionEstablished(false);
                    }
                });

        // The terminal has accepted the initialisation sent by startTransaction; this picks the
        // process type from the entry type and starts the card process.
        protocol.registerListener(PacketType.Thyron_Initialize,
                new PacketListener<Thyron_Initialization_12>() {

                    @Override
                    public void onPacketReceived(Thyron_Initialization_12 packet) {
                        if (hwState != DeviceHwState.CONNECTED) {
                            return;
                        }

                        // Entry type maps to process type: SWIPE gives Swipe_1, SWIPE_OR_ICC gives
                        // IccWithSwipeFallback_2, CONTACT_LESS gives
                        // ContactlessCardIccSwipeAlowed_9 (and turns contactless support on), and
                        // any other type keeps Icc_0.
                        EPOS_StartProcess_41.ProcessType processType = EPOS_StartProcess_41.ProcessType.Icc_0;
                        if (getCardEntryType() == CardEntryType.SWIPE) {
                            processType = EPOS_StartProcess_41.ProcessType.Swipe_1;
                        } else if (getCardEntryType() == CardEntryType.SWIPE_OR_ICC) {
                            processType = EPOS_StartProcess_41.ProcessType.IccWithSwipeFallback_2;
                        } else if (getCardEntryType() == CardEntryType.CONTACT_LESS) {
						  processType = EPOS_StartProcess_41.ProcessType.ContactlessCardIccSwipeAlowed_9;
						  supportContactLess = true;
					   }

					   // Per-attempt state is reset here, also when the terminal reinitialises
					   // within a transaction.
					   swipeCounter = 0;
					   terminateReason = null;
					   magstripeContactless = false;
					   contactLessWrongPinRestart = ContactLessWrongPinRestartEnum.off;

                        // Marks the session as started, which makes the terminate acknowledgement
                        // report a result and not restart the handshake.
                        protocol.setStarted(true);
                        protocol.send(prepareEPOS_StartProcess_41(processType, cashBack));
                    }
                });

        // Every status report recomputes the entry type for the next prompt, maps the status to a
        // process update, and is acknowledged unless a cancel is pending.
        protocol.registerListener(PacketType.Thyron_StatusReport,
                new PacketListener<Thyron_StatusReport_49>() {

                    @Override
                    public void onPacketReceived(Thyron_StatusReport_49 packet) {
                        if (hwState != DeviceHwState.CONNECTED) {
                            return;
                        }

                        BasePacket.ResponseCode rc = BasePacket.ResponseCode.SUCCESS;
                        // A pending cancel answers only statuses that react to cancel; others are
                        // handled as usual.
                        if (cancelFlag && packet.reactsToCancel()) {
                            EPOS_StatusReport_49 rs = new EPOS_StatusReport_49(
                                    rc);
                            rs.setResponseCode(BasePacket.ResponseCode.ABORT);
                            protocol.send(rs);
                            // The two-second delay lets the ABORT answer go out before disconnect
                            // sends standby.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    disconnect();
                                }
                            }, 2 * 1000);
                            return;
                        }
                        // The rules below run in order and the later ones win, so their order is
                        // part of the behaviour.
                        setEntryType(CardEntryType.SWIPE_OR_ICC);

                        TerminalInfo ti = AcceptSDK.getTerminalInfo();

                        // Contactless is offered only when the terminal supports it and cashback
                        // is off.
                        if (ti.isContactLess(supportContactLess)) {
                            if (cashBack == AcceptSDK.CashBack.off) {
                                setEntryType(CardEntryType.CONTACT_LESS);
                            }
                        }

						// Trace: the first insert raises fallbackCounter to 1, then SWIPE; a
						// second insert gives 2, then ICC; a third gives 3, then SWIPE again; a
						// swipe since the last insert then forces ICC, and SEPA overrides all of
						// them.
						if (smartcardWasEverInserted && fallbackCounter == 1) {
							setEntryType(CardEntryType.SWIPE);
						}

                        if (fallbackCounter > 1) {
                            setEntryType(CardEntryType.ICC);
                        }

                        if (fallbackCounter >= 3) {
                            setEntryType(CardEntryType.SWIPE);
                        }

                        if (swipeCounter >= 1) {
                            setEntryType(CardEntryType.ICC);
                        }

                        if (sepaTransaction) {
                            setEntryType(CardEntryType.SWIPE);
                        }

                        // The entry type set above only affects the prompt for
                        // CARD_ENTRY_PROMPTED; other statuses turn into process updates or card
                        // state.
                        switch (packet.getStatusValue()) {
                            case CARD_ENTRY_ABORTED:
                            case PIN_ENTRY_ABORTED:
                            case AMOUNT_CONFIRMATION_ABORTED:
                                dispatchOnProcessUpdate(ProcessState.TERMINATING);
                                break;
                            case PIN_ENTRY_TIMED_OUT:
                            case CARD_ENTRY_TIMED_OUT:
                            case GRATUITY_ENTRY_TIMED_OUT:
                                dispatchOnProcessFinished(ProcessResult.VOID, null);
                                break;
                            case CARD_ENTRY_PROMPTED:
                                if (getCardEntryType() == CardEntryType.ICC) {
                                    dispatchOnProcessUpdate(ProcessState.SWIPE_OR_INSERT.setActionCode(ProcessState.ACTION_PROMPT_ICC));
                                } else if (getCardEntryType() == CardEntryType.SWIPE) {
                                    dispatchOnProcessUpdate(ProcessState.SWIPE_OR_INSERT.setActionCode(ProcessState.ACTION_PROMPT_SWIPE));
                                } else if (getCardEntryType() == CardEntryType.CONTACT_LESS) {
                                    // After the terminal falls forward from a declined tap, the
                                    // contactless prompt offers only insert or swipe.
                                    if (swipe_or_insert_for_contatless) {
                                        dispatchOnProcessUpdate(ProcessState.SWIPE_OR_INSERT.setActionCode(ProcessState.ACTION_PROMPT_ICC_OR_SWIPE));
                                    } else {
                                        dispatchOnProcessUpdate(ProcessState.SWIPE_OR_INSERT.setActionCode(ProcessState.ACTION_PROMPT_ICC_SWIPE_OR_TAP));
                                    }
                                } else {
                                    dispatchOnProcessUpdate(ProcessState.SWIPE_OR_INSERT.setActionCode(ProcessState.ACTION_PROMPT_ICC_OR_SWIPE));
                                }
                                break;
							case INSERT_OR_SWIPE_FOR_CONTACTLESS:
								dispatchOnProcessUpdate(ProcessState.FALL_FORWARD_TO_INSERT_SWIPE_BECAUSE_CONTACT_LESS_DECLINED.setActionCode(ProcessState.ACTION_PROMPT_ICC_OR_SWIPE));
								swipe_or_insert_for_contatless = true;
								break;
                            // A swipe starts a new online card with unaltered magnetic-stripe
                            // entry mode; the chip fallback entry mode is decided later in
                            // ProcessSwipedCard_52.
                            case CARD_SWIPED:
                                swipe_or_insert_for_contatless = false;

								swipeCounter++;

                                currentCard = new CNPCard();
                                currentCard.setIsOnline(true);

								POSEntryMode entryMode = POSEntryMode.usingMode(POSEntryMode.Mode.MAGNETIC_STRIPE_PRESENT_UNALTERED_CONTENT).withPINEntryMode(POSEntryMode.PINEntry.CAPABLE);
								currentCard.setPOSEntryMode(entryMode);
                                // With cashback on, the transaction type is "0" plus the cashback
                                // value, for example a value of 9 gives "09".
                                if (AcceptSDK.CashBack.off.getValue() != cashBack.getValue()) {
                                    currentCard.setTransactionType("0" + cashBack.getValue());
                                }

                                AcceptSDK.setPaymentCardDetails(currentCard, sepaTransaction ? AcceptSDK.TransactionType.SEPA_PAYMENT : AcceptSDK.TransactionType.CARD_PAYMENT);
								currentCard.setPinInputCapability(pinInputCapability);

								readoutType = ReadoutType.SWIPE;
								dispatchOnProcessUpdate(ProcessState.CARD_DATA_READ);
								break;
							case SMARTCARD_INSERTED:
								// The postfix increment inside the log call is the only place
								// fallbackCounter rises, so removing this log statement stops the
								// fallback counting.
								L.e(TAG, "SMARTCARD_INSERTED " + fallbackCounter++);
								swipe_or_insert_for_contatless = false;
								swipeCounter = 0;

								currentCard = new CNPCard();
								currentCard.setPinInputCapability(pinInputCapability);

								POSEntryMode emvEntryMode = POSEntryMode.usingMode(POSEntryMode.Mode.AUTO_ENTRY_VIA_CHIP).withPINEntryMode(POSEntryMode.PINEntry.EMV_AND_PIN_CAPABLE);
								currentCard.setPOSEntryMode(emvEntryMode);

								pinEntered = false;
								readoutType = ReadoutType.CHIP;
								dispatchOnProcessUpdate(ProcessState.CARD_DATA_READ);
								break;
                            // Communication stays stopped only for this status; the check after
                            // the switch clears it for all others.
                            case SMARTCARD_REMOVE_PROMPTED:
                                dispatchOnProcessUpdate(ProcessState.PROMPT_REMOVE_CARD);
                                protocol.setCommunicationStopped(true);
                                break;
                            // Marks that a chip was really read, which ProcessSwipedCard_52 needs
                            // before accepting a terminal fallback to swipe.
                            case APPLICATION_SELECTION_STARTED:
                                smartcardWasEverInserted = true;
                                L.d(TAG, "application selection started");
                                break;
                            case APPLICATION_SELECTION_COMPLETED:
                                L.e(TAG, "application selection completed");
                                break;
                            case CONTACTLESS_CARD_TAPPED:
								currentCard = new CNPCard();
								currentCard.setPinInputCapability(pinInputCapability);
								POSEntryMode emvEntryModeCL = POSEntryMode.usingMode(POSEntryMode.Mode.AUTO_ENTRY_VIA_CONTACTLESS).withPINEntryMode(POSEntryMode.PINEntry.EMV_AND_PIN_CAPABLE);
								currentCard.setPOSEntryMode(emvEntryModeCL);
								pinEntered = false;
								readoutType = ReadoutType.CONTACT_LESS;
								dispatchOnProcessUpdate(ProcessState.CARD_DATA_READ);
								break;
                            case LAST_PIN_ENTRY:
                                break;
                            case CONTACTLESS_CARD_ERROR:
                                L.e(TAG, "CONTACTLESS_CARD_ERROR");
                                break;
                            case PLEASE_FOLLOW_SCREEN_INSTRUCTIONS:
                                L.e(TAG, "PLEASE_FOLLOW_SCREEN_INSTRUCTIONS");
                                dispatchOnProcessUpdate(ProcessState.FOLLOW_INSTRUCTIONS_ON_MOBILE);
                                break;
                            case DCC_SELECTION_STARTED:
                                break;
                            case GRATUITY_NOT_ENTERED:
                                break;
                            case AMOUNT_CONFIRMATION_COMPLETED:
                                dispatchOnProcessUpdate(ProcessState.AMOUNT_CONFIRMATION_COMPLETED);
                                break;
                            case GRATUITY_ENTRY_STARTED:
                                break;
                            // PIN state is cleared here and set again on PIN_ENTRY_COMPLETED, so a
                            // new attempt or a timeout starts without a PIN.
                            case PIN_ENTRY_STARTED:
                                pinEntered = false;
                                if (currentCard != null) {
                                    currentCard.setPINEntered(false);
                                }
                                dispatchOnProcessUpdate(ProcessState.PIN_ENTRY_STARTED);
                                break;
                            case GRATUITY_ENTERED:
                                break;
                            case CARD_SWIPE_ERROR:
                                break;
                            case PIN_ENTRY_COMPLETED:
                                if (currentCard != null) {
                                    currentCard.setPINEntered(true);
                                }
                                pinEntered = true;
                                dispatchOnProcessUpdate(ProcessState.PIN_ENTRY_COMPLETED);
                                break;
                            case DCC_SELECTION_TIMED_OUT:
                                break;
                            case AMOUNT_CONFIRMATION_STARTED:
                                dispatchOnProcessUpdate(ProcessState.AMOUNT_CONFIRMATION_STARTED);
                                break;
                            case DCC_CARDHOLDER_CURRENCY_SELECTED:
                                break;
                            case CARD_ENTRY_BYPASSED:
                                break;
                            case AMOUNT_CONFIRMATION_TIMED_OUT:
                                break;
                            case AMOUNT_CONFIRMATION_BYPASSED:
                                break;
                            case PIN_ENTRY_BYPASSED:
                                break;
                            case DCC_CARDHOLDER_CURRENCY_NOT_SELECTED:
                                break;
                            case SMARTCARD_REMOVED:
                                protocol.setCommunicationStopped(true);
                                if (currentCard != null) {
                                    currentCard.setPINEntered(false);
                                }
                                break;
                            // Unknown statuses are logged and reported as card data read.
                            default:
								L.e(TAG, "Unhandled Thyron status value" + packet.getStatusValue());
                                dispatchOnProcessUpdate(ProcessState.CARD_DATA_READ);
                                break;
                        }

                        if (packet.getStatusValue() != Thyron_StatusReport_49.StatusValue.SMARTCARD_REMOVE_PROMPTED) {
                            protocol.setCommunicationStopped(false);
                        }

                        // Acknowledged with SUCCESS; only the cancel path above answers ABORT.
                        EPOS_StatusReport_49 rs = new EPOS_StatusReport_49(rc);
                        protocol.send(rs);
                    }
                });

        // The reason is kept for the terminal's acknowledgement, which ends the process; the reply
        // here just confirms termination.
        protocol.registerListener(PacketType.Thyron_TerminateTransaction,
                new PacketListener<Thyron_TerminateTransaction_48>() {

                    @Override
                    public void onPacketReceived(Thyron_TerminateTransaction_48 packet) {
                        if (hwState != DeviceHwState.CONNECTED) {
                            return;
                        }
                        terminateReason = packet.getReason();
                        EPOS_TerminateTransaction_48 pk = new EPOS_TerminateTransaction_48();
                        protocol.send(pk);
                    }
                });

        // Values arrive for the batch last sent; they are processed with cryptogram collection and
        // further batches come from the same queue before the plain terminate reply.
        protocol.registerListener(PacketType.Thyron_TerminateTransaction_Sup,
                new PacketListener<Thyron_TerminateTransaction_Sup_48>() {

                    @Override
                    public void onPacketReceived(Thyron_TerminateTransaction_Sup_48 packet) {
                        if (hwState != DeviceHwState.CONNECTED) {
                            return;
                        }
                        List<String> tags = packet.getTagList(Thyron_TerminateTransaction_Sup_48.TAG_TERMINATE_SUP_TAGLIST);

                        processTags(tags, true);

                        if (!sendNextTags(48)) {
                            L.d(TAG, "no more tags to send");
                            EPOS_TerminateTransaction_48 pk = new EPOS_TerminateTransaction_48();
                            protocol.send(pk);
                        }
                    }
                });

        // Without a started session (after doVoidTransaction or before Initialization_12) the
        // acknowledgement restarts the handshake; within a session it ends the transaction.
        protocol.registerListener(PacketType.EPOS_TerminateTransaction,
                new PacketListener<EPOS_TerminateTransaction_48>() {

                    @Override
                    public void onPacketReceived(EPOS_TerminateTransaction_48 packet) {
                        if (hwState != DeviceHwState.CONNECTED)
                            return;
                        L.d(TAG, "got ack for termination");
                        if (!protocol.isStarted()) {
                            protocol.startConnection(false);
                            L.e(TAG, "got ack for termination >>>> starting connection");
                        } else {

                            // A cancel on the terminal gets its own result; other reasons finish
                            // as VOID with the mapped message, or with no exception when the
                            // reason has no message.
                            if (terminateReason == Thyron_TerminateTransaction_48.TerminateReason.POSMATE_USER_CANCELLED) {
                                dispatchOnProcessFinished(ProcessResult.VOID_USER_CANCELED_ON_TERMINAL, null);
                            } else {
                                String reason = terminateReasonToErrorMessage(terminateReason);
                                dispatchOnProcessFinished(ProcessResult.VOID, reason != null ? new Exception(reason) : null);
                            }
                        }
                    }
                });

        // Sends the amount in minor units and the checks for gratuity and online PIN, which depend
        // on the card's BIN and service code from the masked track.
        protocol.registerListener(PacketType.Thyron_GetSwipedTransactionData,
                new PacketListener<Thyron_GetSwipedTransactionData_53>() {

                    @Override
                    public void onPacketReceived(Thyron_GetSwipedTransactionData_53 packet) {
                        if (hwState != DeviceHwState.CONNECTED) {
                            return;
                        }
                        // Example: total 12.34 with cashback 5.00 gives 17.34 scaled to 1734;
                        // without cashback only the total is scaled.
                        BigDecimal amount = null;
                        if (cashBack != AcceptSDK.CashBack.off) {
                            amount = (AcceptSDK.getPaymentTotalAmount().add(AcceptSDK.getCashBackItem().getAmount()).scaleByPowerOfTen(2));
                        } else {
                            amount = (AcceptSDK.getPaymentTotalAmount().scaleByPowerOfTen(2));
                        }

                        EPOS_GetSwipedTransactionData_53 rp = new EPOS_GetSwipedTransactionData_53(
                            BasePacket.ResponseCode.SUCCESS);

                        rp.setValue(EPOS_GetSwipedTransactionData_53.TAG_GET_SWIPED_AMOUNT, amount);

                        EPOS_GetSwipedTransactionData_53.ConstraintChecks checks = new EPOS_GetSwipedTransactionData_53.ConstraintChecks();
                        checks.setPromptForGratuity(allowPromptingGratuity());

                        // Both values may be null when the track is missing or too short.
                        String bin = bankIdentificationNumberFromMaskedTrack2Data(packet.getMaskedTrack2());
						String serviceCode = serviceCodeFromMaskedTrack2Data(packet.getMaskedTrack2());
                        if (currentCard != null) {
							currentCard.setIsAmex(CardsUtils.isAMEXPAN(bin));

                            if (AcceptSDK.CashBack.off.getValue() != cashBack.getValue()) {
                                currentCard.setTransactionType("0" + cashBack.getValue());
                            }
                        }

						AcceptSDK.setTrack2ServiceCode(serviceCode);
						// The decision made here picks the PIN or the signature path in
						// ProcessSwipedCard_52 and the swipe result in setPreauthorizationResult.
						askForPinWithMagstripe = AcceptSDK.shouldRequestOnlinePinCheckForMagstripe(bin, serviceCode);
						checks.setRequestOnlinePIN(askForPinWithMagstripe);

                        rp.setConstraintChecks(checks);

                        protocol.send(rp);
                    }
                });

        // Finishes the swiped card: tip, entry mode (unaltered stripe or chip fallback),
        // identifiers, encrypted track and PIN data, then asks the app for preauthorisation or
        // signature.
        protocol.registerListener(PacketType.Thyron_ProcessSwipedCard,
                new PacketListener<Thyron_ProcessSwipedCard_52>() {

                    @Override
                    public void onPacketReceived(Thyron_ProcessSwipedCard_52 packet) {
                        if (hwState != DeviceHwState.CONNECTED) {
                            return;
                        }
                        // Gratuity arrives in minor units, for example 250 becomes a tip of 2.50;
                        // none or zero sets a zero tip.
                        BigDecimal gratuity = packet.getBigDecimal(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_GRATUITY);
                        if (gratuity != null
                            && gratuity.compareTo(BigDecimal.ZERO) > 0) {
                            AcceptSDK.setPaymentTip(gratuity.scaleByPowerOfTen(-2));
                        } else {
                            AcceptSDK.setPaymentTip(BigDecimal.ZERO);
                        }

                        boolean fallbackFromChipToMagstripeDoneByTerminal = packet.getLong(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_ICC_FALLBACK) == 1L ? true : false;
                        L.e(TAG, "POS_EM >>> smartcard Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_ICC_FALLBACK:" + fallbackFromChipToMagstripeDoneByTerminal);


                        POSEntryMode entryMode = POSEntryMode.usingMode(POSEntryMode.Mode.MAGNETIC_STRIPE_PRESENT_UNALTERED_CONTENT).withPINEntryMode(POSEntryMode.PINEntry.CAPABLE);
                        // When the terminal fell back from chip to stripe for a card whose service
                        // code does not start with 1 or 5, the fallback entry mode is used; with
                        // no chip ever read the transaction is aborted.
                        if(fallbackFromChipToMagstripeDoneByTerminal && !isPureMagstripe()) {
							if (!smartcardWasEverInserted) {
								L.v(TAG, "POS_EM >>> exit request");
								EPOS_StatusReport_49 rs = new EPOS_StatusReport_49(BasePacket.ResponseCode.ABORT);
								protocol.send(rs);
								dispatchOnProcessFinished(ProcessResult.VOID,
										new Exception(AcceptSDK.getContext().getString(
												R.string.thyron_extension_terminate_reason_CHIP_INITIATE_APPLICATION_PROCESSING_FAILURE)));

								return;
							}

							entryMode = POSEntryMode.usingMode(POSEntryMode.Mode.FALLBACK_MAGNETIC_STRIPE).withPINEntryMode(POSEntryMode.PINEntry.EMV_AND_PIN_CAPABLE);
						}

						L.d(TAG, "POS_EM >>> " + entryMode.getEntryMode());
						currentCard.setPOSEntryMode(entryMode);

                        // set tid and mid from config;
                        String tid = recentAcceptTerminalConfiguration.applicationTid == null ? "" : recentAcceptTerminalConfiguration.applicationTid.get("default");
                        String mid = recentAcceptTerminalConfiguration.applicationMid == null ? "" : recentAcceptTerminalConfiguration.applicationMid.get("default");

                        // The "default" entries of the config's TID and MID maps are used here,
                        // not a per-AID lookup; missing maps give empty strings.
                        currentCard.setMerchantID(mid);
                        currentCard.setTerminalID(tid);

                        currentCard.setT2(packet.getString(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_ENCRYPTED_TRACK2));
						currentCard.setTruncatedT2(packet.getString(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_MASKED_TRACK2), true);
                        currentCard.setKSNString(packet.getString(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_TRACK2_KSN));
						currentCard.setEncryptedPIN(packet.getString(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_PIN));
                        // Without a PIN KSN the track 2 KSN is used as the PIN KSN.
                        String pinKsn = packet.getString(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_PIN_KSN);
                        if (TextUtils.isEmpty(pinKsn)) {
                            currentCard.setPINKSN(packet.getString(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_TRACK2_KSN));
                        } else {
                            currentCard.setPINKSN(pinKsn);
                        }

                        if (AcceptSDK.CashBack.off.getValue() != cashBack.getValue()) {
                            currentCard.setTransactionType("0" + cashBack.getValue());
                        }

                        AcceptSDK.setPaymentCardDetails(currentCard, sepaTransaction ? AcceptSDK.TransactionType.SEPA_PAYMENT : AcceptSDK.TransactionType.CARD_PAYMENT);
                        AcceptSDK.setPaymentMethod(AcceptSDK.PaymentMethod.TERMINAL);
                        // An online PIN check goes to preauthorisation first; otherwise the CVM is
                        // signature, recorded in cvmAskedForSign.
                        if (askForPinWithMagstripe) {
                            dispatchOnProcessUpdate(ProcessState.stateWith(
                                    ProcessState.PREAUTHORIZATION_REQUIRED, ProcessState.ACTION_PREAUTHORIZATION_FIRST));
                        } else {
                            cvmAskedForSign = true;
                            dispatchOnProcessUpdate(ProcessState.stateWith(
                                    ProcessState.SIGNATURE_REQUIRED, ProcessState.ACTION_SIGNATURE_PREAUTHORIZATION_FIRST));
                        }
                    }
                });

        // Maps the swipe result to the end of the process; on SIGNATURE_CHECK it finishes at once
        // only when an online PIN was asked for and no signature CVM was chosen, otherwise it asks
        // for signature confirmation.
        protocol.registerListener(PacketType.EPOS_ProcessSwipedCard,
                new PacketListener<EPOS_ProcessSwipedCard_52>() {

                    @Override
                    public void onPacketReceived(EPOS_ProcessSwipedCard_52 packet) {
                        if (hwState != DeviceHwState.CONNECTED)
                            return;

                        if (packet.getTransactionResult() == EPOS_ProcessSwipedCard_52.TransactionResult.COMPLETED) {
                            dispatchOnProcessFinished(ProcessResult.SUCCESS, null);
                        } else if (packet.getTransactionResult() == EPOS_ProcessSwipedCard_52.TransactionResult.DECLINED) {
                            dispatchOnProcessFinished(ProcessResult.VOID, null);
                        } else if (packet.getTransactionResult() == EPOS_ProcessSwipedCard_52.TransactionResult.SIGNATURE_CHECK) {
                            if (!cvmAskedForSign && askForPinWithMagstripe) {
                                dispatchOnProcessFinished(ProcessResult.SUCCESS, null);
                            } else {
                                dispatchOnProcessUpdate(ProcessState.stateWith(
                                        ProcessState.SIGNATURE_REQUIRED, ProcessState.ACTION_SIGNATURE_REQUIRED_CONFIRMATION));
                            }
                        }
                    }
                });

        // Answers the terminal's request for AID-specific application data built from the current
        // configuration and amounts in minor units.
        protocol.registerListener(PacketType.Thyron_GetTransactionAppData,
                new PacketListener<Thyron_GetTransactionAppData_42>() {

                    @Override
                    public void onPacketReceived(Thyron_GetTransactionAppData_42 packet) {
                        if (hwState != DeviceHwState.CONNECTED)
                            return;

                        BigDecimal amount = AcceptSDK.getPaymentTotalAmount()
                            .scaleByPowerOfTen(2);
                        BigDecimal cashBackAmount = BigDecimal.ZERO;
                        if (AcceptSDK.getCashBackItem() != null && AcceptSDK.getCashBackItem().getAmount() != null) {
                            cashBackAmount = AcceptSDK.getCashBackItem().getAmount()
                                    .scaleByPowerOfTen(2);
                        }

                        boolean allowPromptingGratuity = allowPromptingGratuity();

						// This local aid shadows the field and only selects the application data.
						String aid = packet.getString(Thyron_GetTransactionAppData_42.TAG_GETAPP_APP_IDENTIFIER);
						try {
								L.e("Thyron_GetTransactionAppData", "Amount : " + amount.toPlainString());
								L.e("Thyron_GetTransactionAppData", "Cash Back Amount : " + cashBackAmount.toPlainString());
							EPOS_GetTransactionAppData_42 response = new ThyronApplicationDataBuilder(context).buildApplicationDataResponse(recentAcceptTerminalConfiguration, aid, allowPromptingGratuity, amount, cashBackAmount, cashBack);
                            protocol.send(response);
                        } catch (IllegalArgumentException iae) {
                            // Bad application data aborts the request, ends the process and sets
                            // cancelFlag, so the next status report that reacts to cancel is
                            // aborted and the link is closed.
                            protocol.send(new EPOS_GetTransactionAppData_42(BasePacket.ResponseCode.ABORT));
                            dispatchOnProcessFinished(
                                ProcessResult.INVALID_APPLICATION_DATA, iae);
                            cancelFlag = true;
                        }
                    }
                });

        // Entry to online authorisation for chip and contactless: prepares the card with tip, PIN
        // block, KSN and identifiers, then starts requesting the supplementary tags for this AID.
        protocol.registerListener(PacketType.Thyron_GoOnline,
                new PacketListener<Thyron_GoOnline_46>() {

                    @Override
                    public void onPacketReceived(final Thyron_GoOnline_46 packet) {
                        if (hwState != DeviceHwState.CONNECTED)
                            return;

                        // A card that was never announced by a status report is treated as
                        // contactless.
                        if (currentCard == null) {
                            currentCard = new CNPCard();
                            currentCard.setPinInputCapability(pinInputCapability);
                            POSEntryMode posEntryModeCL = POSEntryMode.usingMode(POSEntryMode.Mode.AUTO_ENTRY_VIA_CONTACTLESS).withPINEntryMode(POSEntryMode.PINEntry.EMV_AND_PIN_CAPABLE);
                            currentCard.setPOSEntryMode(posEntryModeCL);
                        }
                        currentCard.setIsOnline(true);

                        BigDecimal tipAmount = packet.getBigDecimal(Thyron_GoOnline_46.TAG_GOONLINE_GRATUITY_AMOUNT);
                        if (tipAmount != null && tipAmount.compareTo(BigDecimal.ZERO) > 0) {
                            AcceptSDK.setPaymentTip(tipAmount.scaleByPowerOfTen(-2));
                        } else {
                            AcceptSDK.setPaymentTip(BigDecimal.ZERO);
                        }

                        currentCard.setEncryptedPIN(packet
                            .getString(Thyron_GoOnline_46.TAG_GOONLINE_ENCRYPTED_PIN));
                        currentCard.setPINKSN(packet
                            .getString(Thyron_GoOnline_46.TAG_GOONLINE_DUKPT_KEY_SERIAL_NUMBER));

                        currentCard.setPINEntered(pinEntered);

                        // Here MID and TID are looked up per AID, unlike the swipe path.
                        updateMerchantAndTerminalIdentifiers(packet.getString(Thyron_GoOnline_46.TAG_GOONLINE_APPLICATION_IDENTIFIER));

                        AcceptSDK.setPaymentMethod(AcceptSDK.PaymentMethod.TERMINAL);
                        AcceptSDK.setPaymentTransactionType(AcceptSDK.TransactionType.CARD_PAYMENT);
                        // Rebuilds the queues for request 46 and resets cvmAskedForSign, so the
                        // signature choice comes from this exchange's CVM results.
                        createSuplementaryTags(packet
                            .getString(Thyron_GoOnline_46.TAG_GOONLINE_APPLICATION_IDENTIFIER), 46);

                        boolean requestSent = sendNextTags(46);
                        L.d(TAG, "Sending tags? " + requestSent);
                    }
                });


        // Each reply fills the batch just requested; when the queue is empty the card is finished
        // and the app gets a preauthorisation or signature request.
        protocol.registerListener(PacketType.Thyron_GoOnline_Sup,
                new PacketListener<Thyron_GoOnline_Sup_46>() {

                    @Override
                    public void onPacketReceived(Thyron_GoOnline_Sup_46 packet) {
                        if (hwState != DeviceHwState.CONNECTED)
                            return;

                        List<String> tags = packet
                            .getTagList(Thyron_GoOnline_Sup_46.TAG_GOONLINE_SUP_TAGLIST);

                        // No cryptogram collection for go-online batches.
                        processTags(tags, false);

                        if (!sendNextTags(46)) {
                            L.d(TAG, "no more tags to send");
                            addMerchantCategoryCode();
                            // RuPay cards also get a zero other-amount TLV.
                            if (currentCard != null && CardsUtils.isRuPayAID(currentCard.getApplicationID())) {
                                addOtherAmount();
                            }
                            // For contactless Maestro or Mastercard the entry mode is set again
                            // from the AIP result, magnetic-stripe contactless or full contactless
                            // chip.
                            if (readoutType == ReadoutType.CONTACT_LESS && currentCard.isMaestroOrMaster()) {
                                POSEntryMode posEntryMode;
                                if (magstripeContactless) {
                                    posEntryMode = POSEntryMode.usingMode(POSEntryMode.Mode.CONTACLESS_MAGNETIC_STRIP).withPINEntryMode(POSEntryMode.PINEntry.EMV_CAPABLE);
                                } else {
                                    posEntryMode = POSEntryMode.usingMode(POSEntryMode.Mode.AUTO_ENTRY_VIA_CONTACTLESS).withPINEntryMode(POSEntryMode.PINEntry.EMV_AND_PIN_CAPABLE);
                                }
                                currentCard.setPOSEntryMode(posEntryMode);
                            }
                            // build EMVICCData
                            try {
                                // ICC data is built only after every batch, so it holds all TLVs
                                // collected; an IOException is printed and the flow goes on.
                                currentCard.buildEmvIccData();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            AcceptSDK.setPaymentCardDetails(currentCard);
                            AcceptSDK.setPaymentMethod(AcceptSDK.PaymentMethod.TERMINAL);
                            // A signature rule in the CVM results sends the app to signature
                            // before preauthorisation; otherwise it preauthorises at once.
                            if (cvmAskedForSign) {
                                dispatchOnProcessUpdate(ProcessState.stateWith(ProcessState.SIGNATURE_REQUIRED, ProcessState.ACTION_SIGNATURE_PREAUTHORIZATION_FIRST));
                            } else {
                                dispatchOnProcessUpdate(ProcessState.stateWith(ProcessState.PREAUTHORIZATION_REQUIRED, ProcessState.ACTION_PREAUTHORIZATION_FIRST));
                            }
                        }
                    }

                    // Adds the configured merchant category code as a numeric TLV; an empty code
                    // adds nothing, and a code that is not a number is printed and skipped.
                    private void addMerchantCategoryCode() {
                        String mcc = recentAcceptTerminalConfiguration.merchantCategoryCode;
                        if (TextUtils.isEmpty(mcc)) {
                            return;
                        }

                        try {
                            byte[] mccValue      = EmvUtils.intToNumericEncodedByteArray(Integer.parseInt(mcc));
                            byte[] mccValueLenTl = EMVUtil.encodeTagLength(mccValue.length);
                            BERTLV mccTLV = new BERTLV(EMVTags.MERCHANT_CATEGORY_CODE, mccValue.length, mccValueLenTl, mccValue);

                            currentCard.addTLV(mccTLV);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    private void addOtherAmount() {
                        try {
                            // Six zero bytes, so the other amount is zero.
                            byte[] otherAmountValue      = {0,0,0,0,0,0};
                            byte[] otherAmountValueLenTl = EMVUtil.encodeTagLength(otherAmountValue.length);
                            BERTLV otherAmountTLV = new BERTLV(EMVTags.AMOUNT_OTHER_NUMERIC, otherAmountValue.length, otherAmountValueLenTl, otherAmountValue);

                            currentCard.addTLV(otherAmountTLV);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Handles the terminal restarting; this runs in any hardware state because the link goes
        // away during a restart.
        protocol.registerListener(PacketType.Thyron_Restart,
                new PacketListener<Thyron_Restart_14>() {
                    @Override
                    public void onPacketReceived(Thyron_Restart_14 packet) {
                        protocol.sendACK();
                        // A nonzero upload count means the restart follows a configuration update.
                        if (uploadConfigFilesCounter > 0) {
                            dispatchOnProcessUpdate(ProcessState.RESTARTING_AFTER_CONFIGURATION_UPDATE);
                        } else {
                            dispatchOnProcessUpdate(ProcessState.RESTARTING);
                        }
                        // USB closes the link with ACTION_IDLE and never reconnects here.
                        if (!isBt) {
                            transportLayer.disconnect(AdapterEvent.ACTION_IDLE);
                            return;
                        }
                        // Ten seconds after the restart the last device is reconnected, or the
                        // transaction is voided when none is stored.
                        if (continueAfterReconfigurationRestart && isBt) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CNPDevice lastOne = getLastConnectedDevice();
                                    if (lastOne != null) {
                                        L.e(TAG, "transportLayer reconnect after 10 seconds");
                                        transportLayer.connect(lastOne, true);
                                    } else {
                                        doVoidTransaction();
                                    }
                                }
                            }, 10 * 1000); // delay 10 seconds
                        }

                    }
                });

        protocol.registerListener(PacketType.EPOS_FileDownload,
                new PacketListener<EPOS_FileDownload_62>() {
                    @Override
                    public void onPacketReceived(EPOS_FileDownload_62 packet) {
                        L.d(TAG, "EPOS_FileDownload_62");
                    }
                });

        // Drives the file transfer: error results end the update with CONF_UPDATE_FAILED,
        // READY_TO_RECEIVE sends the first chunk, and FILE_RECEIVED_OK moves to the next file.
        protocol.registerListener(PacketType.Thyron_FileDownload,
                new PacketListener<Thyron_FileDownload_62>() {

                    @Override
                    public void onPacketReceived(Thyron_FileDownload_62 packet) {
                        L.i(this, "Got Thyron_FileDownload : "
                            + packet.getFileDownloadResult().toString());
                        switch (packet.getFileDownloadResult()) {
                            case BAD_CRC:
                                disconnect(AdapterEvent.ACTION_IDLE_CONF_UPDATE_FAILED);
                                break;
                            case NOT_ENOUGH_SPACE:
                                disconnect(AdapterEvent.ACTION_IDLE_CONF_UPDATE_FAILED);
                                break;
                            case READY_TO_RECEIVE:
                                sendNextChunk(null);
                                break;
                            case TIMEOUT:
                                disconnect(AdapterEvent.ACTION_IDLE_CONF_UPDATE_FAILED);
                                break;
                            case UNABLE_TO_MODIFY_FILE:
                                disconnect(AdapterEvent.ACTION_IDLE_CONF_UPDATE_FAILED);
                                break;
                            case UNABLE_TO_SAVE:
                                disconnect(AdapterEvent.ACTION_IDLE_CONF_UPDATE_FAILED);
                                break;
                            case FILE_RECEIVED_OK:
                                uploadConfigFilesCounter++;
                                ThyronPreferences p = ThyronPreferences.getInstance(context);
                                // True only when the queue was already empty, so this is the end
                                // of the run: the device and config version are stored and the
                                // connection is reported with true.
                                if (uploadNextFileFinisched()) {
                                    p.addThyronDevice(terminal, p.getThyronConfVerionFromBC());
                                    p.rememberThyronConfigUpdated(terminal, p.getThyronConfVerionFromBC());
                                    dispatchOnConnectionEstablished(true);
                                } else {
                                    // While files remain, the config version is stored after each
                                    // file when a last device is known.
                                    CNPDevice d = p.getLastConnectedDevice(isBt);
                                    if (d != null) {
                                        p.rememberThyronConfigUpdated(terminal, p.getThyronConfVerionFromBC());
                                    }
                                }
                                break;
                            default:
                                break;

                        }
                    }
                });

        // Each successful chunk acknowledgement advances the same packet to its next chunk; a
        // failed one sends nothing, so the transfer waits.
        protocol.registerListener(PacketType.EPOS_FleContent,
                new PacketListener<EPOS_FileContent_62>() {

                    @Override
                    public void onPacketReceived(EPOS_FileContent_62 packet) {
                        if (packet.isSuccess()) {
                            sendNextChunk(packet);
                        }
                    }
                });

        // The terminal asks to complete: the packet is kept, the card made ready, the tag queue
        // built for "purchase" and request 47, and the first batch requested.
        protocol.registerListener(PacketType.Thyron_CompleteTransaction,
                new PacketListener<Thyron_CompleteTransaction_47>() {

                    @Override
                    public void onPacketReceived(Thyron_CompleteTransaction_47 packet) {
                        AcceptSDK.setPaymentMethod(AcceptSDK.PaymentMethod.TERMINAL);
                        AcceptSDK.setPaymentTransactionType(AcceptSDK.TransactionType.CARD_PAYMENT);
                        BigDecimal gratuity = packet.getBigDecimal(Thyron_CompleteTransaction_47.TAG_COMPLETETRANSACTION_GRATUITY_AMOUNT);
                        if (gratuity != null
                            && gratuity.compareTo(BigDecimal.ZERO) > 0) {
                            AcceptSDK.setPaymentTip(gratuity.scaleByPowerOfTen(-2));
                        } else {
                            AcceptSDK.setPaymentTip(BigDecimal.ZERO);
                        }

                        // Kept until the final Sup_47 batch, which reads its result, action and
                        // card checks.
                        pendingComplete = packet;
                        if (currentCard == null) {
                            currentCard = new CNPCard();
                            currentCard.setPinInputCapability(pinInputCapability);

							POSEntryMode posEntryMode = POSEntryMode.usingMode(POSEntryMode.Mode.AUTO_ENTRY_VIA_CONTACTLESS).withPINEntryMode(POSEntryMode.PINEntry.EMV_AND_PIN_CAPABLE);
							currentCard.setPOSEntryMode(posEntryMode);
                        }

                        if (currentCard != null && currentCard.isOnlineTransaction()) {
                            createSuplementaryTags("purchase", 47);
                        } else {
                            createSuplementaryTags("purchase", 47);
                        }

						// After issuer code "55" on contactless the transaction starts again with
						// process type 9 once, in place of completing; the state then stays
						// beforeSecondTry.
						if (contactLessWrongPinRestart == ContactLessWrongPinRestartEnum.beforeFirstTry) {
							contactLessWrongPinRestart = ContactLessWrongPinRestartEnum.beforeSecondTry;
							protocol.send(prepareEPOS_StartProcess_41(EPOS_StartProcess_41.ProcessType.ContactlessCardIccSwipeAlowed_9, cashBack));
							dispatchOnProcessStarted();
							return;
						}

                        updateMerchantAndTerminalIdentifiers(packet.getString(Thyron_CompleteTransaction_47.TAG_COMPLETETRANSACTION_APPLICATION_IDENTIFIER));

                        sendNextTags(47);
                    }
                });

        // Collects the completion tags with cryptogram data, then decides between offline capture,
        // signature, or finishing by the terminal's result.
        protocol.registerListener(PacketType.Thyron_CompleteTransaction_Sup,
                new PacketListener<Thyron_CompleteTransaction_Sup_47>() {

                    @Override
                    public void onPacketReceived(Thyron_CompleteTransaction_Sup_47 packet) {
                        if (hwState != DeviceHwState.CONNECTED)
                            return;

                        List<String> tags = packet.getTagList(Thyron_CompleteTransaction_Sup_47.TAG_COMPLETE_SUP_TAGLIST);

                        processTags(tags, true);

                        if (!sendNextTags(47)) {
                            L.d(TAG, "no more tags to send");
                            // build EMVICCData
                            try {
                                currentCard.buildEmvIccData();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // These come from the packet kept by the CompleteTransaction_47
                            // handler.
                            Thyron_CompleteTransaction_47.CompleteTransactionResult completeTransactionResult = pendingComplete.getCompleteTransactionResult();
                            Thyron_CompleteTransaction_47.CompletitionAction completitionAction = pendingComplete.getCompletitionAction();
                            Thyron_CompleteTransaction_47.CardChecks cardChecks = pendingComplete.getCardChecks();
                            L.e(TAG, "Complete transaction with result: "
                                    + completeTransactionResult.getValue()
                                    + "/" + completeTransactionResult.name()
                                    + " compAction: "
                                    + completitionAction.getValue()
                                    + "/" + completitionAction.name()
                                    + " cardChecks: " + cardChecks.getValue()
                                    + "/" + cardChecks.name());

                            EPOS_CompleteTransaction_47 ct_response = new EPOS_CompleteTransaction_47();
                            AcceptSDK.setPaymentCardDetails(currentCard);

                            // Offline transactions get issuer code "Z1", which an approval below
                            // changes to "Y1".
                            if (!currentCard.isOnlineTransaction()) {
                                currentCard.setIssuerResponseCode("Z1");
                            }

                            switch (completeTransactionResult) {
                                case APPROVED:
                                    if (!currentCard.isOnlineTransaction()) {// offline transaction
                                        currentCard.setIssuerResponseCode("Y1");
                                        // Waiting offline approval stops here: with a signature
                                        // needed the reply waits for the app; otherwise it is sent
                                        // now and capture is requested.
                                        if (waitForConfirmationForOffline) {
                                            if (cvmAskedForSign
                                                || (cardChecks == Thyron_CompleteTransaction_47.CardChecks.SIGNATURE_REQUIRED && readoutType == ReadoutType.CONTACT_LESS && !pinEntered) ) {
                                                L.e(TAG,"47 OnProcessUpdate APPROVED/CAPTURE_REQUIRED_OFFLINE_WITH_SIGNATURE");
                                                dispatchOnProcessUpdate(ProcessState.CAPTURE_REQUIRED_OFFLINE_WITH_SIGNATURE);
                                            } else {
                                                L.e(TAG,"47 dispatchOnProcessUpdate APPROVED/CAPTURE_REQUIRED_OFFLINE");
                                                dispatchOnProcessUpdate(ProcessState.CAPTURE_REQUIRED_OFFLINE);
                                                ct_response.setAttendantAction(EPOS_CompleteTransaction_47.AttendantAction.NO_ACTION);
                                                ct_response.setResponseCode(BasePacket.ResponseCode.SUCCESS);
                                                protocol.send(ct_response);
                                            }
                                            return;
                                        }
                                    }

                                    // Signature applies when the CVM asked for it, or for a
                                    // contactless card whose checks ask for a signature and where
                                    // no PIN was entered.
                                    if (cvmAskedForSign
                                        || (cardChecks == Thyron_CompleteTransaction_47.CardChecks.SIGNATURE_REQUIRED && readoutType == ReadoutType.CONTACT_LESS && !pinEntered) ) {
                                        AcceptSDK.setCurrentTransactionCertifyWithSignature();
                                        // With a CVM signature the terminal is told to check the
                                        // signature now; the sign-and-fire case leaves the reply
                                        // for later.
                                        if (cvmAskedForSign) {
                                            L.e(TAG,"47 dispatchOnProcessUpdate SIGNATURE_REQUIRED/ACTION_SIGNATURE_REQUIRED_CONFIRMATION");
                                            dispatchOnProcessUpdate(ProcessState.stateWith(
                                                ProcessState.SIGNATURE_REQUIRED, ProcessState.ACTION_SIGNATURE_REQUIRED_CONFIRMATION));
                                            ct_response.setAttendantAction(EPOS_CompleteTransaction_47.AttendantAction.SIGNATURECHECK_REQUIRED);
                                            ct_response.setResponseCode(BasePacket.ResponseCode.SUCCESS);
                                            protocol.send(ct_response);
                                        } else {
                                            L.e(TAG,"47 dispatchOnProcessUpdate SIGNATURE_REQUIRED/ACTION_SIGN_AND_FIRE_SIGN_CONFIRM");
                                            dispatchOnProcessUpdate(ProcessState.stateWith(
                                                ProcessState.SIGNATURE_REQUIRED, ProcessState.ACTION_SIGN_AND_FIRE_SIGN_CONFIRM));
                                        }
                                    } else {
                                        finalize(ProcessResult.SUCCESS, completeTransactionResult,
                                            ct_response);
                                    }
                                    break;
                                case APPROVED_AFTER_REFERRAL:
                                    finalize(ProcessResult.SUCCESS, completeTransactionResult,
                                        ct_response);
                                    break;
                                // An offline decline gets its own result so callers can tell it
                                // from an online one.
                                case DECLINED:
                                    finalize(currentCard.isOnlineTransaction() ? ProcessResult.VOID : ProcessResult.VOID_OFFLINE_DECLINED, completeTransactionResult,
                                        ct_response);
                                    break;
                                case DEVLINED_AFTER_REFERRAL:
                                    finalize(ProcessResult.VOID, completeTransactionResult,
                                        ct_response);
                                    break;
                                default:
                                    break;

                            }
                        }
                    }

                    // Finishes with an exception named after the terminal's result, for example
                    // "DECLINED", then replies with NO_ACTION and SUCCESS for every result.
                    void finalize(ProcessResult processResult,
                                  Thyron_CompleteTransaction_47.CompleteTransactionResult cts,
                                  EPOS_CompleteTransaction_47 ct_response) {
                        dispatchOnProcessFinished(processResult,
                            new Exception(cts.name()));

                        ct_response.setAttendantAction(EPOS_CompleteTransaction_47.AttendantAction.NO_ACTION);
                        ct_response.setResponseCode(BasePacket.ResponseCode.SUCCESS);
                        protocol.send(ct_response);
                    }
                });

        protocol.registerListener(PacketType.Thyron_GetCashbackAmount,
                new PacketListener<Thyron_GetCashbackAmount_50>() {

                    @Override
                    public void onPacketReceived(Thyron_GetCashbackAmount_50 packet) {
                        // Cashback goes back in minor units, for example 5.00 as 500; off, no item
                        // or no amount gives zero.
                        EPOS_GetCashbackAmount_50 rp = new EPOS_GetCashbackAmount_50();
                        rp.setResponseCode(BasePacket.ResponseCode.SUCCESS);
                        // get amount and return
                        if (AcceptSDK.CashBack.off.getValue() != cashBack.getValue()) {
                            if (AcceptSDK.getCashBackItem() != null && AcceptSDK.getCashBackItem().getAmount() != null) {
                                rp.setValue(EPOS_GetCashbackAmount_50.TAG_GETCASHBACKAMOUNT_OTHER_AMOUNT, AcceptSDK.getCashBackItem().getAmount().scaleByPowerOfTen(2));
                            } else {
                                rp.setValue(EPOS_GetCashbackAmount_50.TAG_GETCASHBACKAMOUNT_OTHER_AMOUNT, BigDecimal.ZERO);
                            }
                        } else {
                            rp.setValue(EPOS_GetCashbackAmount_50.TAG_GETCASHBACKAMOUNT_OTHER_AMOUNT, BigDecimal.ZERO);
                        }

                        protocol.send(rp);
                    }
                });
        protocol.registerListener(PacketType.Thyron_SignatureVerified,
                new PacketListener<Thyron_SignatureVerified_54>() {

                    @Override
                    public void onPacketReceived(Thyron_SignatureVerified_54 packet) {
                        if (hwState != DeviceHwState.CONNECTED)
                            return;

                        // Kept so the Sup_54 handler can use it after its batches.
                        signatureVerifySuccess = packet.verifySuccess();
                        EPOS_SignatureVerified_54 ns = new EPOS_SignatureVerified_54();
                        ns.setResponseCode(BasePacket.ResponseCode.SUCCESS);
                        // A failed check becomes a reversal when the transaction went online or
                        // has a transaction ID, otherwise an offline decline; the reply is sent
                        // after the result in every case.
                        if (packet.isSuccess() && signatureVerifySuccess) {
                            dispatchOnProcessFinished(ProcessResult.SUCCESS, null);
                        } else if (currentCard.isOnlineTransaction() || !TextUtils.isEmpty(AcceptSDK.getLastTransactionID())) {
                        	dispatchOnProcessFinished(ProcessResult.VOID_WITH_REVERSAL_REQUIRED,
									new Exception("DECLINED_SIGNATURE_WRONG"));
						} else {
                        	dispatchOnProcessFinished(ProcessResult.VOID_OFFLINE_DECLINED,
									new Exception("OFFLINE_DECLINED_SIGNATURE_WRONG"));
						}
                        protocol.send(ns);
                    }
                });
        protocol.registerListener(PacketType.Thyron_SignatureVerified_Sup,
                new PacketListener<Thyron_SignatureVerified_Sup_54>() {

                    @Override
                    public void onPacketReceived(Thyron_SignatureVerified_Sup_54 packet) {
                        if (hwState != DeviceHwState.CONNECTED)
                            return;

                        List<String> tags = packet.getTagList(Thyron_SignatureVerified_Sup_54.TAG_SIGNATURE_SUP_TAGLIST);
                        // Values for the batch last sent, with cryptogram collection.
                        processTags(tags, true);

                        if (!sendNextTags(54)) {
                            L.d(TAG, "no more tags to send");

                            EPOS_SignatureVerified_54 ns = new EPOS_SignatureVerified_54();
                            ns.setResponseCode(BasePacket.ResponseCode.SUCCESS);
                            // Here any failure becomes a reversal with no exception, unlike the
                            // main handler.
                            if (packet.isSuccess() && signatureVerifySuccess) {
                                dispatchOnProcessFinished(ProcessResult.SUCCESS, null);
                            } else {
                                dispatchOnProcessFinished(ProcessResult.VOID_WITH_REVERSAL_REQUIRED, null);
                            }
                            protocol.send(ns);
                        }
                    }
                });
    }

	/**
	 * True when the stored track 2 service code starts with 1 or 5; no service code gives false.
	 */
	private boolean isPureMagstripe() {
		String serviceCode = AcceptSDK.getTrack2ServiceCode();

		if (TextUtils.isEmpty(serviceCode))
			return false;

		return serviceCode.startsWith("1") || serviceCode.startsWith("5");
	}

    protected void addFirmwareToUpdateFiles() {
        configFilesToUploadList.add(FIRMWARE_FILE_NAME);
    }

    /**
     * Compares the backend firmware version with the one on the terminal; versions starting with
     * "t" form their own class, and no update is offered across the two classes.
     */
    public boolean needsFirmwareUpdate(String firmwareVersionOnBackend) {
        if (AcceptSDK.getTerminalInfo() == null) {
            return false;
        }

        String deviceFirmwareVersion = AcceptSDK.getTerminalInfo()
            .firmwareVersion;

        // No backend version means no update.
        if (TextUtils.isEmpty(firmwareVersionOnBackend)) {
            return false;
        }

        boolean firmwareVersionOnBackendIsDev = firmwareVersionOnBackend
            .startsWith("t");
        boolean deviceFirmwareVersionIsDev = deviceFirmwareVersion
            .startsWith("t");

        if (firmwareVersionOnBackendIsDev != deviceFirmwareVersionIsDev) {
            if (firmwareVersionOnBackendIsDev) {
                String message = "Tried to upload production firmware on development device"
                    + "\nVersion on device: " + firmwareVersionOnBackend
                    + "\nVersion to upload: " + deviceFirmwareVersion
                    + "\nFirmware not uploaded in order to prevent damage.";
            } else {
                String message = "Tried to upload development firmware on production device"
                    + "\nVersion on device: " + firmwareVersionOnBackend
                    + "\nVersion to upload: " + deviceFirmwareVersion
                    + "\nFirmware not uploaded in order to prevent damage.";
            }
            return false;
        }

        // Any case-insensitive difference counts, for example "1.2.3" against "1.2.4" gives true,
        // and so does an older backend version.
        return !firmwareVersionOnBackend
            .equalsIgnoreCase(deviceFirmwareVersion);
    }

    /**
     * Builds StartProcess_41; contactless or cashback adds entry mode, date, gratuity and amounts,
     * while other process types send only the process type and entry mode 32.
     */
    private EPOSPacket prepareEPOS_StartProcess_41(
        EPOS_StartProcess_41.ProcessType processType, AcceptSDK.CashBack cashBack) {
        // The first flag is true for contactless or cashback, the same test as below.
        EPOS_StartProcess_41 request = new EPOS_StartProcess_41(
            (processType == EPOS_StartProcess_41.ProcessType.ContactlessCardIccSwipeAlowed_9 || cashBack != AcceptSDK.CashBack.off),
			allowPromptingGratuity());

        request.setValue(EPOS_StartProcess_41.TAG_POS_ENTRY_MODE, 32L);

        request.setProcessType(processType);

		// This case replaces entry mode 32 with 73 and adds date, amounts and transaction type.
		if (processType == EPOS_StartProcess_41.ProcessType.ContactlessCardIccSwipeAlowed_9 || cashBack != AcceptSDK.CashBack.off) {
			request.setValue(EPOS_StartProcess_41.TAG_POS_ENTRY_MODE, 73L);

			request.setValue(EPOS_StartProcess_41.TAG_TRANSACTION_DATE_TIME, new Date());

			if (allowPromptingGratuity()) {
				request.setValue(EPOS_StartProcess_41.TAG_GRATUITY_AMOUNT, 0L);
			}

			// Amounts are in minor units; for example a total of 10.00 without cashback gives type
			// 0, authorised 1000 and other 0.
			BigDecimal amount = AcceptSDK.getPaymentTotalAmount()
					.scaleByPowerOfTen(2);
			if (cashBack == AcceptSDK.CashBack.off) {
				request.setValue(EPOS_StartProcess_41.TAG_TRANSACTION_TYPE, 0L);

				request.setValue(EPOS_StartProcess_41.TAG_AUTHORISED_AMOUNT, amount.longValue());
				request.setValue(EPOS_StartProcess_41.TAG_OTHER_AMOUNT, 0L);
			} else {
				BigDecimal cashBackAmount = AcceptSDK.getCashBackItem()
						.getAmount().scaleByPowerOfTen(2);
				// With masterVisaCashBack, total 10.00 and cashback 5.00 give type 9, authorised
				// 1500 and other 500.
				if (AcceptSDK.CashBack.masterVisaCashBack.getValue() == cashBack
						.getValue()) {
					request.setValue(EPOS_StartProcess_41.TAG_TRANSACTION_TYPE, 9L);

					request.setValue(EPOS_StartProcess_41.TAG_AUTHORISED_AMOUNT,
							amount.longValue() + cashBackAmount.longValue());
					request.setValue(EPOS_StartProcess_41.TAG_OTHER_AMOUNT,
							cashBackAmount.longValue());
				} else {
					// Other cashback modes send type 1 with only the cashback as authorised
					// amount, for example 500, and other 0.
					request.setValue(EPOS_StartProcess_41.TAG_TRANSACTION_TYPE, 1L);

					request.setValue(EPOS_StartProcess_41.TAG_AUTHORISED_AMOUNT,
							cashBackAmount.longValue());
					request.setValue(EPOS_StartProcess_41.TAG_OTHER_AMOUNT, 0L);
				}
			}
		}

		return request;
    }

	/**
	 * Returns the six characters after the first ';', for example ";123456******1234=..." gives
	 * "123456"; too short a string gives null.
	 */
	private String bankIdentificationNumberFromMaskedTrack2Data(String maskedTrack2Data) {

		if (TextUtils.isEmpty(maskedTrack2Data)) {
			return null;
		}

		// Without ';' indexOf gives -1, so the first six characters are taken.
		int arrayStart = maskedTrack2Data.indexOf(";");
		int arrayEnd = arrayStart + 7;

		try {
			return maskedTrack2Data.substring(arrayStart + 1, arrayEnd);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Skips the four expiry characters after '=' and returns the next three, for example
	 * "...=2512201..." gives "201"; no '=' or too short a string gives null.
	 */
	private String serviceCodeFromMaskedTrack2Data(String maskedTrack2Data) {

		if (TextUtils.isEmpty(maskedTrack2Data)) {
			return null;
		}

		int arrayStart = maskedTrack2Data.indexOf("=");
		if (arrayStart == -1) {
			return null;
		} else {
			int arrayEnd = arrayStart + 8;

			try {
				return maskedTrack2Data.substring(arrayStart + 5, arrayEnd);
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
		}
	}

    /**
     * Stores the terminal's values for the batch last sent: the i-th value belongs to
     * workerTags.get(i). Some tags only update the card, some values are rewritten, and the rest
     * become TLVs on the card when the tag is in baseTags.
     */
    @SuppressLint("DefaultLocale")
    private void processTags(List<String> tags, boolean withCryptogramPreparation) {
        L.v(TAG, "---------process-tags---------------------------");
		// The cryptogram map lives across batches and Sup packets until startTransaction clears
		// it.
		if (withCryptogramPreparation && applicationCryptogramData == null) {
			applicationCryptogramData = new HashMap<String, BERTLV>();
		}
        for (int i = 0; i < tags.size(); i++) {
            String value = tags.get(i);
            EmvTag tag = workerTags.get(i);
            tag.setStringValue(value);
            L.v(TAG, "Decode Tag = " + tag.getId());

            L.v(TAG, "_____value = " + value + "          - "  + tag);
            		// Encrypted track 2 may carry its KSN after the unit separator: text before it
            		// is the track, text after it the KSN.
            		if (tag == EMVTags.SPIRE_ENCRYPTED_TRACK2) {
						if (!TextUtils.isEmpty(value)) {
							int index = value.indexOf(FieldConstant.US.value());
							if (index != -1) {
								L.v(TAG, "track2: " + value.substring(0, index));
								L.v(TAG, "ksn: " + value.substring(index + 1));

								currentCard.setKSNString(value.substring(index + 1));
								currentCard.setT2(value.substring(0, index));
							} else {
								L.v(TAG, "track2: " + value);
								currentCard.setT2(value);
							}

						}
						continue; // not added as TLV
					} else if (tag == EMVTags.SPIRE_DECRYPTED_T2_LENGTH) {
						if (!TextUtils.isEmpty(value)) {
							int trackLength = Integer.parseInt(value);
							L.v(this, "decrypted t2 length: " + trackLength);
						}
						continue; // not added as TLV
                    } else if (tag == EMVTags.CONSECUTIVE_TRANSACTION_LIMIT) {
                        if (TextUtils.isEmpty(value)) {
                            continue;  // SKIP tag
                        }
                        byte[] limitBuffer = value.getBytes();
                        value = EmvUtils.byteArrayToHexString(limitBuffer);
                        L.v(this, "transaction limit: " + value);
                    } else if (tag == EMVTags.POINT_OF_SERVICE_ENTRY_MODE) {
                        continue; // SKIP tag
                    } else if (tag == EMVTags.CARDHOLDER_NAME) {
                        L.v(TAG, "Cardholder: " + value);
						if (!TextUtils.isEmpty(value)) {
							currentCard.setCardholderName(value);
						}
                        continue; // SKIP
                    } else if (tag == EMVTags.TRACK_2_EQV_DATA) {
                        currentCard.setTruncatedT2(value.replace("d", "=").replace("D", "=") + "?", false);
                        continue;
                    } else if (tag == EMVTags.TERMINAL_VERIFICATION_RESULTS) {
                        currentCard.setTerminalVerificationResult(value);
                    } else if (tag == EMVTags.AID_TERMINAL) {

                        // AID_TERMINAL sets the card's AID and brand flags, and this value is kept
                        // for an empty AID_CARD.
                        currentCard.setApplicationID(value.toUpperCase());
                        aid = value.toUpperCase();

                        L.d(TAG, "AID: " + aid);

                        currentCard.setIsMaestroCard(aid != null && aid.startsWith(MAESTRO_AID_PREFIX));
                        currentCard.setIsMastercard(aid != null && aid.startsWith(MASTERCARD_AID_PREFIX));
                    } else if (tag == EMVTags.AID_CARD) {
                        // An empty card AID takes the terminal AID from this batch or an earlier
                        // one.
                        if (TextUtils.isEmpty(value)) {
                            value = aid;
                        }
                    }  else if (tag == EMVTags.APPLICATION_LABEL) {
                        currentCard.setApplicationLabel(value);
						currentCard.setIsAmex("AMEX".equalsIgnoreCase(value) || "American Express".equalsIgnoreCase(value));
                    } else if (tag == EMVTags.TERMINAL_COUNTRY_CODE) {
                        if ((currentCard.isMaestroCard() || currentCard.isMastercard())
                            && String.valueOf(CountryCode.DE.getNumeric()).equalsIgnoreCase(value)) {
                            value = String.valueOf(CountryCode.DE_WEST.getNumeric());
                            L.v(TAG, "Terminal country code: " + value);
                        }

                        if (("AMEX".equalsIgnoreCase(currentCard.getApplicationLabel()) || "American Express".equalsIgnoreCase(currentCard.getApplicationLabel()))
                            && String.valueOf(CountryCode.DE_WEST.getNumeric()).equalsIgnoreCase(value)) {
                            value = String.valueOf(CountryCode.DE.getNumeric());
                        }
                    } else if (tag == EMVTags.TRANSACTION_STATUS_INFORMATION) {

                        currentCard.setTransactionStatusInformation(value.toUpperCase());

                    } else if (tag == EMVTags.TC_HASH_VALUE) {
                        // value is passed on unchanged
                    } else if (tag == EMVTags.TERMINAL_IDENTIFICATION) {

                        // The terminal identifier comes from the EMV config and the merchant
                        // identifier from the card, whatever the terminal sent.
                        value = AcceptSDK.getEMVConfig().getTerminalIdentifier();
                    } else if (tag == EMVTags.MERCHANT_IDENTIFIER) {

                        value = currentCard.getMerchantID();
                    } else if (tag == EMVTags.APP_CRYPTOGRAM) {

						// The cryptogram is also stored alone as ICC data in the transaction
						// certificate; errors are logged and the tag still goes on to the general
						// handling below.
						try {
							BERTLV bertlv = ThyronBERTLVDecoder.decodeTag(value, tag);
							ArrayList<BERTLV> bertlvArrayList = new ArrayList<BERTLV>();

							if (bertlv != null)
								bertlvArrayList.add(bertlv);

							try {
								String emvICCData = EMVICCDataEncoder.buildEmvIccData(bertlvArrayList);
								currentCard.setTransactionCertificate(emvICCData);
							} catch (IOException e) {
								L.e(TAG, "Faileld to encode cryptogram in EMVICCData");
							}
						} catch (Exception e) {
							L.e(TAG, "Error when creating TLV for APP CRYPTOGRAM / " + e.getMessage(), e);
						}

                    } else if (tag == EMVTags.TRANSACTION_TYPE) {
                        // The terminal's value is replaced by "0" plus the cashback value.
                        value = "0" + cashBack.getValue();
                        currentCard.setTransactionType(value);
                    } else if (tag == EMVTags.CVM_RESULTS) {
                        L.v(TAG, "-CVM Results = " + value);
                        // Only turns the flag on; the reset happens in createSuplementaryTags.
                        if (!cvmAskedForSign && isRequiringSignatureCVMFirstByte(value)) {
                            this.cvmAskedForSign = true;
                        }
                    } else if (tag == EMVTags.APPLICATION_INTERCHANGE_PROFILE) {
                        if (readoutType == ReadoutType.CONTACT_LESS) {
                            BERTLV bertlv = ThyronBERTLVDecoder.decodeTag(value, tag);
                            if (bertlv != null) {
                                // The first byte (two hex characters) is skipped and any remainder
                                // other than "80" marks magnetic-stripe contactless, for example
                                // "1980" gives false and "0000" gives true.
                                String hexString = value.substring(2);
                                magstripeContactless = !"80".equals(hexString);
                                L.v(TAG, ">>>>>>>>>>>>> Magstripe contactless: " + magstripeContactless);
                            }
                        } else {
                            magstripeContactless = false;
                        }
                    }

				// Tags whose numeric id is in the card's TC list are collected, for example id
				// "9F26" is read as the integer of its bytes; parse errors are logged and the tag
				// is skipped.
				try {
                    if (withCryptogramPreparation && Card.TAGS_FOR_TRANSACTION_UPDATE_USED_FOR_TC.contains(EmvUtils.byteArrayToInt(EmvUtils.fromHexString(tag.getId())))) {
                        addToCryptogramData(value, tag);
                    }
                } catch (NumberFormatException nfe) {

                    L.e(TAG, nfe.getMessage());
                } catch (IllegalArgumentException nfe) {

                    L.e(TAG, nfe.getMessage());
                }

                // Every value not skipped above is decoded, and it is added only if the decode
                // gives a TLV and the id matches a base tag, ignoring case.
                if (value != null && tag != null) {
                    try {
                        BERTLV bertlv = ThyronBERTLVDecoder.decodeTag(value, tag);

                        boolean found = false;

						for (EmvTag emvTag : baseTags) {
							if (emvTag.getId().equalsIgnoreCase(tag.getId())) {
								found = true;
							}
						}

                        if (bertlv != null && found) {
                            this.currentCard.addTLV(bertlv);
                        }
                    } catch (IllegalArgumentException e) {

                        L.e(TAG, e.getMessage(), e);
                    }
                }
            }

        // Rebuilt after each batch from all collected cryptogram TLVs, so the last batch leaves
        // the full set on the card.
        if (withCryptogramPreparation) {
            try {
                String emvICCData = EMVICCDataEncoder.buildEmvIccData(new ArrayList<BERTLV>(applicationCryptogramData.values()));
                currentCard.setApplicationCryptogramToTheCard(emvICCData);
            } catch (IOException e) {
                L.e(TAG, "Faileld to encode cryptogram in EMVICCData");
            }
        }
    }

    /**
     * A value that decodes to null leaves the map unchanged.
     */
    private void addToCryptogramData(String value, EmvTag tag) {
        BERTLV bertlv = ThyronBERTLVDecoder.decodeTag(value, tag);
        if (bertlv != null)
            applicationCryptogramData.put(tag.getId(), bertlv);
    }

    /**
     * Method to check the cvm for signature based on the first byte
     */
    private boolean isRequiringSignatureCVMFirstByte(String cvmResults) {
        if (cvmResults == null || cvmResults.length() == 0) {
            return false;
        }

        // hex string processed in chunks of 3 bytes (6 characters); the first byte of each is checked
        while (cvmResults.length() > 0) {
            String cvmRule = cvmResults.substring(0, 6);
            // Example: "5E0300" gives true at once; "420300" matches no code, the chunk is
            // consumed and the result is false.
            if (cvmRule.startsWith("03") || cvmRule.startsWith("05")
                    || cvmRule.startsWith("1E") || cvmRule.startsWith("43")
                    || cvmRule.startsWith("45") || cvmRule.startsWith("5E")) {
                return true;
            }
            cvmResults = cvmResults.substring(6);
        }

        return false;
    }

    /**
     * With no terminal an update counts as needed; otherwise preferences decide.
     */
    private boolean needsConfigUpdate(ThyronTerminal t) {
        if (t == null) {
            return true;
        }
        ThyronPreferences p = ThyronPreferences.getInstance(context);
        return p.needsDeviceConfigUpdate(t);
    }

    /**
     * Appends every configured file name; GetInformation calls this before the firmware is queued.
     */
    private void createUpdateFiles() {
        ThyronPreferences p = ThyronPreferences.getInstance(context);
        String[] files = p.getConfigFiles();

        for (String f : files) {
            configFilesToUploadList.add(f);
        }
        L.i(this, "Configuration files : "
            + TextUtils.join(", ", configFilesToUploadList));
    }

    /**
     * Starts uploading the next queued file and gives false, or, with the queue empty, dispatches
     * the finished event and gives true. Read and send errors disconnect with CONF_UPDATE_FAILED
     * and give false.
     */
    private boolean uploadNextFileFinisched() {
        // Without a connection the queue is left untouched.
        if (hwState != DeviceHwState.CONNECTED) {
            return false;
        }

        if (configFilesToUploadList.size() <= 0) {
            if (uploadingFirmware) {
                dispatchOnTerminalEvent(TerminalEvent.FIRMWARE_UPDATE_FINISHED);
            } else {
                dispatchOnTerminalEvent(TerminalEvent.CONFIG_UPDATE_FINISHED);
            }
            return true;
        }

        try {
            // The name is removed before the read, so a failed file is not retried.
            final String name = configFilesToUploadList.remove(0);
            boolean firmwareUpdate = name.equalsIgnoreCase(FIRMWARE_FILE_NAME);
            // Firmware after config files first closes the config phase, then starts the firmware
            // phase; the first config file starts the config phase.
            boolean initial = uploadConfigFilesCounter == 0;
            if (firmwareUpdate) {
                if (!initial) {
                    dispatchOnTerminalEvent(TerminalEvent.CONFIG_UPDATE_FINISHED);
                }
                dispatchOnTerminalEvent(TerminalEvent.FIRMWARE_UPDATE_STARTED);
                uploadingFirmware = true;
            } else if (initial) {
                dispatchOnTerminalEvent(TerminalEvent.CONFIG_UPDATE_STARTED);
                uploadingFirmware = false;
            }
            L.e(TAG, "Uploading file: " + name);
            // Files are read from the files directory as "thyron_" plus the queued name.
            File f = new File(getFilesDir() + File.separator + "thyron_"
                + name.toString());
            byte[] data = FileUtil.readFile(f);
            if (data != null) {
                if (data.length > 0) {
                	curFileData = data;
                    final String fileNameWithPath = name;
                    final String destName = "F:\\" + fileNameWithPath;
                    L.d(TAG, "File read complete (" + destName + "): "
                        + data.length);
                    // The first file is announced after 10 ms, later files after 1200 ms.
                    int dly = 10;
                    if (uploadConfigFilesCounter != 0) {
                        dly = 20 * 60;
                    }
                    // The terminal answers with FileDownload_62, whose READY_TO_RECEIVE sends the
                    // bytes kept in curFileData.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EPOS_FileDownload_62 df = new EPOS_FileDownload_62(
                                data, destName);
                            protocol.send(df);
                        }
                    }, dly);
                    // Upload this file
                } else {
                    disconnect(AdapterEvent.ACTION_IDLE_CONF_UPDATE_FAILED);
                }
            } else {
                disconnect(AdapterEvent.ACTION_IDLE_CONF_UPDATE_FAILED);
            }
        } catch (Exception ex) {
            L.e(TAG, "Failed to update configuration", ex);
            disconnect(AdapterEvent.ACTION_IDLE_CONF_UPDATE_FAILED);
        }

        return false;
    }

    /**
     * With no previous chunk the first chunk is made from curFileData, which is then cleared, so a
     * second READY_TO_RECEIVE without a new file disconnects. Otherwise the same packet moves on,
     * and when no chunk is left the finished event is dispatched.
     */
    private void sendNextChunk(EPOS_FileContent_62 previousChunk) {
        EPOS_FileContent_62 fc = previousChunk;
		if (fc == null) {
			if (curFileData != null) {
				fc = new EPOS_FileContent_62(curFileData);
				curFileData = null;
			} else {
				disconnect(AdapterEvent.ACTION_IDLE_CONF_UPDATE_FAILED);
				return;
			}
		} else {
			if (!fc.createNextChunk()) {
				// No more chunks
				if (uploadingFirmware) {
					dispatchOnTerminalEvent(TerminalEvent.FIRMWARE_UPDATE_FINISHED);
				} else {
					dispatchOnTerminalEvent(TerminalEvent.CONFIG_UPDATE_FINISHED);
				}
				return;
			}
        }
        // The chunk's data is filled before sending whether it is the first chunk or a later one.
        fc.fillData();
        L.d(TAG, "sending next chunk: " + fc.getCurrentChunk());
        protocol.send(fc);
    }

    /**
     * Moves up to 25 tags from the queue into workerTags and requests them with the Sup packet of
     * request 46, 47, 54 or 48. With an empty queue it sends nothing and gives false, which the
     * handlers read as all tags received.
     */
    private boolean sendNextTags(int originalRequestIdentifer) {
        workerTags.clear();
        EPOSPacket response = null;
        int count = 0;
        L.v(TAG, "----------------send Next Tags "
            + originalRequestIdentifer + "------------------------");
        while (suplementaryTags.size() > count
            && count < MAX_TAGS_PER_PACKET) {
            workerTags.add(suplementaryTags.get(count));
            L.v(
                ThyronController.class.getSimpleName(),
                "Add tag " + count + " to send: "
                    + suplementaryTags.get(count).getId() + " "
                    + suplementaryTags.get(count));
            count++;
        }
        if (count <= 0) {
            L.v(TAG,
                "Response preparation: no tags to send supplementary");
            return false;
        }
        // Removal is by equality, so a tag queued twice is gone from the queue once one copy is in
        // the batch.
        suplementaryTags.removeAll(workerTags);

        if (originalRequestIdentifer == 46) {

            // EPOS_GoOnline_Sup_46
            EPOS_GoOnline_Sup_46 tmp = new EPOS_GoOnline_Sup_46();
            for (EmvTag i : workerTags) {
                tmp.addTag(i.getId());
            }
            response = tmp;
        } else if (originalRequestIdentifer == 47) {

            // EPOS_completeTransactionSup_47
            EPOS_CompleteTransaction_Sup_47 tmp = new EPOS_CompleteTransaction_Sup_47();
            for (EmvTag i : workerTags) {
                tmp.addTag(i.getId());
            }
            response = tmp;
        } else if (originalRequestIdentifer == 54) {

            // EPOS_SignatureVerified_Sup_54
            EPOS_SignatureVerified_Sup_54 tmp = new EPOS_SignatureVerified_Sup_54();
            for (EmvTag i : workerTags) {
                tmp.addTag(i.getId());
            }
            response = tmp;
        } else if (originalRequestIdentifer == 48) {

            // EPOS_TerminateTransaction_Sup_48
            EPOS_TerminateTransaction_Sup_48 tmp = new EPOS_TerminateTransaction_Sup_48();
            for (EmvTag i : workerTags) {
                tmp.addTag(i.getId());
            }
            response = tmp;
        }
        L.v(TAG, "----------------send Next Tags "
            + originalRequestIdentifer + "------------------------");
        // Sent as the request for this batch; the matching Sup reply comes back to processTags in
        // the same order.
        protocol.send(response);

        return true;
    }

    /**
     * Starts a new tag exchange: both lists are rebuilt for the AID and request and the signature
     * flag is reset.
     */
    private void createSuplementaryTags(String applicationIdentifier,
                                        int originalRequestIdentifer) {
        baseTags.clear();
        suplementaryTags.clear();
        cvmAskedForSign = false;
        // The contactless flag comes from the entry type, which status reports may have changed.
        ThyronEMVUtils.fillTagsList(baseTags, applicationIdentifier,
            originalRequestIdentifer, getCardEntryType() == CardEntryType.CONTACT_LESS);
        suplementaryTags.addAll(baseTags);
    }

    /**
     * Maps the transport state to a last process state; idle-like states write their event into
     * the shared ADAPTER_EVENT constant, so a state without a case keeps whatever event was stored
     * last.
     */
    @Override
    protected LastProcessState getDefaultLastProcessState() {
        LastProcessState defaultState = LastProcessState.ADAPTER_EVENT;
        switch (transportLayer.getState()) {
            case CONNECTED:
                defaultState = LastProcessState.CONNECTION_ESTABLISHED;
                break;
            case CONNECTING:
                defaultState = LastProcessState.CONNECTION_START;
                break;
            case DISABLED:
                defaultState.adapterEvent = AdapterEvent.ADAPTER_DISABLED;
                break;
            case DISABLING:
                defaultState.adapterEvent = AdapterEvent.ADAPTER_DISABLING;
                break;
            case ENABLING:
                defaultState.adapterEvent = AdapterEvent.ADAPTER_ENABLING;
                break;
            case IDLE:
                defaultState.adapterEvent = AdapterEvent.ADAPTER_IDLE;
                break;
            default:
                break;
        }
        return defaultState;
    }

    /**
     * Anything short of an established connection counts as reconnecting.
     */
    public boolean isReconnectingToService() {
        LastProcessState s = getDefaultLastProcessState();
        return s != LastProcessState.CONNECTION_ESTABLISHED;
    }

    /**
     * True only for an idle adapter event whose action code is plain ACTION_IDLE, not a failed or
     * lost connection.
     */
    public boolean isrequiredCallConnect() {

        LastProcessState s = getDefaultLastProcessState();
        L.d(TAG, "Current state "  + s.name() + (s.adapterEvent != null ? " " + s.adapterEvent.name() : " "));

        return s == LastProcessState.ADAPTER_EVENT && s.adapterEvent != null && s.adapterEvent.getActionCode() == AdapterEvent.ACTION_IDLE;
    }

    /**
     * Software cancel scenario
     */
    @Override
    public void cancel() {

        // The next status report that reacts to cancel is answered with ABORT.
        cancelFlag = true;

        // The disconnect runs after one second whether or not a status report came.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // to wait to any remaining status cycle
                disconnect();
            }
        }, 1 * 1000);

    }

    /**
     * Uses the finished-connection code, but while connected the standby answer closes the link
     * with ACTION_IDLE.
     */
    @Override
    public void disconnect() {
    	disconnect(AdapterEvent.ACTION_IDLE_CONNECTION_FINISHED);
    }

    /**
     * Sends standby through doVoidTransaction on every call; closing the link here happens only
     * when not connected, while uploads are queued, or while restarting.
     */
    private void disconnect(int actionCode) {

        L.d(TAG, "disconnect with action code: " + actionCode);

        doVoidTransaction();
        // In every other case the terminal's StandBy_13 closes the link using standByActionCode,
        // which doVoidTransaction has just set to ACTION_IDLE.
        if (hwState != DeviceHwState.CONNECTED || configFilesToUploadList.size() > 0 || restarting) {
            transportLayer.disconnect(actionCode);
        }
    }

    /**
     * Starts a transaction by sending Initialization_12; the terminal's Initialization answer then
     * starts the card process. Throws IllegalArgumentException when no terminal serial is known.
     */
    @Override
    public void startTransaction(CardEntryType cardEntryType,
                                 boolean gratuityEntry, AcceptTerminalConfiguration atc) throws IllegalArgumentException {
        this.entryType = cardEntryType;
        this.allowGratuity = gratuityEntry;

        // Per-transaction state is reset here, since the status report rules and the fallback
        // check read it.
        smartcardWasEverInserted = false;
        signatureVerifySuccess = false;
        fallbackCounter  = 0;
        if(applicationCryptogramData != null)
            applicationCryptogramData.clear();
		swipeCounter  = 0;

        // Stored before the init packet is built, so later handlers use this configuration.
        this.recentAcceptTerminalConfiguration = atc;

        // Before any connection, the terminal is built from the last TerminalInfo; a missing info
        // or a serial that is not a number throws.
        if (terminal == null) {
            TerminalInfo ti = AcceptSDK.getTerminalInfo();
            if (ti == null) {
                throw new IllegalArgumentException("Missing Terminal information run discover devices first.");
            }
            terminal = new ThyronTerminal();

            try {
                terminal.setSerialNo(Long.parseLong(ti.serialNumber));
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Serial number is wrong " + ti.serialNumber);
            }

            terminal.setFirmwareVersion(ti.firmwareVersion);

            terminal.setTerminalType(AcceptSDK.getEMVConfig().getTerminalType());
            terminal.setCountryCode(AcceptSDK.getEMVConfig().getTerminalCountryCode());
            terminal.setCapabilities(AcceptSDK.getEMVConfig().getTerminalCapabilities());
            terminal.setAdditionalCapabilities(AcceptSDK.getEMVConfig().getTerminalAdditionalCapabilities());
        }

        // A serial still at -1 (connected but GetInformation not yet answered) is rejected.
        if (terminal == null || terminal.getSerialNo() < 0L) {
            throw new IllegalArgumentException("Serial number is empty");
        }

        ThyronApplicationDataBuilder applicationDataBuilder = new ThyronApplicationDataBuilder(
            context);

        // The initialisation data is built from the configuration, the serial and the cashback
        // mode.
        EPOS_Initialization_12 request = new EPOS_Initialization_12(applicationDataBuilder.buildLevel2InitializationPacket(atc, terminal.getSerialNo(), cashBack));
        protocol.send(request);

        dispatchOnProcessStarted();
    }

    /**
     * Ends the transaction on the terminal and marks the standby as a pending disconnect.
     */
    private void doVoidTransaction() {
        L.e(TAG, "doVoidTransaction send StandBy_13");
        // With this set, the terminal's standby answer closes the link with ACTION_IDLE.
        standByActionCode = AdapterEvent.ACTION_IDLE;
        dispatchOnAdapterEvent(AdapterEvent.eventFor(AdapterEvent.ADAPTER_IDLE, AdapterEvent.ACTION_IDLE));
        protocol.send(new EPOS_StandBy_13());
		// Clearing started makes the terminate acknowledgement restart the handshake instead of
		// reporting a result.
		protocol.setStarted(false);
    }

    /**
     * Registers the protocol and this listener again without connecting.
     */
    @Override
    public void enableAdapter() {
    	L.e(TAG, "enable adapter");
        transportLayer.setDataReader(protocol);
        transportLayer.registerListener(this);
    }

    /**
     * Asks the terminal to restart; the Restart_14 handler handles the terminal's answer.
     */
    @Override
    public void restartDevice() {
        protocol.send(new EPOS_Restart_14());
        // While set, disconnect closes the transport at once.
        restarting = true;
    }

    /**
     * Turns the app's preauthorisation result into the terminal's answer: ProcessSwipedCard_52 for
     * swiped cards, GoOnline_46 for chip and contactless. Needs currentCard from the current
     * transaction.
     */
    @Override
    public void setPreauthorizationResult(PreAuthorisationResult preAuthResult) {

        currentCard.setIsOnline(true);

        // A missing network also tells the app to retry, and both that and a timeout are sent as
        // unable to go online.
        if (preAuthResult.getPreAuthResultCode() == PreAuthResultCodeType.NETWORK_NOT_AVAILABLE) {
            dispatchOnProcessUpdate(ProcessState.stateWith(
                ProcessState.PREAUTHORIZATION_REQUIRED, ProcessState.ACTION_PREAUTHORIZATION_RETRY));
            preAuthResult.setPreAuthResultCode(PreAuthResultCodeType.UNABLE_TO_GO_ONLINE);
        }else if(preAuthResult.getPreAuthResultCode() == PreAuthResultCodeType.TIMEOUT){
        	preAuthResult.setPreAuthResultCode(PreAuthResultCodeType.UNABLE_TO_GO_ONLINE);
        }

        if (readoutType == ReadoutType.SWIPE) {
            BasePacket.ResponseCode status = BasePacket.ResponseCode.SUCCESS;
            EPOS_ProcessSwipedCard_52.TransactionResult responseCode = EPOS_ProcessSwipedCard_52.TransactionResult.COMPLETED;
            // Swipe mapping: SUCCESS gives COMPLETED after an online PIN check, else
            // SIGNATURE_CHECK; CANCEL gives VOID, DECLINED DECLINED, REFERRAL_NEEDED
            // REFERRAL_NEEDED, SIGNATURE_REQUIRED SIGNATURE_CHECK, UNABLE_TO_GO_ONLINE CANCELLED.
            switch (preAuthResult.getPreAuthResultCode()) {
                case SUCCESS:
                    if (askForPinWithMagstripe) {
                        responseCode = EPOS_ProcessSwipedCard_52.TransactionResult.COMPLETED;
                    } else {
                        responseCode = EPOS_ProcessSwipedCard_52.TransactionResult.SIGNATURE_CHECK;
                    }
                    break;
                case CANCEL:
                    responseCode = EPOS_ProcessSwipedCard_52.TransactionResult.VOID;
                    break;
                case DECLINED:
                    responseCode = EPOS_ProcessSwipedCard_52.TransactionResult.DECLINED;
                    break;
                case REFERRAL_NEEDED:
                    responseCode = EPOS_ProcessSwipedCard_52.TransactionResult.REFERRAL_NEEDED;
                    break;
                case SIGNATURE_REQUIRED:
                    responseCode = EPOS_ProcessSwipedCard_52.TransactionResult.SIGNATURE_CHECK;
                    break;
                case UNABLE_TO_GO_ONLINE:
                    responseCode = EPOS_ProcessSwipedCard_52.TransactionResult.CANCELLED;
                    break;
                default:
                    break;
            }

			// Issuer code "08" overrides the mapping with VOID.
			if (preAuthResult.getIssuerResponseCode().equalsIgnoreCase("08")) {
				responseCode = EPOS_ProcessSwipedCard_52.TransactionResult.VOID;
			}

            // A successful result for a card with a PIN is always COMPLETED, even after "08",
            // because this check runs last.
            if (currentCard.hasPIN() && preAuthResult.getPreAuthResultCode() == PreAuthResultCodeType.SUCCESS) {
				responseCode = EPOS_ProcessSwipedCard_52.TransactionResult.COMPLETED;
			}

            EPOS_ProcessSwipedCard_52 pk = new EPOS_ProcessSwipedCard_52(
                status, responseCode);

            protocol.send(pk);

        } else {
            // Issuer result starts at SUCCESS and response at APPROVED, which REFERRAL_NEEDED
            // keeps for the result.
            EPOS_GoOnline_46 response = new EPOS_GoOnline_46();
            response.setResponseCode(BasePacket.ResponseCode.SUCCESS);
            EPOS_GoOnline_46.IssuerResult issuerResult = EPOS_GoOnline_46.IssuerResult.SUCCESS;
            EPOS_GoOnline_46.IssuerResponse issuerResponse = EPOS_GoOnline_46.IssuerResponse.APPROVED;

            // The issuer code is sent to the terminal and stored on the card for the receipt data.
            response.setIssuerAuthCode(preAuthResult.getIssuerResponseCode());
            L.d(TAG, "Issuer response code: " + preAuthResult.getIssuerResponseCode());
            L.d(TAG, "Issuer auth data: " + preAuthResult.getIssuerAuthenticationData());
            L.d(TAG, "Issuer script: " + preAuthResult.getIssuerScript());
            currentCard.setIssuerResponseCode(preAuthResult.getIssuerResponseCode());

            response.setValue(
                EPOS_GoOnline_46.TAG_GOONLINE_ISSUER_AUTHENTICATION_DATA, preAuthResult.getIssuerAuthenticationData());
            response.setValue(
                EPOS_GoOnline_46.TAG_GOONLINE_ISSUER_SCRIPT, preAuthResult.getIssuerScript());
            // CANCEL and UNABLE_TO_GO_ONLINE both give DECLINED with unable to go online; DECLINED
            // gives DECLINED with SUCCESS; SUCCESS and SIGNATURE_REQUIRED give APPROVED.
            switch (preAuthResult.getPreAuthResultCode()) {
                case CANCEL: {
                    issuerResponse = EPOS_GoOnline_46.IssuerResponse.DECLINED;
                    issuerResult = EPOS_GoOnline_46.IssuerResult.UNABLE_TO_GO_ONLINE;
                    break;
                }
                case DECLINED: {
                    issuerResponse = EPOS_GoOnline_46.IssuerResponse.DECLINED;
                    issuerResult = EPOS_GoOnline_46.IssuerResult.SUCCESS;
                    break;
                }
                case REFERRAL_NEEDED: {
                    issuerResponse = EPOS_GoOnline_46.IssuerResponse.REFERRED;
                    break;
                }
                case SUCCESS: {
                    issuerResponse = EPOS_GoOnline_46.IssuerResponse.APPROVED;
                    issuerResult = EPOS_GoOnline_46.IssuerResult.SUCCESS;
                    L.e(TAG, "Success icc with auth code: " + preAuthResult.getIssuerResponseCode() + " and data: " + preAuthResult.getIssuerAuthenticationData());
                    break;
                }
                case SIGNATURE_REQUIRED: {
                    issuerResponse = EPOS_GoOnline_46.IssuerResponse.APPROVED;
                    issuerResult = EPOS_GoOnline_46.IssuerResult.SUCCESS;
                    L.e(TAG, "Success icc with auth code: " + preAuthResult.getIssuerResponseCode() + " and data: " + preAuthResult.getIssuerAuthenticationData());
                    break;
                }
                case UNABLE_TO_GO_ONLINE: {
                    issuerResponse = EPOS_GoOnline_46.IssuerResponse.DECLINED;
                    issuerResult = EPOS_GoOnline_46.IssuerResult.UNABLE_TO_GO_ONLINE;
                    break;
                }
                default:
                    break;
            }

            // Issuer code "55" for a contactless Maestro or Mastercard arms the one-time restart
            // that the CompleteTransaction_47 handler carries out.
            if (currentCard.isMaestroOrMaster()) {
                if (String.valueOf(55).equalsIgnoreCase(preAuthResult.getIssuerResponseCode())) {
                    if (getCardEntryType() == CardEntryType.CONTACT_LESS && contactLessWrongPinRestart == ContactLessWrongPinRestartEnum.off) {
                        contactLessWrongPinRestart = ContactLessWrongPinRestartEnum.beforeFirstTry;
                    }
                }
            }

			// Issuer code "08" changes an approval into a decline; the issuer result stays as
			// mapped.
			if (preAuthResult.getIssuerResponseCode().equalsIgnoreCase("08")) {
				if (issuerResponse == EPOS_GoOnline_46.IssuerResponse.APPROVED) {
					issuerResponse = EPOS_GoOnline_46.IssuerResponse.DECLINED;
				}
			}

            L.d(TAG, "Sending goOnline response with result:" + issuerResult.toString() + " issuer response: " + issuerResponse.toString());
            response.setIssuerResponse(issuerResponse);
            response.setIssuerResult(issuerResult);

            protocol.send(response);
        }
    }

    /**
     * Holds the serial and firmware learnt from the terminal, or -1 before GetInformation.
     */
    public ThyronTerminal getTerminal() {
        return terminal;
    }

    /**
     * Read from preferences for the current transport.
     */
    @Override
    public CNPDevice getLastConnectedDevice() {

        return ThyronPreferences.getInstance(context).getLastConnectedDevice(isBt);
    }

    /**
     * Fixed type name for this controller.
     */
    @Override
    public String getDeviceType() {

        return "thyron";
    }

}
