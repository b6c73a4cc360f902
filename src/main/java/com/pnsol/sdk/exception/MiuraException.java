/*
 * A checked exception that accepts a tag and a method but keeps only the message for getMessage().
 */
package com.pnsol.sdk.exception;

/** An error of a card reader step: where it happened (tag, method) and what it was. */
public class MiuraException extends Exception {

    public MiuraException(String tag, String method, String message) {
        super(message);
    }
}
