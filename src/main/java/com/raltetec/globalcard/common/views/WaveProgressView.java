/*
 * Draws a circle-clipped fill whose top edge is a wave of quadratic curves, with centered text on
 * top. When waveEnabled is on, every onDraw shifts the wave phase and schedules the next frame, so
 * the animation is a redraw loop with no thread or animator.
 */
package com.raltetec.globalcard.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形水波进度: 水面高度为 current / max, 水面是一条向右移动的波浪。
 */
public class WaveProgressView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path circlePath = new Path();
    private int maxProgress = 100;
    private int current = 0;
    private String text = "";
    /**
     * The curve peaks a quarter of this above the level and dips a quarter below, so 20 gives a 10
     * px total swing.
     */
    private float waveHeight = 20;
    private float waveWidth = 100;
    /** Delay in ms between two frames of the wave. */
    private int waveSpeed = 25;
    private boolean waveEnabled = false;
    private float offset = 0;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#effcff"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setWaveColor(String color) {
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setWave(float waveHeight, float waveWidth) {
        this.waveHeight = waveHeight;
        this.waveWidth = waveWidth;
        invalidate();
    }

    public void setWaveSpeed(int waveSpeed) {
        this.waveSpeed = waveSpeed;
    }

    public void setWaveEnabled(boolean waveEnabled) {
        this.waveEnabled = waveEnabled;
        invalidate();
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current, String text) {
        this.current = current;
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A non-positive waveWidth would never advance x in the loop below.
        if (w == 0 || h == 0 || waveWidth <= 0) {
            return;
        }
        circlePath.reset();
        circlePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circlePath);
        // Water level: full height at max progress, the bottom at 0.
        float level = h * (1 - Math.max(0, Math.min(current, maxProgress)) / (float) maxProgress);
        wavePath.reset();
        // Starting one wavelength left of the view keeps the left edge covered for any offset.
        float x = -waveWidth + offset;
        wavePath.moveTo(x, level);
        // Each pass adds one crest and one trough and advances one wavelength, stopping at the
        // first x at or past the right edge.
        while (x < w) {
            wavePath.rQuadTo(waveWidth / 4, -waveHeight / 2, waveWidth / 2, 0);
            wavePath.rQuadTo(waveWidth / 4, waveHeight / 2, waveWidth / 2, 0);
            x += waveWidth;
        }
        // Dropping to the bottom and back to the left closes the area under the wave for filling.
        wavePath.lineTo(x, h);
        wavePath.lineTo(-waveWidth, h);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        if (text != null && text.length() > 0) {
            canvas.drawText(text, w / 2f, h / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
        if (waveEnabled) {
            // Each frame moves the wave by a twentieth of its width, so with the default 25 ms
            // delay a full wavelength passes in about 500 ms.
            offset = (offset + waveWidth / 20) % waveWidth;
            postInvalidateDelayed(waveSpeed);
        }
    }
}
