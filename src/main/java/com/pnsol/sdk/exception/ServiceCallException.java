/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.pnsol.sdk.exception;

public class ServiceCallException extends Exception {

    public ServiceCallException(String message) {
        super(message);
    }
}
