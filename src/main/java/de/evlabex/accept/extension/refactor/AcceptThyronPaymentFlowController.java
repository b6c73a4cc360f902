/*
 * Drives a card-terminal payment through a ThyronController obtained from AcceptSDK: it discovers
 * a terminal over USB or paired Bluetooth, connects and configures it, runs a card payment, and
 * completes the payment against the backend. Discovery and the public start methods store the
 * chosen Device in currentDiscoveredDevice, and later connects reuse it. startPaymentFlow
 * registers a CNPListener and connects. Once the connection is established, a background thread
 * fetches the terminal configuration and starts the transaction. Terminal process states then
 * trigger preauthorisation, capture, signature requests, certification or reversal, all reported
 * through the caller's PaymentFlowDelegate. The flags sepa, cashBack and useUsb are instance state
 * read by these steps, and lastTransactionFromPreauth carries the preauthorised Payment until
 * certification reports it.
 */
package de.evlabex.accept.extension.refactor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import de.evlabex.accept.extension.thyron.SpireBluetoothDevice;
import de.evlabex.accept.extension.thyron.SpireUsbDevice;
import de.evlabex.accept.extension.thyron.ThyronController;
import de.evlabex.accept.extension.thyron.ThyronPreferences;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.ApiResult;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.OnRequestFinishedListener;
import de.evlabex.accept.sdk.backend.AcceptBackendService;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;
import de.evlabex.accept.sdk.backend.AcceptTransaction;
import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.cnp.CNPDevice;
import de.evlabex.accept.sdk.cnp.CardEntryType;
import de.evlabex.accept.sdk.cnp.PreAuthorisationResult;
import de.evlabex.accept.sdk.cnp.observer.AdapterEvent;
import de.evlabex.accept.sdk.cnp.observer.CNPListener;
import de.evlabex.accept.sdk.cnp.observer.ProcessResult;
import de.evlabex.accept.sdk.cnp.observer.ProcessState;
import de.evlabex.accept.sdk.cnp.observer.TerminalEvent;
import de.evlabex.accept.sdk.extensions.Device;
import de.evlabex.accept.sdk.extensions.PaymentFlowController;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.model.TerminalInfo;
import de.evlabex.accept.sdk.model.WCDCode;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

/**
 * Exposing ThyronExtension
 */
public class AcceptThyronPaymentFlowController extends PaymentFlowController {

    private final static String TAG = AcceptThyronPaymentFlowController.class.getSimpleName();
    /**
     * Case-sensitive name fragments that decide which paired Bluetooth devices are offered for
     * selection; a bonded device whose name contains none of them is dropped.
     */
    private final String[] terminalNames = {"PosMate", "SPm2", "Posmate", "Spire", "Lecteur"};
    /**
     * Recomputed on each established connection from the terminal info and supportContactles, and
     * it selects contactless entry only when cash back is off.
     */
    private boolean SPm2_CL = false;
    /**
     * Passed to TerminalInfo.isContactLess when the card entry type is chosen, and to the
     * controller reload in the constructor.
     */
    private boolean supportContactles = true;
    /**
     * Chooses the transport for the whole instance: how discovery works, which CNPDevice wrapper
     * is built for connect, and the flag passed with each setCNPListener call.
     */
    private boolean useUsb = false;
    /**
     * Once true, whether set by the constructor or by startSepaPaymentFlow, nothing here resets
     * it, so later startPaymentFlow calls on the same instance also run as SEPA swipe
     * transactions.
     */
    private boolean sepa = false;
    /**
     * Cleared at the start of each payment flow and filled from a successful preauthorisation or
     * offline post. certifyTransaction updates its status and hands it to onPaymentSuccessful, so
     * it must be set before a positive certification succeeds.
     */
    private Payment lastTransactionFromPreauth;
    /**
     * Set only by startCashBackPaymentFlow and never reset here, so a later ordinary flow on the
     * same instance keeps the cash-back setting and never takes the contactless branch.
     */
    private AcceptSDK.CashBack cashBack = AcceptSDK.CashBack.off;
    /**
     * The terminal shared by discovery, configuration and payment: selection callbacks and the
     * start methods write it, every connect reads it, and cancelPaymentFlow clears it.
     */
    private Device currentDiscoveredDevice;


    /**
     * When USB is requested, the SDK's CNP controller must be a ThyronController initialised for
     * USB. If it is missing or was initialised otherwise, it is reloaded by name with the
     * contactless flag, so that later USB discovery and connect calls have a controller to use.
     */
    public AcceptThyronPaymentFlowController(boolean isContactLessSupported, boolean isSepaPayment, boolean isUSB) {
        supportContactles = isContactLessSupported;
        currentDiscoveredDevice = null;
        sepa = isSepaPayment;
        useUsb = isUSB;
        if (useUsb) {
            ThyronController controller = (ThyronController) AcceptSDK.getCNPController();
            if (controller == null || !controller.isInitialisedWithUSB()) {
                L.i(TAG, "AcceptThyronPaymentFlowController load extensions again");
                AcceptSDK.loadCNPControllerByName("SpireExtension", isContactLessSupported, true);
            }
        }
    }


    /**
     * Defaults to contactless support on, card rather than SEPA payment, and Bluetooth transport,
     * so no controller reload happens.
     */
    public AcceptThyronPaymentFlowController() {
        this(true, false, false);
    }

    /**
     * The delegate must be a SpireDiscoverDelegate because it is cast without a check. USB
     * discovery lists the controller's bound devices, while Bluetooth discovery lists paired
     * devices whose names match terminalNames.
     */
    @Override
    public void discoverDevices(Context context, DiscoverDelegate rawDelegate) throws IllegalStateException {
        L.e(TAG, ">>> discover devices");
        SpireDiscoverDelegate discoverDelegate = (SpireDiscoverDelegate) rawDelegate;
        if (useUsb) {
            getUsbDeviceForDiscover(discoverDelegate);
        } else {
            getBTDeviceForDiscover(context, discoverDelegate);
        }
    }

    /**
     * Stores mDevice as the current device before anything else, keeping the earlier one when
     * mDevice is null and throwing when there is none. This order matters because both paths below
     * connect to currentDiscoveredDevice, not to the argument. With firmware updates allowed, a
     * firmware download runs first and the connect starts only when it reports
     * FW_DOWNLOAD_COMPLETED; the download's other progress and results pass straight through to
     * the caller's listener.
     */
    @Override
    public void connectAndConfigure(Context context, final Device mDevice, final ConfigureListener configureListenerDel, boolean isFirmWareUpdatesAllowed) {
        testDevicePresetOrUseThis(mDevice);
        if (isFirmWareUpdatesAllowed) {
            DownloadFirmwareAsync downloadFirmwareAsync = new DownloadFirmwareAsync(context, new ConfigureListener() {
                @Override
                public void onConfigurationStarted() {
                    configureListenerDel.onConfigurationStarted();
                }

                @Override
                public void onConfigurationInProgress(ConfigProgressState configState, String details) {
                    // FW_DOWNLOAD_COMPLETED is not forwarded; it is turned into the connect with
                    // firmware updates enabled, whose own listener then reports progress and the
                    // final result.
                    switch (configState) {
                        case FW_DOWNLOAD_COMPLETED:
                            connectAndConfigure(currentDiscoveredDevice, configureListenerDel, true);
                            break;
                        default:
                            configureListenerDel.onConfigurationInProgress(configState, details);
                            break;
                    }
                }

                @Override
                public void onConfigureSuccess(boolean restartRequired) {
                    configureListenerDel.onConfigureSuccess(restartRequired);
                }

                @Override
                public void onConfigureError(Error error, String details) {
                    configureListenerDel.onConfigureError(error, details);
                }
            });
            downloadFirmwareAsync.execute();
        } else {
            // Without firmware updates the connect starts at once and the controller is told not
            // to update firmware.
            connectAndConfigure(currentDiscoveredDevice, configureListenerDel, false);
        }

    }

    /**
     * Registers a configuration listener on the controller and only then calls connect, so the
     * events of this connect are translated into ConfigureListener calls. alowFirmwareUpdate is
     * true only when reached after a completed firmware download.
     */
    private void connectAndConfigure(final Device mDevice, final ConfigureListener configureListener, boolean alowFirmwareUpdate) {
        final ThyronController thyronController = (ThyronController) AcceptSDK.getCNPController();
        L.e(TAG, "connectAndConfigure >>>>>>>>>>>");
        thyronController.setCNPListener(new CNPListener() {
            @Override
            public void onConnectionStarted() {
                configureListener.onConfigurationStarted();
            }

            @Override
            public void onAdapterEvent(AdapterEvent adapterEvent) {
                switch (adapterEvent) {
                    case ADAPTER_IDLE:
                        switch (adapterEvent.getActionCode()) {
                            // connection failed, lost, finished or failed critically
                            case AdapterEvent.ACTION_IDLE_CONNECTION_FAILED:
                            case AdapterEvent.ACTION_IDLE_CONNECTION_LOST:
                            case AdapterEvent.ACTION_IDLE_CONNECTION_FINISHED:
                            case AdapterEvent.ACTION_IDLE_CONNECTION_FAILED_CRITICAL:
                                // On USB, a failed, lost or finished connection first detaches the
                                // listener and issues a fresh connect to the same display name
                                // with firmware updates off, and only then reports the connection
                                // error; on Bluetooth only the error is reported.
                                if (useUsb) {
                                    thyronController.setCNPListener(null, true);
                                    thyronController.connect(new SpireUsbDevice(null, mDevice.displayName), false, true);
                                }
                                configureListener.onConfigureError(Error.EMV_CONFIGURATION_LOAD_FAILED_CONNECTION_PROBLEM, adapterEvent.toString());
                                break;
                            // configuration update failed
                            case AdapterEvent.ACTION_IDLE_CONF_UPDATE_FAILED:
                                configureListener.onConfigureError(Error.EMV_CONFIGURATION_LOAD_FAILED, adapterEvent.toString());
                                break;
                            default:
                                break;
                        }
                        break;
                    // ADAPTER_DISABLED and ADAPTER_DISABLING have no break, so after the
                    // connection error the listener also receives the same CONFIG_PROGRESS update
                    // that ADAPTER_ENABLING produces.
                    case ADAPTER_DISABLED:
                    case ADAPTER_DISABLING:
                        configureListener.onConfigureError(Error.EMV_CONFIGURATION_LOAD_FAILED_CONNECTION_PROBLEM, adapterEvent.name());
                    case ADAPTER_ENABLING:
                        configureListener.onConfigurationInProgress(ConfigProgressState.CONFIG_PROGRESS, null);
                        break;
                }
            }

            @Override
            public void onTerminalEvent(TerminalEvent action) {

                switch (action) {
                    // CONFIG_UPDATE_FINISHED records the controller's terminal and the config
                    // version from preferences, but only when a last connected device is stored
                    // for the transport given by !useUsb. It then falls through and reports
                    // CONFIGURATION_UPDATE_FILE_COUNTER, like the available and started events.
                    case CONFIG_UPDATE_FINISHED:
                        ThyronPreferences pref = ThyronPreferences.getInstance(AcceptSDK.getContext());
                        CNPDevice td = pref.getLastConnectedDevice(!useUsb);
                        if (td != null) {
                            pref.rememberThyronConfigUpdated(thyronController.getTerminal(), pref.getThyronConfVerionFromBC());
                        }
                    case CONFIG_UPDATE_AVAILABLE:
                    case CONFIG_UPDATE_STARTED:
                        configureListener.onConfigurationInProgress(ConfigProgressState.CONFIGURATION_UPDATE_FILE_COUNTER, null);
                        break;
                    case FIRMWARE_UPDATE_AVAILABLE:
                    case FIRMWARE_UPDATE_STARTED:
                        configureListener.onConfigurationInProgress(ConfigProgressState.FW_UPDATE_IN_PROGRESS, null);
                        break;
                    // Among terminal events, only a finished firmware update ends configuration,
                    // and it is reported as success without restart.
                    case FIRMWARE_UPDATE_FINISHED:
                        configureListener.onConfigureSuccess(false);
                        break;
                }
            }

            @Override
            public void onConnectionEstablished(boolean restartRequired) {
                // When a restart is needed, the listener is detached before restartDevice, so
                // restart events no longer reach this configuration listener; success is then
                // reported with restartRequired true.
                if (restartRequired) {
                    thyronController.setCNPListener(null, useUsb);
                    thyronController.restartDevice();
                    configureListener.onConfigureSuccess(true);
                } else {
                    configureListener.onConfigureSuccess(false);
                }
            }

            @Override
            public void onProcessStarted() {
                configureListener.onConfigurationStarted();
            }

            @Override
            public void onProcessUpdate(ProcessState processState) {
                configureListener.onConfigurationInProgress(ConfigProgressState.CONFIG_PROGRESS, processState.name());
            }

            // Process results play no part in configuration and are ignored.
            @Override
            public void onProcessFinished(ProcessResult processResult, Exception e) {

            }
        }, useUsb);
        // Bluetooth devices are addressed by Device.id and USB devices by Device.displayName;
        // getCnpDeviceNewInstance builds the same wrappers for payment connects.
        CNPDevice cnpDevice = null;
        if (useUsb) {
            cnpDevice = new SpireUsbDevice(null, mDevice.displayName);
        } else {
            cnpDevice = new SpireBluetoothDevice(null, mDevice.id);
        }
        thyronController.connect(cnpDevice, alowFirmwareUpdate, true);

    }


    /**
     * Sets sepa to true for this instance before starting, so the setting persists into later
     * flows; the amount and currency pass through unchanged.
     */
    public void startSepaPaymentFlow(final Device mDevice, final long amountMinor, final Currency currency, final PaymentFlowDelegate delegate) throws IllegalStateException {
        sepa = true;
        startPaymentFlow(mDevice, amountMinor, currency, delegate);
    }


    /**
     * Requires terminal info from an earlier connection that reports an SPM2 terminal; otherwise
     * it throws IllegalStateException before any state changes. The flow starts with amount 0 and
     * no currency, so the configuration keeps AcceptSDK's default currency.
     */
    public void startCashBackPaymentFlow(final Device mDevice, AcceptSDK.CashBack cashBackCardType, final PaymentFlowDelegate delegate) throws IllegalStateException {
        if (AcceptSDK.getTerminalInfo() == null) {
            throw new IllegalStateException("Device info not discovered");
        }
        if (!AcceptSDK.getTerminalInfo().isSPM2()) {
            throw new IllegalStateException("Device is not spm2");
        }
        cashBack = cashBackCardType;
        startPaymentFlow(mDevice, 0, null, delegate);
    }


    /**
     * There are three cases: null with no stored device throws IllegalStateException, null with a
     * stored device keeps it, and any other device replaces the stored one. For example,
     * startPaymentFlow(null, ...) right after a discovery selection uses the selected device.
     */
    private void testDevicePresetOrUseThis(final Device mDevice) throws IllegalStateException {
        if (mDevice == null) {
            if (currentDiscoveredDevice == null) {
                throw new IllegalStateException("Device not found");
            }
        } else {
            if (mDevice != currentDiscoveredDevice) {
                currentDiscoveredDevice = mDevice;
            }
        }
    }


    /**
     * Throws before connecting if no device is given or stored. Otherwise it clears the last
     * preauthorised payment, sets the controller for offline confirmation and for SEPA or card,
     * sets the matching SDK transaction type, registers the payment listener and connects. The
     * rest is event driven: onConnectionEstablished fetches the configuration and starts the
     * transaction, process updates drive preauthorisation, capture and signatures, and
     * onProcessFinished certifies or reverses.
     */
    @Override
    public void startPaymentFlow(final Device mDevice, final long amountMinor, final Currency currency, final PaymentFlowDelegate delegate) throws IllegalStateException {

        testDevicePresetOrUseThis(mDevice);
        L.e(TAG, ">>> start payment flow");
        lastTransactionFromPreauth = null;
        final ThyronController thyronController = (ThyronController) AcceptSDK.getCNPController();
        thyronController.setWaitForConfirmationForOffline(true);
        thyronController.setSepaTransaction(sepa);
        // Uses SEPA_PAYMENT when sepa is true and CARD_PAYMENT otherwise; the same flag is set on
        // the controller again when the transaction starts.
        AcceptSDK.setPaymentTransactionType(sepa ? AcceptSDK.TransactionType.SEPA_PAYMENT : AcceptSDK.TransactionType.CARD_PAYMENT);
        AcceptSDK.getCNPController().setCNPListener(new CNPListener() {
            @Override
            public void onTerminalEvent(TerminalEvent terminalEvent) {
                Log.d(TAG, "terminalEvent " + terminalEvent.name());
                // Both finished updates are reported as DONE; terminal events not listed here are
                // ignored.
                switch (terminalEvent) {
                    case FIRMWARE_UPDATE_FINISHED:
                    case CONFIG_UPDATE_FINISHED:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.DONE);
                        }
                        break;
                    case FIRMWARE_UPDATE_AVAILABLE:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.FIRMWARE_UPDATE_AVAILABLE);
                        }
                        break;
                    case FIRMWARE_UPDATE_STARTED:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.FIRMWARE_UPDATE);
                        }
                        break;
                    case CONFIG_UPDATE_STARTED:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.CONFIGURATION_UPDATE);
                        }
                        break;
                    case CONFIG_UPDATE_AVAILABLE:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.CONFIGURATION_UPDATE_AVAILABLE);
                        }
                        break;
                }
            }

            @Override
            public void onProcessUpdate(final ProcessState processState) {
                Log.d(TAG, "onProcessUpdate " + processState.toString());
                switch (processState) {
                    // RESTARTING also clears the SDK's signature, payment items and
                    // preauthorisation, whereas RESTARTING_AFTER_CONFIGURATION_UPDATE only reports
                    // the restart and keeps that state.
                    case RESTARTING:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.RESTARTING);
                        }
                        cleanAcceptSDK();
                        break;
                    case RESTARTING_AFTER_CONFIGURATION_UPDATE:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.RESTARTING);
                        }
                        break;
                    case SWIPE_OR_INSERT:
                        if (delegate != null) {
                            // The action code picks the prompt to report; any code other than the
                            // three listed is reported as WAITING_FOR_INSERT_OR_SWIPE.
                            switch (processState.getActionCode()) {
                                case ProcessState.ACTION_PROMPT_ICC:
                                    delegate.onPaymentFlowUpdate(Update.WAITING_FOR_INSERT);
                                    Log.d(TAG, "WAITING_FOR_INSERT");
                                    break;
                                case ProcessState.ACTION_PROMPT_SWIPE:
                                    delegate.onPaymentFlowUpdate(Update.WAITING_FOR_SWIPE);
                                    Log.d(TAG, "WAITING_FOR_SWIPE");
                                    break;
                                case ProcessState.ACTION_PROMPT_ICC_SWIPE_OR_TAP:
                                    delegate.onPaymentFlowUpdate(Update.WAITING_FOR_INSERT_SWIPE_OR_TAP);
                                    Log.d(TAG, "WAITING_FOR_INSERT_SWIPE_OR_TAP");
                                    break;
                                default:
                                    delegate.onPaymentFlowUpdate(Update.WAITING_FOR_INSERT_OR_SWIPE);
                                    Log.d(TAG, "WAITING_FOR_INSERT_OR_SWIPE");
                            }
                        }
                        break;
                    case PIN_ENTRY_STARTED:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.WAITING_FOR_PINT_ENTRY);
                        }
                        break;
                    case PIN_ENTRY_COMPLETED:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.DATA_PROCESSING);
                        }
                        break;
                    case AMOUNT_CONFIRMATION_STARTED:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.WAITING_FOR_AMOUNT_CONFIRMATION);
                        }
                        break;
                    case AMOUNT_CONFIRMATION_COMPLETED:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.DATA_PROCESSING);
                        }
                        break;
                    case CARD_DATA_READ:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.DATA_PROCESSING);
                        }
                        break;
                    case PROMPT_REMOVE_CARD:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.WAITING_FOR_CARD_REMOVE);
                        }
                        break;
                    // The online update is sent first in every case. Only
                    // ACTION_PREAUTHORIZATION_FIRST starts the online preauthorisation; a retry
                    // code is reported as a network connection problem, and any other action code
                    // sends nothing further.
                    case PREAUTHORIZATION_REQUIRED:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.ONLINE_DATA_PROCESSING);
                        }
                        if (processState.getActionCode() == ProcessState.ACTION_PREAUTHORIZATION_FIRST) {
                            processTransactionOnline(delegate, false, false);
                        } else if (processState.getActionCode() == ProcessState.ACTION_PREAUTHORIZATION_RETRY && delegate != null) {
                            delegate.onPaymentFlowError(Error.ONLINE_PROCESSING_FAILED_CONNECTION_PROBLEM, ApiResult.Fail.Network.name());
                        }
                        break;
                    // Unlike most cases, this one calls the delegate without a null check, so a
                    // delegate is required. Once the signature is stored, the offline transaction
                    // is captured online with the signature check flag set; cancelling the
                    // signature clears the SDK state and reports nothing.
                    case CAPTURE_REQUIRED_OFFLINE_WITH_SIGNATURE:
                        delegate.onSignatureRequested(new SignatureRequest() {
                            @Override
                            public void signatureEntered(byte[] signaturePNGBytes) {
                                AcceptSDK.setSignatureBytes(signaturePNGBytes);
                                Log.e(TAG, "onProcessUpdate capture sinature entered >>> send online");
                                processTransactionOnline(delegate, true, true);
                            }

                            @Override
                            public void signatureCanceled() {
                                cleanAcceptSDK();
                            }
                        });
                        break;
                    // Offline capture without a signature: it is captured online at once, and on
                    // success the controller is told that no signature check is required.
                    case CAPTURE_REQUIRED_OFFLINE:
                        processTransactionOnline(delegate, true, false);
                        break;
                    case SIGNATURE_REQUIRED:
                        if (delegate != null) {
                            Log.d(TAG, "action code " + processState.getActionCode());
                            // ACTION_SIGNATURE_REQUIRED_CONFIRMATION only reports that the
                            // terminal is waiting for confirmation; any other code asks the
                            // delegate for a signature.
                            if (processState.getActionCode() == ProcessState.ACTION_SIGNATURE_REQUIRED_CONFIRMATION) {
                                Log.e(TAG, "onProcessUpdate ACTION_SIGNATURE_REQUIRED_CONFIRMATION");
                                delegate.onPaymentFlowUpdate(Update.WAITING_FOR_SIGNATURE_CONFIRMATION);
                            } else {
                                delegate.onSignatureRequested(new SignatureRequest() {
                                    @Override
                                    public void signatureEntered(byte[] signaturePNGBytes) {
                                        // The signature is stored for every action code, but only
                                        // two codes act on it: ACTION_SIGN_AND_FIRE_SIGN_CONFIRM
                                        // reports a successful capture with signature check to the
                                        // controller, and ACTION_SIGNATURE_PREAUTHORIZATION_FIRST
                                        // starts the online preauthorisation.
                                        AcceptSDK.setSignatureBytes(signaturePNGBytes);
                                        Log.e(TAG, "onProcessUpdate signatureEntered");
                                        if (processState.getActionCode() == ProcessState.ACTION_SIGN_AND_FIRE_SIGN_CONFIRM) {
                                            thyronController.notifyAboutCaptureResult(true, true);
                                        }
                                        if (processState.getActionCode() == ProcessState.ACTION_SIGNATURE_PREAUTHORIZATION_FIRST) {
                                            processTransactionOnline(delegate, false, false);
                                        }
                                    }

                                    @Override
                                    public void signatureCanceled() {
                                        Log.e(TAG, "onProcessUpdate signatureCanceled");
                                        cleanAcceptSDK();
                                    }
                                });
                            }
                        }
                        break;
                    case TERMINATING:
                        // TERMINATING calls the delegate without a check, so it needs a non-null
                        // delegate.
                        delegate.onPaymentFlowUpdate(Update.TERMINATING);
                        break;
                    case TC_UPDATE:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.TRANSACTION_UPDATE);
                        }
                        break;
                }


            }

            @Override
            public void onProcessStarted() {
                Log.d(TAG, "onProcessStarted");
            }

            @Override
            public void onProcessFinished(ProcessResult processResult, Exception e) {
                Log.d(TAG, "onProcessFinished " + processResult.toString());
                // Results not listed here are ignored, so the delegate hears nothing for them.
                switch (processResult) {
                    case SUCCESS:
                        // Success becomes final only after the backend accepts the completion;
                        // certifyTransaction then reports the payment or reverses it.
                        certifyTransaction(delegate, true);
                        break;
                    case INVALID_APPLICATION_DATA:
                        // With no exception the details are empty. The delegate receives that
                        // empty string, while reverseTransaction substitutes its default decline
                        // text only in the reversal request.
                        reverseTransaction(delegate, Error.EMV_CONFIGURATION_INVALID, (e != null) ? "Error: " + e.getMessage() : "");
                        break;
                    case VOID:
                        if (delegate != null) {
                            // The error is reported before sendNegativeUpdateOrReverse, which
                            // tells the backend about the void only if the SDK holds a last
                            // transaction ID.
                            delegate.onPaymentFlowError(Error.ONLINE_PROCESSING_FAILED, (e != null) ? "Error: " + e.getMessage() : "Transaction void");
                            sendNegativeUpdateOrReverse(delegate);
                        }
                        break;
                    case VOID_WITH_REVERSAL_REQUIRED:
                        if (delegate != null) {
                            reverseTransaction(delegate, Error.ONLINE_PROCESSING_FAILED, (e != null) ? "Error: " + e.getMessage() : "");
                        }
                        break;
                    case VOID_OFFLINE_DECLINED:
                        // An offline decline is still posted to the backend, and
                        // postOfflinePayment reports CANCELED_ON_TERMINAL once the post succeeds.
                        postOfflinePayment(delegate, true);
                        break;
                    case VOID_USER_CANCELED_ON_TERMINAL:
                        if (delegate != null) {
                            delegate.onPaymentFlowError(Error.CANCELED_ON_TERMINAL, (e != null) ? "Error: " + e.getMessage() : "");
                            sendNegativeUpdateOrReverse(delegate);
                        }
                        break;
                }
            }

            @Override
            public void onConnectionStarted() {
                Log.d(TAG, "onConnectionStarted (service connected)");
            }

            @Override
            public void onConnectionEstablished(final boolean isRestartRequired) {
                Log.d(TAG, "onConnectionEstablished, restart required: " + isRestartRequired);
                // A restart request restarts the terminal and starts no transaction. Otherwise the
                // terminal's serial number must be known, because the configuration is fetched by
                // serial number.
                if (isRestartRequired) {
                    AcceptSDK.getCNPController().restartDevice();
                } else {
                    final TerminalInfo terminalInfo = AcceptSDK.getTerminalInfo();
                    // A missing terminal info or an empty serial number ends the flow with
                    // EMV_CONFIGURATION_LOAD_FAILED, and no transaction is started.
                    if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.serialNumber)) {

                            if (delegate != null) {
                                delegate.onPaymentFlowUpdate(Update.EMV_CONFIGURATION_LOAD);
                            }
                            // The configuration fetch is a blocking network call, so it runs on
                            // its own thread. Errors in it reach the caller only through the
                            // delegate, never as exceptions from startPaymentFlow.
                            Thread th = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AcceptBackendService.Response<AcceptTerminalConfiguration, Void> response = AcceptSDK.fetchTerminalConfiguration(terminalInfo.serialNumber);
                                    // A null response, an IO error and any other error map to
                                    // EMV_CONFIGURATION_INVALID, EMV_CONFIGURATION_LOAD_FAILED and
                                    // EMV_CONFIGURATION_LOAD_FAILED_CONNECTION_PROBLEM
                                    // respectively; none of them starts a transaction.
                                    if (response == null) {
                                        if (delegate != null) {
                                            delegate.onPaymentFlowError(Error.EMV_CONFIGURATION_INVALID, "");
                                        }
                                    } else if (response.hasError()) {
                                        if (response.getError().type == AcceptBackendService.Error.ErrorType.IO) {
                                            if (delegate != null) {
                                                delegate.onPaymentFlowError(Error.EMV_CONFIGURATION_LOAD_FAILED, response.getError().toString());
                                            }
                                        } else {
                                            if (delegate != null) {
                                                delegate.onPaymentFlowError(Error.EMV_CONFIGURATION_LOAD_FAILED_CONNECTION_PROBLEM, response.getError().toString());
                                            }
                                        }
                                        Log.e(TAG, "onConnectionEstablished configuration response error");
                                    } else {
                                        AcceptTerminalConfiguration config = response.getBody();

                                        config.useGermanCountryCodeBeforeUnification = true;
                                        // The currency starts as the SDK's currency and is
                                        // replaced by the argument when one is given. For example,
                                        // Currency.getInstance("EUR") gives "EUR", while the
                                        // cash-back flow passes null and keeps the SDK value.
                                        config.currencyCode = AcceptSDK.getCurrency();
                                        if (currency != null) {
                                            config.currencyCode = currency.getCurrencyCode();
                                        }
                                        // Cash back and SEPA are set on the controller again right
                                        // before the start, so the values current when the
                                        // configuration arrives are the ones used.
                                        thyronController.setCashBack(cashBack);
                                        thyronController.setSepaTransaction(sepa);
                                        // SEPA always uses swipe entry and skips the contactless
                                        // check.
                                        if (sepa) {
                                            Log.d(TAG, "onConnectionEstablished, starting SEPA ");
                                            try {
                                                thyronController.startTransaction(CardEntryType.SWIPE, false, config);
                                            } catch (IllegalArgumentException e) {
                                                if (delegate != null) {
                                                    delegate.onPaymentFlowError(Error.EMV_CONFIGURATION_INVALID, "SEPA" + e.getMessage());
                                                }
                                            }

                                        } else {

                                            if (terminalInfo != null) {
                                                SPm2_CL = terminalInfo.isContactLess(supportContactles);
                                            }
                                            // Contactless entry needs both a terminal reported as
                                            // contactless-capable and cash back off; such a
                                            // terminal in a cash-back flow falls back to
                                            // SWIPE_OR_ICC.
                                            if (SPm2_CL && cashBack == AcceptSDK.CashBack.off) {
                                                Log.d(TAG, "onConnectionEstablished, starting CONTACT LESS ");
                                                try {
                                                    // An IllegalArgumentException from startTransaction
                                                    // becomes EMV_CONFIGURATION_INVALID, with the entry
                                                    // label joined directly to the message, so a message
                                                    // "x" is reported as "CONTACTLESSx". The SEPA and
                                                    // contact branches do the same with their own
                                                    // labels.
                                                    thyronController.startTransaction(CardEntryType.CONTACT_LESS, false, config);
                                                } catch (IllegalArgumentException e) {
                                                    if (delegate != null) {
                                                        delegate.onPaymentFlowError(Error.EMV_CONFIGURATION_INVALID, "CONTACTLESS" + e.getMessage());
                                                    }
                                                }
                                            } else {
                                                Log.d(TAG, "onConnectionEstablished, starting CONTACT ");
                                                try {
                                                    thyronController.startTransaction(CardEntryType.SWIPE_OR_ICC, false, config);
                                                } catch (IllegalArgumentException e) {
                                                    if (delegate != null) {
                                                        delegate.onPaymentFlowError(Error.EMV_CONFIGURATION_INVALID, "CONTACT" + e.getMessage());
                                                    }
                                                }
                                            }
                                        }



                                    }
                                }
                            });
                            th.start();

                    } else {
                        if (delegate != null) {
                            delegate.onPaymentFlowError(Error.EMV_CONFIGURATION_LOAD_FAILED, "Can't read terminal serial number.");
                        }
                        Log.e(TAG, "onConnectionEstablished terminal info empty");
                    }
                }
            }

            @Override
            public void onAdapterEvent(AdapterEvent adapterEvent) {
                Log.d(TAG, "onAdapterEvent " + adapterEvent.toString());
                switch (adapterEvent) {
                    // Adapter enabling and disabling are both reported as the communication layer
                    // enabling.
                    case ADAPTER_ENABLING:
                    case ADAPTER_DISABLING:
                        if (delegate != null) {
                            delegate.onPaymentFlowUpdate(Update.COMMUNICATION_LAYER_ENABLING);
                        }
                        break;
                    case ADAPTER_DISABLED:
                        if (delegate != null) {
                            // Details take the form of event name, colon and action code, as in
                            // the idle errors below.
                            delegate.onPaymentFlowError(Error.COMMUNICATION_FAILED, adapterEvent.toString() + ": " + adapterEvent.getActionCode());
                        }
                        break;
                    case ADAPTER_IDLE:
                        switch (adapterEvent.getActionCode()) {
                            case AdapterEvent.ACTION_IDLE_CONNECTION_FAILED: {
                                Log.d(TAG, "onAdctionCode ACTION_IDLE_CONNECTION_FAILED");
                                if (delegate != null) {
                                    delegate.onPaymentFlowError(Error.COMMUNICATION_FAILED, adapterEvent.toString() + ": " + adapterEvent.getActionCode());
                                }
                            }
                            break;
                            case AdapterEvent.ACTION_IDLE_CONNECTION_LOST: {
                                Log.d(TAG, "onAdctionCode ACTION_IDLE_CONNECTION_LOST");
                                if (delegate != null) {
                                    delegate.onPaymentFlowError(Error.COMMUNICATION_FAILED, adapterEvent.toString() + ": " + adapterEvent.getActionCode());
                                }
                            }
                            break;
                            // A critical connection failure reports PAIRING_LOST and then cancels
                            // the whole flow, which clears the stored device and destroys the
                            // controller.
                            case AdapterEvent.ACTION_IDLE_CONNECTION_FAILED_CRITICAL: {
                                Log.d(TAG, "onAdctionCode ACTION_IDLE_CONNECTION_FAILED_CRITICAL");
                                if (delegate != null) {
                                    delegate.onPaymentFlowError(Error.PAIRING_LOST, adapterEvent.toString() + ": " + adapterEvent.getActionCode());
                                }
                                cancelPaymentFlow();
                            }
                            break;
                            // A normally finished connection is reopened to the stored device
                            // without telling the delegate, and the listener registered here stays
                            // in place.
                            case AdapterEvent.ACTION_IDLE_CONNECTION_FINISHED:
                                Log.d(TAG, "onAdctionCode ACTION_IDLE_CONNECTION_FINISHED");
                                connect(currentDiscoveredDevice);
                                break;
                            case AdapterEvent.ACTION_IDLE_CONF_UPDATE_FAILED:
                                Log.d(TAG, "onAdctionCode ACTION_IDLE_CONF_UPDATE_FAILED");
                                if (delegate != null) {
                                    delegate.onPaymentFlowError(Error.EMV_CONFIGURATION_LOAD_FAILED, adapterEvent.toString() + ": " + adapterEvent.getActionCode());
                                }
                                break;
                            case AdapterEvent.ACTION_IDLE:
                                Log.d(TAG, "onActionCode ACTION_IDLE");
                                break;
                        }
                }
            }
        }, useUsb);
        // The connect comes last, after the listener is registered; its events drive every step
        // above.
        connect(currentDiscoveredDevice);
    }


    /**
     * Payment connects never allow firmware updates, and a new CNPDevice is built for each call.
     */
    private void connect(Device mDevice) {
        ThyronController thyronController = (ThyronController) AcceptSDK.getCNPController();
        thyronController.connect(getCnpDeviceNewInstance(mDevice), false/*allow fw updates*/, true);
    }

    /**
     * Returns a SpireUsbDevice keyed by displayName on USB and a SpireBluetoothDevice keyed by id
     * otherwise; mDevice must be non-null.
     */
    private CNPDevice getCnpDeviceNewInstance(Device mDevice) {
        CNPDevice cnpDevice = null;
        if (useUsb) {
            cnpDevice = new SpireUsbDevice(null, mDevice.displayName);
        } else {
            cnpDevice = new SpireBluetoothDevice(null, mDevice.id);
        }
        return cnpDevice;
    }

    /**
     * Runs the backend preauthorisation for the current payment. With isCapture false the terminal
     * asked for online authorisation, so the payment is marked online. With isCapture true an
     * offline-approved transaction is being captured; it is marked not online, and on success the
     * controller receives the capture result along with signatureCheckForCaptureRequired.
     * !isCapture is also passed to preauthorizePayment.
     */
    private void processTransactionOnline(final PaymentFlowDelegate delegate, final boolean isCapture, final boolean signatureCheckForCaptureRequired) {
        L.e(TAG, "processTransactionOnline" + (isCapture ? " isCapture" : "") + (signatureCheckForCaptureRequired ? " signatureCheckForCaptureRequired" : ""));
        if (delegate != null) {
            delegate.onPaymentFlowUpdate(Update.ONLINE_DATA_PROCESSING);
        }
        AcceptSDK.setPaymentIsOnline(!isCapture);
        // start payment
        AcceptSDK.preauthorizePayment(new OnRequestFinishedListener<PreAuthorisationResult>() {
            @Override
            public void onRequestFinished(ApiResult apiResult, PreAuthorisationResult preauthResult) {
                if (apiResult.isSuccess()) {
                    // Kept for certifyTransaction, which sets its status and passes it to
                    // onPaymentSuccessful.
                    lastTransactionFromPreauth = preauthResult.getPayment();
                    if (isCapture) {
                        CNPController controller = AcceptSDK.getCNPController();
                        // Only a ThyronController is told about the capture; any other controller
                        // type gets no notification.
                        if (controller instanceof ThyronController) {
                            ((ThyronController) controller).notifyAboutCaptureResult(true, signatureCheckForCaptureRequired);
                        }
                    }
                } else {
                    // Error mapping: network errors and timeouts become connection problems.
                    // Unauthorized, illegal-argument and Evlabex errors become processing
                    // failures, with the Evlabex code value as details when present. Any other
                    // failure uses the payment's technical message or the preauth result code.
                    if (apiResult.getCode() == ApiResult.Code.Network || apiResult.getCode() == ApiResult.Code.NetworkTimeOut) {
                        if (delegate != null) {
                            delegate.onPaymentFlowError(Error.ONLINE_PROCESSING_FAILED_CONNECTION_PROBLEM, apiResult.getMessage());
                        }

                    } else if (apiResult.getCode() == ApiResult.Code.Unauthorized || apiResult.getCode() == ApiResult.Code.IllegalArguments) {
                        if (delegate != null) {
                            delegate.onPaymentFlowError(Error.ONLINE_PROCESSING_FAILED, apiResult.getMessage());
                        }
                    } else if (apiResult.getCode() == ApiResult.Code.EvlabexError) {
                        WCDCode evlabexCode = apiResult.getEvlabexError();
                        if (delegate != null) {
                            delegate.onPaymentFlowError(Error.ONLINE_PROCESSING_FAILED, (evlabexCode != null) ? "" + apiResult.getEvlabexError().getValue() : "");
                        }
                    } else {
                        if (delegate != null) {
                            // When the result carries no payment, the name of its preauthorisation
                            // result code is reported instead.
                            Payment payment = preauthResult.getPayment();
                            String techDetails = (payment != null) ? payment.technicalMessage : preauthResult.getPreAuthResultCode().name();
                            delegate.onPaymentFlowError(Error.ONLINE_PROCESSING_FAILED, techDetails);
                        }
                    }
                }
            }
        }, !isCapture);
    }


    /**
     * Null until a preauthorisation or a successful offline post in the current flow stores a
     * payment; each new startPaymentFlow clears it.
     */
    public Payment getLastTransactionPaymentObjectFromPreauthorise() {
        return lastTransactionFromPreauth;
    }

    /**
     * Does nothing without a last transaction ID. With an application cryptogram the backend
     * receives a negative completion; without one the last payment is reversed without reporting
     * an error to the caller, because errorType is null.
     */
    private void sendNegativeUpdateOrReverse(final PaymentFlowDelegate delegate) {
        if (!TextUtils.isEmpty(AcceptSDK.getLastTransactionID())) {
            if (!TextUtils.isEmpty(AcceptSDK.getLastApplicationCryptogram())) {
                certifyTransaction(delegate, false);
            } else {
                reverseTransaction(delegate, null, null);
            }
        }
    }

    /**
     * Posts the offline result to the backend. After a successful post, a decline is reported as
     * CANCELED_ON_TERMINAL; otherwise the returned payment is stored and certified positively on a
     * new thread. A failed post is reported as ONLINE_PROCESSING_FAILED. The delegate is called
     * without null checks, so it must be non-null.
     */
    private void postOfflinePayment(final PaymentFlowDelegate delegate, final boolean declined) {
        Log.e(TAG, "postOfflinePayment " + (declined ? "declined" : ""));
        AcceptSDK.postOfflinePayment(new OnRequestFinishedListener<Payment>() {
            @Override
            public void onRequestFinished(ApiResult apiResult, Payment payment) {
                if (apiResult.isSuccess()) {
                    if (declined) {
                        delegate.onPaymentFlowError(Error.CANCELED_ON_TERMINAL, "Declined Offline");
                    } else {
                        lastTransactionFromPreauth = payment;
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                certifyTransaction(delegate, true);
                            }
                        });
                        thread.start();
                    }
                } else {
                    delegate.onPaymentFlowError(Error.ONLINE_PROCESSING_FAILED, "TRANSACTION VOID");
                }
            }
        }, declined);
    }

    /**
     * Reports TRANSACTION_UPDATE and posts the transaction completion. A positive completion
     * counts as success only when the call succeeded and the returned state is "approved" in any
     * letter case; otherwise the transaction is reversed with TRANSACTION_UPDATE_FAILED. A
     * negative completion always ends with ONLINE_PROCESSING_FAILED, whatever the backend
     * answered. delegate must be non-null.
     */
    private void certifyTransaction(final PaymentFlowDelegate delegate, final boolean positive) {
        delegate.onPaymentFlowUpdate(Update.TRANSACTION_UPDATE);
        Log.e(TAG, "postTransactionComplition " + ((positive) ? "positive" : "negative"));
        AcceptSDK.postTransactionComplition(new OnRequestFinishedListener<AcceptTransaction>() {
            @Override
            public void onRequestFinished(final ApiResult apiResult, final AcceptTransaction result) {
                if (positive) {
                    // The result is handled on a new thread, so onPaymentSuccessful and the
                    // reversal run off the request callback's thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (apiResult.isSuccess() && "approved".equalsIgnoreCase(result.state)) {
                                // The stored payment takes the mapped backend status (for example,
                                // authorized becomes AUTHORIZED), and the SDK marks the
                                // transaction certified before the caller is told of success.
                                lastTransactionFromPreauth.setStatus(mapTransactionStatus(result.status));
                                AcceptSDK.markCurrentTransactionAsCertified();
                                delegate.onPaymentSuccessful(lastTransactionFromPreauth, result.cnpTransactionCertificate);
                            } else {
                                reverseTransaction(delegate, Error.TRANSACTION_UPDATE_FAILED, "Transaction couldn\\\u2019t be validated due to time out. Please try it again");
                            }
                        }
                    });
                    thread.start();
                } else {
                    Log.d(TAG, "postTransactionComplition result:" + apiResult.getDescription());
                    delegate.onPaymentFlowError(Error.ONLINE_PROCESSING_FAILED, "TRANSACTION VOID");
                }
            }
        });
    }


    /**
     * Maps each listed backend status to the SDK status of the same name. Any other constant falls
     * back to APPROVED, and a null status makes the switch throw NullPointerException.
     */
    private AcceptSDK.Status mapTransactionStatus(AcceptTransaction.Status aStatus) {
        switch (aStatus) {
            case approved:
                return AcceptSDK.Status.APPROVED;
            case authorized:
                return AcceptSDK.Status.AUTHORIZED;
            case pending:
                return AcceptSDK.Status.PENDING;
            case refunded:
                return AcceptSDK.Status.REFUNDED;
            case reversed:
                return AcceptSDK.Status.REVERSED;
            case rejected:
                return AcceptSDK.Status.REJECTED;
        }
        return AcceptSDK.Status.APPROVED;
    }

    /**
     * With a null errorType, the reversal runs without telling the caller. Empty details fall back
     * to the default decline text. A failed reversal is reported only when it carries a Evlabex
     * error code. Returns whatever the SDK returns for starting the reversal.
     */
    private boolean reverseTransaction(final PaymentFlowDelegate delegate, Error errorType, String errorDetails) {
        // delegate must be non-null whenever errorType is given, because it is called here without
        // a check.
        if (errorType != null) {
            delegate.onPaymentFlowError(errorType, errorDetails);
        }
        // The caller has already received the original details, which may be empty, because the
        // fallback text is applied only after reporting.
        errorDetails = TextUtils.isEmpty(errorDetails) ? "Transaction declined by the terminal" : errorDetails;
        Log.e(TAG, "startReversal(" + errorDetails + ")");
        return AcceptSDK.reverseLastPayment(errorDetails, new OnRequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(ApiResult apiResult, Object object) {
                if (!apiResult.isSuccess()) {
                    WCDCode evlabexCode = apiResult.getEvlabexError();
                    if (evlabexCode != null) {
                        if (delegate != null) {
                            delegate.onPaymentFlowError(Error.TRANSACTION_UPDATE_FAILED_CONNECTION_PROBLEM, "Pls reverse this transaction manually");
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears the stored device and the SDK's signature, payment items and preauthorisation, then
     * destroys the controller if one exists. After this, the next flow must be given a device,
     * because testDevicePresetOrUseThis throws on null when nothing is stored.
     */
    @Override
    public void cancelPaymentFlow() {
        L.e(TAG, ">>> cancel payment flow");
        currentDiscoveredDevice = null;
        cleanAcceptSDK();
        CNPController controller = AcceptSDK.getCNPController();
        if (controller != null) {
            controller.destroy(true);
        }

    }

    /**
     * Resets the SDK-held payment state for restarts, cancelled signatures and cancellation; it
     * leaves the controller and the stored device alone.
     */
    private void cleanAcceptSDK() {
        AcceptSDK.clearSignature();
        AcceptSDK.clearPaymentItems();
        AcceptSDK.cancelPreAuth();
    }

    /**
     * Null entries are skipped. When the USB device is known, vendor and product ids are added as
     * decimal strings, so vendor id 1027 becomes "1027"; otherwise only address and name are kept.
     */
    private List<Device> convertPairedUsbDevice(List<SpireUsbDevice> devices) {
        List<Device> results = new ArrayList<>();
        for (SpireUsbDevice device : devices) {
            if (device != null) {
                UsbDevice tmp = device.getDevice();
                if (tmp != null) {
                    results.add(new Device(device.getAddress(), device.getName(), "" + tmp.getVendorId(), "" + tmp.getProductId()));
                } else {
                    results.add(new Device(device.getAddress(), device.getName()));
                }
            }
        }
        L.e(TAG, ">>> discovered:" + results.size() + " devices");
        return results;
    }

    /**
     * Keeps bonded devices whose non-empty name contains one of the terminalNames fragments,
     * compared case-sensitively. The inner loop does not stop at the first match, so a name
     * containing two fragments yields two entries.
     */
    private List<Device> convertPairedBluetoothDevices(Set<BluetoothDevice> devices) {

        List<Device> results = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            String name = device.getName();
            if (!TextUtils.isEmpty(name)) {
                for (String tmpName : terminalNames) {
                    if (name.contains(tmpName)) {
                        results.add(new Device(device.getAddress(), device.getName()));
                        L.i(this, "DEVICE name: " + name + "| DEVICE " +
                                "address: " + device.getAddress() + " | DEVICE BT class: " + device.getBluetoothClass());
                    }
                }
            }
        }
        return results;
    }


    /**
     * Checks run in order, and the first failure ends discovery with its error: airplane mode, the
     * BLUETOOTH permission, the BLUETOOTH_ADMIN permission, then a missing adapter. A disabled
     * adapter is switched on from a worker thread, so in that case the delegate is called from
     * that thread instead of the caller's.
     */
    private void getBTDeviceForDiscover(final Context context, final SpireDiscoverDelegate delegate) {

        // The setting defaults to 0 when absent, so an unset value counts as airplane mode off.
        int res = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        if (res != 0) {
            delegate.onDiscoveryError(DiscoveryError.AIRPLANE_MODE_ON, "");
            return;
        }

        if (context.checkCallingOrSelfPermission("android.permission.BLUETOOTH") != PackageManager.PERMISSION_GRANTED) {
            delegate.onDiscoveryError(DiscoveryError.NO_PERMISSION_TO_USE_BLUETOOTH, "Application does not have: android.permission.BLUETOOTH permission.");
            return;
        }
        if (context.checkCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN") != PackageManager.PERMISSION_GRANTED) {
            delegate.onDiscoveryError(DiscoveryError.NO_PERMISSION_TO_USE_BLUETOOTH, "Application does not have: android.permission.BLUETOOTH_ADMIN permission.");
            return;
        }

        // get current default bluetooth adapter
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // return if bluetooth module is missing
        if (bluetoothAdapter == null) {
            delegate.onDiscoveryError(DiscoveryError.NO_BLUETOOTH_MODULE, "BluetoothAdapter.getDefaultAdapter() returned null.");
            return;
        }


        // check if bluetooth is enabled and enable it if possible
        if (!bluetoothAdapter.isEnabled()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // If enable() returns false, discovery fails at once. Otherwise the thread
                    // waits a fixed 4000 ms and reports failure if the adapter is still off. An
                    // interrupt during the wait only prints the stack trace, and the check still
                    // runs.
                    if (!bluetoothAdapter.enable()) {
                        delegate.onDiscoveryError(DiscoveryError.FAILED_TO_ENABLE_BLUETOOTH, "bluetoothAdapter.enable() returned false.");
                        return;
                    } else {
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!bluetoothAdapter.isEnabled()) {
                            delegate.onDiscoveryError(DiscoveryError.FAILED_TO_ENABLE_BLUETOOTH, "bluetoothAdapter.isEnabled() returned false.");
                            return;
                        }
                    }
                    // Only bonded devices are offered; no scan for new devices is started.
                    delegate.onDiscoveredDevices(convertPairedBluetoothDevices(bluetoothAdapter.getBondedDevices()), new SelectDeviceDelegate() {
                        @Override
                        public void onDeviceSelected(Device device) {
                            // Both branches leave currentDiscoveredDevice holding the selected
                            // device, except that an equal device already stored is kept as the
                            // existing object.
                            if (currentDiscoveredDevice == null) {
                                currentDiscoveredDevice = device;
                            } else if (!currentDiscoveredDevice.equals(device)) {
                                currentDiscoveredDevice = device;
                            }
                        }
                    });
                }
            });
            thread.start();
        } else {
            delegate.onDiscoveredDevices(convertPairedBluetoothDevices(bluetoothAdapter.getBondedDevices()), new SelectDeviceDelegate() {
                @Override
                public void onDeviceSelected(Device device) {
                    if (currentDiscoveredDevice == null) {
                        currentDiscoveredDevice = device;
                    } else if (!currentDiscoveredDevice.equals(device)) {
                        currentDiscoveredDevice = device;
                    }
                }
            });
        }
    }


    /**
     * Unlike Bluetooth discovery, a missing controller throws IllegalStateException instead of
     * reporting to the delegate. A null or empty bound list is reported as NOTHING_INSIDE_USB.
     */
    private void getUsbDeviceForDiscover(final SpireDiscoverDelegate delegate) {
        ThyronController thyronController = (ThyronController) AcceptSDK.getCNPController();
        if (thyronController == null) {
            throw new IllegalStateException("Instance of ThyronController missing , reinitialize AcceptThyronPaymentFlowController");
        }
        @SuppressWarnings("unchecked") List<SpireUsbDevice> pairedDevices = (List) thyronController.getBoundDevices(); // only SpireUsbDevices on USB
        if (pairedDevices == null || pairedDevices.isEmpty()) {
            delegate.onDiscoveryError(DiscoveryError.NOTHING_INSIDE_USB, "Device not found");
        } else {
            delegate.onDiscoveredDevices(convertPairedUsbDevice(pairedDevices), new SelectDeviceDelegate() {
                @Override
                public void onDeviceSelected(Device device) {
                    if (currentDiscoveredDevice == null) {
                        currentDiscoveredDevice = device;
                    } else if (!currentDiscoveredDevice.equals(device)) {
                        currentDiscoveredDevice = device;
                    }
                }
            });
        }
    }
}
