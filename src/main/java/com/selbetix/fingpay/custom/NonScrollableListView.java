/*
 * Measures the list tall enough to show every row, leaving scrolling to the enclosing view.
 */
package com.selbetix.fingpay.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list that is as tall as all its rows, to sit inside a scrolling screen. */
public class NonScrollableListView extends ListView {

    public NonScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 still fits in a MeasureSpec's size bits. With AT_MOST, ListView
        // measures all rows, so ten 100 px rows with no dividers or padding give 1000 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        // Writes that height back so the parent lays the list out at full size.
        getLayoutParams().height = getMeasuredHeight();
    }
}
