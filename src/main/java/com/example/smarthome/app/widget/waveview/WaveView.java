/*
 * Paints a filled wave and animates it by advancing a phase on a timer. The tick Runnable steps
 * the phase, redraws and reposts itself every 40 ms while running is set. On every attach, detach
 * and visibility callback, updateRunning recomputes running from attachment and isShown(). It
 * starts or cancels the posted tick only when that flag changes. Subclasses reuse drawWave and
 * getPhase to paint more layers with the same motion.
 */
package com.example.smarthome.app.widget.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Decorative wave: a filled sine wave across the lower half of the view that drifts sideways
 * while the view is attached and shown.
 */
public class WaveView extends View {
    /**
     * Delay between frames, about 25 frames a second.
     */
    private static final long FRAME_MS = 40;
    /** Phase step per frame, in radians. */
    private static final float PHASE_STEP = 0.12f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private float phase;
    /**
     * Set only by the attach and detach callbacks; running mirrors whether a tick should be
     * scheduled.
     */
    private boolean attached;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Wraps at 2π so phase stays small; one full cycle takes about 52 frames, roughly 2.1
            // s.
            phase = (float) ((phase + PHASE_STEP) % (2 * Math.PI));
            invalidate();
            // Checking running means a tick that runs after the view stopped does not schedule
            // another.
            if (running) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (200 * density), widthMeasureSpec),
                resolveSize((int) (60 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWave(canvas, phase, 0x993ED9EB);
    }

    /** Fills a sine wave of one wavelength per view width, shifted by the given phase. */
    protected void drawWave(Canvas canvas, float phaseOffset, int color) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Example: a view 60 px tall at density 2 gives min(16, 15) = 15 px of swing around the
        // middle line.
        float amplitude = Math.min(8 * density, h / 4f);
        float level = h / 2f;
        path.reset();
        // Starts at the bottom-left, so closing the path fills everything under the curve.
        path.moveTo(0, h);
        // Samples every 4 px; one full sine period spans the width.
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * x / w + phaseOffset;
            path.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        // Adds the right-edge point directly, because steps of 4 can skip x = w.
        path.lineTo(w, (float) (level + amplitude * Math.sin(2 * Math.PI + phaseOffset)));
        path.lineTo(w, h);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    protected float getPhase() {
        return phase;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateRunning();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRunning();
    }

    private void updateRunning() {
        boolean shouldRun = attached && isShown();
        if (shouldRun == running) {
            return;
        }
        running = shouldRun;
        // Removing first keeps at most one tick in the queue.
        removeCallbacks(tick);
        if (running) {
            postDelayed(tick, FRAME_MS);
        }
    }
}
