package com.example.smarthome.lan.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager whose RecyclerView, when given wrap_content, measures every row and takes
 * their full height (inside a scrolling parent, or above other views), instead of only the rows
 * that fit. If the parent limits the height, the grid keeps scrolling within that limit.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        // Keeps GridLayoutManager's default vertical orientation. Full-height measuring applies
        // only when the RecyclerView's height is wrap_content.
        super(context, spanCount);
    }

    /**
     * RecyclerView then lays out all items while measuring and sizes itself to them.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
