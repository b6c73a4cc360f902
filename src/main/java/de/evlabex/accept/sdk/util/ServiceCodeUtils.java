/*
 * Returns the track 2 service code exactly as given, with no change to its text; a null argument
 * comes back as null.
 */
package de.evlabex.accept.sdk.util;

/**
 * Stand-in: the encoded form in which the backend takes the track 2 service code (client_info[t2sc]) is the
 * backend's contract and is not in this code; the value is passed on as it is. It is only sent when
 * R.bool.acceptsdk_send_track2_service_code_if_available is set, which it is not.
 */
public final class ServiceCodeUtils {

    private ServiceCodeUtils() {
    }

    public static String encodeServiceCode(String track2ServiceCode) {
        return track2ServiceCode;
    }
}
