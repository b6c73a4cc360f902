/*
 * Takes a context and ignores it; the class has no state and no methods.
 */
package com.melvevia.naaztelecom.usefull;

import android.content.Context;

/**
 * The app's preferences, which RechargeFragment creates and never reads.
 */
public class Preferences {

    public Preferences(Context context) {
    }
}
