/*
 * Pairs a cause string with a Throwable; both fields have getters and no setters.
 */
package com.pnsol.sdk.miura.errorHandling;

/** An error met by the reader: its cause and the exception. */
public class Errors {

    private String cause;
    private Throwable error;

    public String getCause() {
        return cause;
    }

    public Throwable getError() {
        return error;
    }
}
