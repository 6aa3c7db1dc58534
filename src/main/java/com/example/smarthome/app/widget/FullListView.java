package com.example.smarthome.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView placed in a row of another list or in a scrolling view: it does not scroll there, so
 * it is measured tall enough to show all its rows (a plain ListView there shows only its first).
 */
public class FullListView extends ListView {

    public FullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec holds lets ListView add up all rows, where
        // UNSPECIFIED gives only the first. Every row is built at measure time, so the cost grows
        // with the list.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
