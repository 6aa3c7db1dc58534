package com.example.smarthome.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle picks the hue and the distance from the centre the saturation (white in
 * the middle, full colour at the rim). The brightness is always full; callers control it apart.
 * A pick made by touch is reported when the finger is lifted, with isFromUser true.
 * {@link #findRGB(int)} only moves the selector and reports nothing.
 */
public class HSVPicker extends View {

    public interface OnColorSelectedListener {
        /** cx and cy are the selector position in view pixels. */
        void onColorSelected(int color, int cx, int cy, boolean isFromUser);
    }

    private static final int DEFAULT_SIZE_DP = 240;

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorSelectedListener selectListener;
    private float hue;
    private float saturation;
    private float radius;
    private float centerX, centerY;

    public HSVPicker(Context context) {
        super(context);
        init();
    }

    public HSVPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        selectorPaint.setColor(Color.WHITE);
    }

    public void setSelectListener(OnColorSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Moves the selector to the hue and saturation of the given colour. It does not call the
     * listener, so mirroring a device status never echoes a command back.
     */
    public void findRGB(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Brightness is dropped: black or grey gives saturation 0 and puts the selector at the
        // centre.
        hue = hsv[0];
        saturation = hsv[1];
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the default 240dp unless the parent fixes a size or allows less.
        int def = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int w = resolveSize(def, widthMeasureSpec);
        int h = resolveSize(def, heightMeasureSpec);
        // A square wheel: the height follows the width unless it is fixed.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // e.g. a width fixed at 300px with wrap_content height gives 300px high, or less if
            // the parent allows less.
            h = resolveSize(w, heightMeasureSpec);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The margin of three stroke widths fits the selector ring (radius 2.5 strokes plus half a
        // stroke) at the rim. At density 2 a 480px view gets a 6px stroke and radius 240 - 18 =
        // 222. Zero disables drawing and touch.
        radius = Math.max(0, Math.min(w, h) / 2f - selectorPaint.getStrokeWidth() * 3);
        if (radius > 0) {
            // Thirteen stops, 0 to 360 in 30° steps. The last, 360 % 360 = 0, repeats red so the
            // sweep closes without a seam.
            int[] hues = new int[13];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[]{(i * 30) % 360, 1f, 1f});
            }
            // SweepGradient starts at 3 o'clock and turns clockwise on screen, the same sense as
            // atan2 with y growing downward, so the drawn hue matches moveTo and selectorPosition.
            Shader sweep = new SweepGradient(centerX, centerY, hues, null);
            // White fading to transparent over the full hues: near white at the centre, full hue
            // at the rim, matching saturation = distance / radius in moveTo.
            Shader radial = new RadialGradient(centerX, centerY, radius,
                    Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
            wheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, wheelPaint);
        float[] p = selectorPosition();
        canvas.drawCircle(p[0], p[1], selectorPaint.getStrokeWidth() * 2.5f, selectorPaint);
    }

    private float[] selectorPosition() {
        double angle = Math.toRadians(hue);
        float r = saturation * radius;
        return new float[]{centerX + (float) (r * Math.cos(angle)),
                centerY + (float) (r * Math.sin(angle))};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event drops the rest of that gesture.
        if (!isEnabled() || radius <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX(), event.getY());
                if (selectListener != null) {
                    float[] p = selectorPosition();
                    // cx and cy are the selector's position, which sits on the rim when the finger
                    // is beyond it.
                    selectListener.onColorSelected(getColor(), (int) p[0], (int) p[1], true);
                }
                return true;
            // A cancelled gesture keeps the moved selector but reports nothing.
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        // atan2 gives -180 to 180 degrees; e.g. -90 becomes 270.
        hue = (float) ((angle + 360) % 360);
        // Clamped, so touches beyond the rim select full saturation. radius is above 0 here, as
        // onTouchEvent checks.
        saturation = (float) Math.min(1.0, Math.sqrt(dx * dx + dy * dy) / radius);
        invalidate();
    }

    /** The selected colour at full brightness. */
    private int getColor() {
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }
}
