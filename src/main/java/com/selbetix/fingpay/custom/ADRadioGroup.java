/*
 * Adds nothing to RadioGroup. Its only constructor takes (Context, AttributeSet), so it is created
 * by inflating a layout.
 */
package com.selbetix.fingpay.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** The radio group of the history screen's options. */
public class ADRadioGroup extends RadioGroup {

    public ADRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
