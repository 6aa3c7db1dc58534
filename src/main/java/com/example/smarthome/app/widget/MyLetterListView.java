/*
 * Draws a fixed column of 27 index labels and turns touches into label changes. onMeasure asks for
 * a column 24 dp wide with 18 dp per label. onDraw splits whatever height it gets into equal cells
 * and paints the label equal to curLetter bold in the accent colour. onTouchEvent maps the
 * finger's y to a cell and calls the listener only when that cell differs from the last one
 * reported in the same gesture. curLetter is set only from outside, while touchedIndex only tracks
 * the finger.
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
 * Vertical index bar with "#" and A-Z. Touching or sliding reports the letter under the finger
 * each time it changes; {@link #setCurLetter(String)} highlights a letter.
 */
public class MyLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Order matters: the index computed from a touch is a position in this array, and onDraw puts
     * entry i in the i-th cell from the top.
     */
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String curLetter;
    /**
     * Index last reported in the current gesture, or -1 between gestures, so the first down always
     * reports, even on the letter reported before.
     */
    private int touchedIndex = -1;
    private final float density;

    public MyLetterListView(Context context) {
        this(context, null);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /** Highlights the given letter; call invalidate() to redraw. */
    public void setCurLetter(String letter) {
        this.curLetter = letter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred height is 27 labels × 18 dp = 486 dp; resolveSize lets an exact or smaller
        // size from the parent win.
        setMeasuredDimension(resolveSize((int) (24 * density), widthMeasureSpec),
                resolveSize((int) (LETTERS.length * 18 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        // Example: 540 px of content height gives 20 px per cell, and the text size becomes
        // min(16, 14 × density) px.
        float cell = height / (float) LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, 14 * density));
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean current = LETTERS[i].equals(curLetter);
            paint.setColor(current ? Color.parseColor("#3ed9eb") : Color.parseColor("#666666"));
            paint.setFakeBoldText(current);
            // Centres the text in cell i: ascent is negative, so subtracting half of descent plus
            // ascent moves the baseline down to the cell's middle.
            float y = getPaddingTop() + cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (height > 0) {
                    // Example: 540 px height and a touch 100 px below the top padding give 100 /
                    // 540 × 27 = 5.0, so index 5, "E".
                    int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
                    // Clamping keeps a finger dragged above or below the bar on "#" or "Z" instead
                    // of going out of the array.
                    index = Math.max(0, Math.min(LETTERS.length - 1, index));
                    if (index != touchedIndex) {
                        touchedIndex = index;
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[index]);
                        }
                    }
                }
                // Returning true on down keeps the following move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
