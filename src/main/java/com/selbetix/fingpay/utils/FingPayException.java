/*
 * A checked exception for a failed request; its message is the text shown to the user, such as one
 * of the Constants.
 */
package com.selbetix.fingpay.utils;

/** A failed request; the message is the one shown to the user. */
public class FingPayException extends Exception {

    public FingPayException(String message, String detail) {
        super(message);
    }
}
