/*
 * This is an immutable pair posted on GlobalBus; Dashboard_new reacts to the message "balance" and
 * shows from as the new balance text.
 */
package com.melvevia.naaztelecom.Util;

/**
 * Bus event to the screens: what happened (message) and its value (from).
 */
public class ActivityActivityMessage {
    private String message;
    private String from;

    public ActivityActivityMessage(String message, String from) {
        this.message = message;
        this.from = from;
    }

    public String getMessage() {
        return message;
    }

    public String getFrom() {
        return from;
    }
}
