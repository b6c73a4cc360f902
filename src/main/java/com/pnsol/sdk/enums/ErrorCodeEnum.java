/*
 * The enum pairs each payment-SDK failure with a six-digit code and a message for the user. The
 * first four digits name a group, such as Bluetooth, device and SIM, installation id, JSON,
 * service calls, hashing or tip input, and the last two count up within the group. Neither field
 * has a getter, so toString() is the only way a caller sees them, while name() still gives the
 * constant's name.
 */
package com.pnsol.sdk.enums;

/**
 * Errors of the payment SDK. {@link #toString()} gives the text shown to the user with its code,
 * "text\nMPAY-nnnnnn".
 */
public enum ErrorCodeEnum {

    /**
     * 1001xx are failures reaching or pairing the card reader over Bluetooth.
     */
    BLUETOOTH_DOES_NOT_SUPPORT_EXCEPTION(100101, "Bluetooth is not supported on this device."),
    BLUETOOTH_MAC_ADDRESS_INVALID_EXCEPTION(100102, "Card reader Bluetooth address is invalid."),
    CARD_READER_STATE_BOND_BONDING_EXCEPTION(100103, "Card reader is pairing. Please try again."),
    CARD_READER_STATE_BOND_NONE_EXCEPTION(100104, "Card reader is not paired."),
    BLUETOOTH_ILLEGAL_STATE_EXCEPTION(100105, "Bluetooth is switched off."),
    BLUETOOTH_IO_EXCEPTION_AFTER_APPLICATION_SLEEP_INTERRUPTED_EXCEPTION(100106, "Bluetooth connection interrupted."),
    BLUETOOTH_IO_EXCEPTION(100107, "Bluetooth connection failed."),
    /**
     * 1002xx are device and SIM details that could not be read, or a SIM state that blocks use.
     */
    ANDROID_DEVICE_IMEI_NO_NOT_FOUND(100201, "Device IMEI not found."),
    ANDROID_DEVICE_SIM_NO_NOT_FOUND(100202, "SIM serial number not found."),
    ANDROID_DEVICE_SIM_STATE_UNKNOWN(100203, "SIM state unknown."),
    ANDROID_DEVICE_SIM_STATE_ABSENT(100204, "No SIM card."),
    ANDROID_DEVICE_SIM_STATE_PIN_REQUIRED(100205, "SIM card PIN required."),
    ANDROID_DEVICE_SIM_STATE_PUK_REQUIRED(100206, "SIM card PUK required."),
    ANDROID_DEVICE_SIM_STATE_NETWORK_LOCKED(100207, "SIM card network locked."),
    ANDROID_DEVICE_ID_NOT_FOUND(100208, "Device id not found."),
    ANDROID_DEVICE_OS_VERSION_NOT_FOUND(100209, "OS version not found."),
    ANDROID_DEVICE_OS_NAME_NOT_FOUND(100210, "OS name not found."),
    ANDROID_DEVICE_TIME_STAMP_EXCEPTION(100211, "Time stamp not available."),
    ANDROID_DEVICE_MOBILE_NO_NOT_FOUND(100212, "Mobile number not found."),
    /**
     * 1003xx are failures reading the app's installation id.
     */
    APPLICATION_UNIQUE_ID_FILE_NOT_FOUND_EXCEPTION(100301, "Installation id file not found."),
    APPLICATION_UNIQUE_ID_IO_EXCEPTION(100302, "Installation id could not be read."),
    APPLICATION_UNIQUE_ID_NULL_POINTER_EXCEPTION(100303, "Installation id missing."),
    /**
     * 1004xx are failures building or parsing JSON.
     */
    JSON_GENERATION_EXCEPTION(100401, "Request could not be created."),
    JSON_MAPPING_EXCEPTION(100402, "Data could not be mapped."),
    JSON_IO_EXCEPTION(100403, "Data could not be read."),
    JSON_NULL_POINTER_EXCEPTION(100404, "No data received."),
    JSON_UNKNOWN_EXCEPTION(100405, "Data error."),
    JSON_PARSE_EXCEPTION(100406, "Response could not be read."),
    /**
     * 1005xx are failures of the server call itself.
     */
    URL_IS_INVALID(100501, "Service address is invalid."),
    SERVER_CONNECTION_TIMEOUT_EXCEPTION(100502, "Server connection timed out. Please try again."),
    CLIENT_PROTOCOL_EXCEPTION(100503, "Service protocol error."),
    INTERRUPTED_IO_EXCEPTION(100504, "Service call interrupted."),
    SERVICE_IO_EXCEPTION(100505, "Server not reachable. Please check the network."),
    SERVICE_UNKNOWN_EXCEPTION(100506, "Service error. Please try again."),
    /**
     * 1006xx come from SHA-512 hashing, and 1007xx from tip input that is missing or is not a
     * number.
     */
    SHAH_512_HASH_NULL_POINTER_EXCEPTION(100601, "Nothing to hash."),
    SHAH_512_HASH_NO_SUCH_ALGORITHM_EXCEPTION(100602, "SHA-512 not available."),
    TIP_CALCULATION_NUMBER_FORMAT_EXCEPTION(100701, "Tip amount is invalid."),
    TIP_CALCULATION_NULL_POINTER_EXCEPTION(100702, "Tip amount missing.");

    private final int code;
    private final String message;

    ErrorCodeEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // For example, SERVICE_IO_EXCEPTION gives "Server not reachable. Please check the
        // network." followed by "MPAY-100505" on a new line.
        return message + "\nMPAY-" + code;
    }
}
