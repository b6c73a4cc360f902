/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.pnsol.sdk.exception;

public class DeviceException extends Exception {

    public DeviceException(String message) {
        super(message);
    }
}
