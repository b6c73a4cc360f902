/*
 * Passed to executeRequest, which tests only for SYNCHRONOUS; any other value runs the request in
 * the background.
 */
package de.evlabex.accept.sdk;

/**
 * How EvlabexAPI runs a request: in the background with the listener called on the main thread, or on the
 * calling thread with the result returned.
 */
public enum RequestMode {
    ASYNCHRONOUS,
    SYNCHRONOUS
}
