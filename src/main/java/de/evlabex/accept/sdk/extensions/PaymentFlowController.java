package de.evlabex.accept.sdk.extensions;

import android.content.Context;

import de.evlabex.accept.sdk.model.Payment;

import java.util.Currency;
import java.util.List;

/**
 *    AcceptSDK - extension of StartupProcess with card reader. Each partner (bb Pos, Spire, Unimag)
 *    will bring its own PaymentFlowController with proper implementation of startFlow method
 *    with its accessory.
 */
public abstract class PaymentFlowController {

    /**
     * Progress values reported through onPaymentFlowUpdate; they are flow steps, not screen text.
     */
    public enum Update {
        DATA_PROCESSING,
        LOADING,
        RESTARTING,
        ONLINE_DATA_PROCESSING,
        EMV_CONFIGURATION_LOAD,
        FIRMWARE_UPDATE,
        FIRMWARE_UPDATE_AVAILABLE,
        CONFIGURATION_UPDATE,
        CONFIGURATION_UPDATE_AVAILABLE,
        COMMUNICATION_LAYER_ENABLING,
        TRANSACTION_UPDATE,
        WAITING_FOR_INSERT,
        WAITING_FOR_SWIPE,
        WAITING_FOR_INSERT_OR_SWIPE,
        WAITING_FOR_INSERT_SWIPE_OR_TAP,
        WAITING_FOR_CARD_REMOVE,
        WAITING_FOR_AMOUNT_CONFIRMATION,
        WAITING_FOR_SIGNATURE_CONFIRMATION,
        WAITING_FOR_PINT_ENTRY,
        WRONG_SWIPE,
        TERMINATING,
        DONE,
        UNKNOWN
    }


    /**
     * Variants ending in CONNECTION_PROBLEM set network failures apart from data or processing
     * failures of the same step.
     */
    public enum Error {
        COMMUNICATION_FAILED,
        PAIRING_LOST,
        DATA_PROCESSING_ERROR,
        ONLINE_PROCESSING_FAILED,
        ONLINE_PROCESSING_FAILED_CONNECTION_PROBLEM,
        TRANSACTION_UPDATE_FAILED,
        TRANSACTION_UPDATE_FAILED_CONNECTION_PROBLEM,
        EMV_CONFIGURATION_LOAD_FAILED,
        EMV_CONFIGURATION_LOAD_FAILED_CONNECTION_PROBLEM,
        EMV_CONFIGURATION_INVALID,
        CANCELED_ON_TERMINAL,
        UNKNOWN
    }

    /**
     * CONFIGURATION_UPDATE_FILE_COUNTER comes with the counter passed as a String in
     * onConfigurationInProgress.
     */
    public enum ConfigProgressState {
        FW_DOWNLOAD_COMPLETED,
        FW_UPDATE_IN_PROGRESS,
        CONFIG_PROGRESS,
        CONFIGURATION_UPDATE_FILE_COUNTER
    }

    /**
     * Base for the reader-specific delegates; an implementation receives devices only through a
     * subtype.
     */
    public interface DiscoverDelegate {
        /**
         * @param error Error
         * @param info  String
         */
        void onDiscoveryError(DiscoveryError error, String info);
    }

    public interface SelectDeviceDelegate {
        void onDeviceSelected(Device device);
    }

    /**
     * Receives a SelectDeviceDelegate, so the app picks among the found devices and reports the
     * pick back.
     */
    public interface SpireDiscoverDelegate extends DiscoverDelegate {
        /**
         * @param devices  List
         * @param delegate SelectDeviceDelegate
         */
        void onDiscoveredDevices(List<Device> devices, SelectDeviceDelegate delegate);
    }

    /**
     * Only receives the found devices, with no selection callback, unlike SpireDiscoverDelegate.
     */
    public interface BBPosDiscoverDelegate extends DiscoverDelegate {
        /**
         * @param devices  List
         */
        void onDiscoveredDevices(List<Device> devices);
    }

    public interface ConfigureListener {
        /**
         * Called when failed the configuration of terminal.
         *
         * @param error   Error
         * @param message Error's message
         */
        void onConfigureError(Error error, String message);

        /**
         * Final state for configuration when successful.
         *
         * @param tcpConnection TCPConnection
         */
        void onConfigureSuccess(boolean tcpConnection);

        /**
         * Called when the incoming bytes from terminal shows the progress.
         *
         * @param state     ConfigProgressState
         * @param fileCount Current File counter
         */
        void onConfigurationInProgress(ConfigProgressState state, String fileCount);

        /**
         * Called when succeeded the connection to the terminal and start configuration.
         */
        void onConfigurationStarted();

    }

    /**
     * Answer of the firmware version check: an update is available, none is needed, or the check
     * failed.
     */
    public interface FirmwareUpdateListener {
        void onConfigureError(Error error, String message);

        void onFirmwareUpdateAvailable();

        void onFirmwareUpdateNotNeeded();
    }

    /**
     * Exactly one of the two methods should answer a request, either with the signature bytes or a
     * cancel.
     */
    public interface SignatureRequest {
        /**
         * Called when the user tapped "Confirm" after successfully entered a signature.
         *
         * @param signature The signature data
         */
        void signatureEntered(byte[] signature);

        /**
         * Called when the user tapped "Cancel".
         */
        void signatureCanceled();
    }

    /**
     * Rejecting voids the payment, per the comment below.
     */
    public interface SignatureConfirmationRequest {
        /**
         * Signature is correct
         */
        void signatureConfirmed();

        /**
         * Signature is incorrect, have to be void
         */
        void signatureRejected();
    }

    /**
     * Both signature callbacks pass a request object the app must answer, or the flow waits for
     * that step.
     */
    public interface PaymentFlowDelegate {
        /**
         * Called when the payment was successfully processed and confirmed.
         *
         * @param payment The processed and completed payment
         * @param receipt Needed for confirmations
         */
        void onPaymentSuccessful(Payment payment, String receipt);

        /**
         * @param request SDK "SignatureRequest"
         */
        void onSignatureRequested(SignatureRequest request);

        /**
         * @param request SDK "SignatureConfirmationRequest"
         */
        void onSignatureConfirmationRequested(SignatureConfirmationRequest request);

        /**
         * Called when the last error should be shown to the user.
         *
         * @param error   PaymentFlowController.Error
         * @param message String description
         */
        void onPaymentFlowError(PaymentFlowController.Error error, String message);

        /**
         * Called when the action in the payment flow was processed. This is not a place to update the users screen.
         *
         * @param action Update
         */
        void onPaymentFlowUpdate(PaymentFlowController.Update action);

    }

    /**
     * @param context        Context
     * @param discoverDelegate DiscoverDelegate
     */
    public abstract void discoverDevices(final Context context, final DiscoverDelegate discoverDelegate);

    /**
     * @param context              Context
     * @param device               Device connected
     * @param configureListener    ConfigureListener
     * @param forceAndUpdateConfig boolean to update and config terminal
     */
    public abstract void connectAndConfigure(final Context context, final Device device, final ConfigureListener configureListener, boolean forceAndUpdateConfig);

    /**
     * Here we can set other optional params of payment
     *
     * @param device          instance of connected device
     * @param amount          amount in cents
     * @param currency        currency for the payment
     * @param paymentDelegate callbacks for the payment flow
     * @throws IllegalStateException
     */

    public abstract void startPaymentFlow(final Device device, final long amount, final Currency currency, final PaymentFlowDelegate paymentDelegate) throws IllegalStateException;

    /**
     * Stops a flow started by startPaymentFlow; its outcome is left to each implementation.
     */
    public abstract void cancelPaymentFlow();

    /**
     * Bluetooth, microphone, jack and USB values show the transports discovery may use; UNKNOWN
     * covers anything else.
     */
    public enum DiscoveryError {
        NO_BLUETOOTH_MODULE(),
        NO_PERMISSION_TO_USE_BLUETOOTH(),
        FAILED_TO_ENABLE_BLUETOOTH(),
        NO_PERMISSION_TO_USE_MICROPHONE(),
        AIRPLANE_MODE_ON,
        NOTHING_INSIDE_JACK,
        NOTHING_INSIDE_USB,
        UNKNOWN;
    }
}
