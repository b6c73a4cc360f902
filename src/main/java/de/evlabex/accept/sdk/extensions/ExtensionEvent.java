/*
 * Carries a numeric event code, one of the constants below, along with an extras Bundle. The
 * extras start empty and are never set to null.
 */
package de.evlabex.accept.sdk.extensions;

import android.os.Bundle;

public class ExtensionEvent {
    public static final int SESSION_INITIALIZED = 0;
    public static final int SESSION_TERMINATED = 1;
    public static final int PREAUTHORIZATION_COMPLETED = 2;

    private int code = -1;
    /**
     * Starts as an empty Bundle, so getExtras never returns null.
     */
    private Bundle extras = new Bundle();

    public ExtensionEvent(final int code) {
        this.code = code;
    }

    public static ExtensionEvent withCode(final int code) {
        return new ExtensionEvent(code);
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getCode() {
        return code;
    }

    public void setExtras(final Bundle extras) {
        // A null argument is ignored, so the current extras stay in place.
        if (extras == null) return;
        this.extras = extras;
    }
}
