/*
 * A dialog whose only content is an indeterminate ProgressBar; the theme id from the caller sets
 * its look and size.
 */
package com.melvevia.naaztelecom.usefull;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Full-screen progress shown while a request runs.
 */
public class CustomLoader extends Dialog {

    public CustomLoader(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
    }
}
