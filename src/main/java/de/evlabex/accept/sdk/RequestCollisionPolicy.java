package de.evlabex.accept.sdk;

/**
 * What EvlabexAPI does with a request while another of the same class is running.
 */
public enum RequestCollisionPolicy {
    /** both run */
    PARALLEL,
    /** the running one is cancelled, the new one runs */
    CANCEL_OLD,
    /** the new one is refused (RequestNotStartedException) */
    CANCEL_NEW
}
