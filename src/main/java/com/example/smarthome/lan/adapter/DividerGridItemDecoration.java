package com.example.smarthome.lan.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws thin divider lines of one colour between the cells of a grid: a line after each cell
 * that is not in the last column and below each cell that is not in the last row. With the
 * HORIZONTAL orientation rows and columns swap roles. A layout manager other than a grid is
 * treated as a grid of one span.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    private final Paint paint;

    /**
     * @param orientation LinearLayoutManager.VERTICAL or HORIZONTAL, the grid's scroll direction
     * @param colorResId  colour resource of the lines
     */
    public DividerGridItemDecoration(Context context, int orientation, int colorResId) {
        this.orientation = orientation;
        // One density-independent pixel, at least one real pixel.
        this.size = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics())));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, colorResId));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view that is being removed or is not yet bound has no adapter position; it gets no
        // offset.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // Space is added only to the right and bottom, so the outer edges of the last column and
        // the last row stay flush.
        boolean lastSpan = isLastSpan(parent, position);
        boolean lastLine = isLastLine(parent, position, state.getItemCount());
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, lastSpan ? 0 : size, lastLine ? 0 : size);
        } else {
            // In a horizontal grid a line is a column, so the last line loses the right gap and
            // the last span loses the bottom gap.
            outRect.set(0, 0, lastLine ? 0 : size, lastSpan ? 0 : size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The adapter's total count, not getChildCount: only visible cells are children, but the
        // last row is decided over all items.
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Margins are included so the lines fall in the gap that getItemOffsets added outside
            // the cell's margins.
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            boolean drawRight;
            boolean drawBottom;
            if (orientation == LinearLayoutManager.VERTICAL) {
                drawRight = !isLastSpan(parent, position);
                drawBottom = !isLastLine(parent, position, itemCount);
            } else {
                drawRight = !isLastLine(parent, position, itemCount);
                drawBottom = !isLastSpan(parent, position);
            }
            if (drawRight) {
                // When a bottom line is also drawn, the vertical line reaches size further down,
                // filling the square where the two lines cross.
                c.drawRect(right, top, right + size, drawBottom ? bottom + size : bottom, paint);
            }
            if (drawBottom) {
                c.drawRect(left, bottom, right, bottom + size, paint);
            }
        }
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    /**
     * True when the cell at this position ends at the last span (column of a vertical grid).
     */
    private static boolean isLastSpan(RecyclerView parent, int position) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            // Outside a grid every cell counts as the last span, so no vertical lines are drawn.
            return true;
        }
        GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) manager).getSpanSizeLookup();
        int spanCount = spanCount(parent);
        // With 3 spans, a cell at span index 1 with span size 2 gives 1 + 2 = 3, so it ends at the
        // last span.
        return lookup.getSpanIndex(position, spanCount) + lookup.getSpanSize(position) >= spanCount;
    }

    /**
     * True when the cell at this position is in the last line (row of a vertical grid).
     */
    private static boolean isLastLine(RecyclerView parent, int position, int itemCount) {
        // An empty adapter treats every cell as the last line, so no bottom lines are drawn.
        if (itemCount <= 0) {
            return true;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            // Outside a grid there is one column, so only the final item is in the last line.
            return position == itemCount - 1;
        }
        GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) manager).getSpanSizeLookup();
        int spanCount = spanCount(parent);
        // Compares row numbers. With 7 equal cells in 3 spans, item 6 is in row 2, so only item 6
        // counts as last and items 3 to 5 get bottom lines.
        return lookup.getSpanGroupIndex(position, spanCount) == lookup.getSpanGroupIndex(itemCount - 1, spanCount);
    }
}
