package de.evlabex.accept.sdk.model;

/**
 * Simple class to hold issuer response codes, which can be handled in case of, for example, chip payment processing
 */
public class IssuerResponseCodes {

    /**
     * Issuer does not allow the transaction
     */
    public static final int DO_NOT_HONOR = 5;

    /**
     * Insufficient Funds
     */
    public static final int INSUFFICIENT_FUNDS = 51;

    /**
     * Incorrect PIN
     */
    public static final int INCORRECT_PIN = 55;
}
