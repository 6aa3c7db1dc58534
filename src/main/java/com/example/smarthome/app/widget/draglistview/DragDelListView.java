package com.example.smarthome.app.widget.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView for rows wrapped in {@link DragDelItem}. The rows handle their own swipe; this list
 * closes every other open row when a new touch starts, so at most one menu is open.
 */
public class DragDelListView extends ListView {

    public DragDelListView(Context context) {
        super(context);
    }

    public DragDelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragDelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The row under the down point is left alone, so its own gesture can drag or close it.
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            View touched = position == INVALID_POSITION
                    ? null : getChildAt(position - getFirstVisiblePosition());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != touched && child instanceof DragDelItem && ((DragDelItem) child).isOpen()) {
                    ((DragDelItem) child).smoothCloseMenu();
                }
            }
        }
        // Only closes rows; the interception decision is left to ListView.
        return super.onInterceptTouchEvent(ev);
    }
}
