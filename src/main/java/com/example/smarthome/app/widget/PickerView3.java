/*
 * Shows a scrolling column of strings with the selected entry centred and its neighbours shrinking
 * and fading toward the edges. The state is selected, an index into data, plus moveLen, the pixel
 * part of a drag not yet turned into a whole step. onTouchEvent turns moveLen into index changes,
 * and onDraw paints around selected, shifted by moveLen. setData and setSelected reset both
 * values. The listener fires only on up or cancel, by comparing the selection with the index saved
 * on down.
 */
package com.example.smarthome.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings. The selected item sits in the middle; dragging scrolls the list and
 * lifting the finger snaps to the nearest item and reports its text through onSelect, if it
 * changed. setData and setSelected(int) only move the selection and report nothing; after setData
 * the first item is selected.
 */
public class PickerView3 extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    /**
     * Number of rows the height is split into; it also sets the preferred height of 5 × 40 dp.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Own list filled by addAll, so later changes to the caller's list do not reach the wheel
     * until setData runs again.
     */
    private final List<String> data = new ArrayList<String>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private onSelectListener selectListener;
    private int selected;
    /**
     * Selection at ACTION_DOWN; on up it is compared with selected, so a drag that ends where it
     * started reports nothing.
     */
    private int selectedAtDown;
    /**
     * Pixel offset of the drag, held within plus or minus half an item height during a move and
     * reset to 0 on up.
     */
    private float moveLen;
    private float lastY;

    public PickerView3(Context context) {
        this(context, null);
    }

    public PickerView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        selected = 0;
        moveLen = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /** Selects the item at index (clamped to the data); does not call the listener. */
    public void setSelected(int index) {
        // Example: with 10 items, index 12 becomes 9 and index -3 becomes 0; empty data gives 0.
        selected = data.isEmpty() ? 0 : Math.max(0, Math.min(data.size() - 1, index));
        moveLen = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (120 * density), widthMeasureSpec),
                resolveSize((int) (VISIBLE_ITEMS * 40 * density), heightMeasureSpec));
    }

    private float itemHeight() {
        return getHeight() / (float) VISIBLE_ITEMS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        if (data.isEmpty() || itemHeight <= 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float maxText = Math.min(itemHeight * 0.6f, 22 * density);
        // Covers offsets -3 to 3: two visible rows on each side plus one more, so a row sliding in
        // during a drag is drawn before it reaches the view.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            // A positive moveLen (finger dragged down) moves every row down.
            float offset = i * itemHeight + moveLen;
            // 1 in the middle, falling to 0 at the edge of the view
            float scale = Math.max(0f, 1f - Math.abs(offset) / (getHeight() / 2f));
            // Scale 1 gives full size and alpha 255; at the edge the text falls to 60% size and
            // alpha 60. Example: an offset of a quarter of the height gives scale 0.5, so 80% size
            // and alpha 157.
            paint.setTextSize(maxText * (0.6f + 0.4f * scale));
            paint.setColor(Color.parseColor("#333333"));
            paint.setAlpha((int) (60 + 195 * scale));
            float baseline = centerY + offset - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(data.get(index), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float itemHeight = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                selectedAtDown = selected;
                // Keeps a scrolling parent from taking the vertical drag away from the wheel.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveLen += event.getY() - lastY;
                lastY = event.getY();
                // A drag down past half an item steps to the previous item, and moveLen is
                // adjusted so the drawing does not jump. Example: with 40 px items, moveLen 25
                // becomes -15 and selected drops by 1.
                while (moveLen > itemHeight / 2 && selected > 0) {
                    selected--;
                    moveLen -= itemHeight;
                }
                while (moveLen < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    moveLen += itemHeight;
                }
                // At either end of the list the loops stop, and this clamp keeps the first or last
                // item from being dragged further than half an item.
                moveLen = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, moveLen));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the remainder snaps to selected, which is already the nearest item
                // because moveLen never goes past half an item.
                moveLen = 0;
                invalidate();
                if (selected != selectedAtDown && selectListener != null) {
                    selectListener.onSelect(data.get(selected));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
