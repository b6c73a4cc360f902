/*
 * This is a checked exception, so callers of executeRequest must handle a refused or failed start.
 */
package de.evlabex.accept.sdk;

/**
 * A request that EvlabexAPI refused to start.
 */
public class RequestNotStartedException extends Exception {

    public RequestNotStartedException(String message) {
        super(message);
    }
}
