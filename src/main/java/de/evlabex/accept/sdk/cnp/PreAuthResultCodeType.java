package de.evlabex.accept.sdk.cnp;

/**
 * Outcome of an online pre-authorisation as passed back to the controller.
 */
public enum PreAuthResultCodeType {
    /** success */
    SUCCESS,
    /** declined */
    DECLINED,
    /** referral needed */
    REFERRAL_NEEDED,
    /** signature required */
    SIGNATURE_REQUIRED,
    /** cancel */
    CANCEL,
    /** unable to go online */
    UNABLE_TO_GO_ONLINE,
    /** network not available */
    NETWORK_NOT_AVAILABLE,
    /** timeout */
    TIMEOUT
}
