package com.example.smarthome.app.widget.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Two overlapping waves, the back one lighter and half a wavelength ahead; animated like
 * {@link WaveView}.
 */
public class DoubleWaveView extends WaveView {

    public DoubleWaveView(Context context) {
        super(context);
    }

    public DoubleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The back wave is drawn first so the front one covers it. Since one wavelength spans the
        // width, a shift of π is half a wavelength.
        drawWave(canvas, (float) (getPhase() + Math.PI), 0x553ED9EB);
        drawWave(canvas, getPhase(), 0x993ED9EB);
    }
}
