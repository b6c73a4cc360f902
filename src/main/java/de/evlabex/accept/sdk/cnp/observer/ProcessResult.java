/*
 * Lists the outcomes a finished card process can report: one success and five void or invalid
 * results.
 */
package de.evlabex.accept.sdk.cnp.observer;

public enum ProcessResult {

    SUCCESS,
    VOID_WITH_REVERSAL_REQUIRED,
    VOID_USER_CANCELED_ON_TERMINAL,
    VOID,
    VOID_OFFLINE_DECLINED,
    INVALID_APPLICATION_DATA;
}
