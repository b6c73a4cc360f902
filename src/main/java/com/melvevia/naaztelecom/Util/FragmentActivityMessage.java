/*
 * The event stores the two strings it is built with and exposes no getters for them.
 */
package com.melvevia.naaztelecom.Util;

/**
 * Bus event from a fragment to its activity.
 */
public class FragmentActivityMessage {
    private String message;
    private String from;

    public FragmentActivityMessage(String message, String from) {
        this.message = message;
        this.from = from;
    }
}
