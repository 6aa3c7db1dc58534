/*
 * Draws a vertical track, a filled part from the bottom up to the current value and a round thumb,
 * and turns touches into a value from 0 to 100. setProgress and touch input both go through the
 * private setProgress(int, boolean), which clamps the value, ignores unchanged values and notifies
 * the listener. onTouchEvent wraps a gesture in onStartTrackingTouch on down and
 * onStopTrackingTouch on up or cancel, and updates the value from y on down, move and up.
 */
package com.example.smarthome.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical slider for a percentage from 0 (bottom) to 100 (top). Like SeekBar it reports every
 * progress change (fromUser false for setProgress) and the start and end of a drag, but through
 * its own listener type.
 */
public class VerticalSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    /**
     * Upper end of progress; the lower end is 0.
     */
    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnSeekBarChangeListener listener;
    /**
     * Starts at 0, so setProgress(0) on a new bar calls no listener.
     */
    private int progress;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.parseColor("#dddddd"));
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#3ed9eb"));
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.parseColor("#3ed9eb"));
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /** Clamped to 0..100. */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(MAX, value));
        // An unchanged value after clamping means no redraw and no callback, so small finger moves
        // within one step stay silent.
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    /**
     * 10 dp; this also sets how far the track is inset from the top and bottom padding.
     */
    private float thumbRadius() {
        return 10 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (32 * density), widthMeasureSpec),
                resolveSize((int) (200 * density), heightMeasureSpec));
    }

    /** Top and bottom y of the track, inset so the thumb stays inside the view. */
    private float top() {
        return getPaddingTop() + thumbRadius();
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - thumbRadius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float top = top();
        float bottom = bottom();
        if (bottom <= top) {
            return;
        }
        // Example: top 30, bottom 230 and progress 25 give y = 230 − 200 × 25 / 100 = 180.
        float y = bottom - (bottom - top) * progress / MAX;
        canvas.drawLine(x, top, x, bottom, trackPaint);
        canvas.drawLine(x, y, x, bottom, progressPaint);
        canvas.drawCircle(x, y, thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, so the touch goes on to the views beneath it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the vertical drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // Reads the final finger position before the stop callback, so the listener sees
                // the last value.
                trackTouch(event.getY());
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(float y) {
        float top = top();
        float bottom = bottom();
        if (bottom <= top) {
            return;
        }
        // Inverts y, so the bottom maps to 0 and the top to 100; points past the track are clamped
        // in setProgress. Example: top 30, bottom 230 and y 80 give 150 × 100 / 200 = 75.
        setProgress(Math.round((bottom - y) * MAX / (bottom - top)), true);
    }
}
