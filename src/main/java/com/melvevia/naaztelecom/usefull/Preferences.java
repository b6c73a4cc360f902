package com.melvevia.naaztelecom.usefull;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvevia.naaztelecom.Util.ApplicationConstant;

/**
 * The app's preferences file.
 */
public class Preferences {
    SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, Context.MODE_PRIVATE);
    }
}
