/*
 * Draws a circular progress indicator: a background ring, or a disc when the style attribute is 2,
 * a centred percentage label for style 1, and a progress arc that starts at the top and sweeps
 * clockwise. Colors, sizes and style are read from styled attributes in the constructor; setMax
 * and setValue set what onDraw shows.
 */
package com.raltetec.globalcard.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.raltetec.globalcard.R;

public class RoundProgressBar extends View {
    /**
     * 画筆对象
     */
    private Paint paint;

    /**
     * 圆环进度的颜色
     */
    private int progressColor;

    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor;

    /**
     * 中间进度百分比的字符串的字体大小
     */
    private float textSize;

    /**
     * 圆环的宽度
     **/
    private float borderWidth;

    /**
     *  实心或空心
     **/
    private int style;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private float value;

    /**
     * 进度开始的角度
     */
    private int startAngle = -90;
    private int textOffset;

    /**
     * 背景颜色
     */
    private int backgroundColor;

    /**
     * 填充区域
     */
    private boolean filled;

    /**
     * 填充方式
     */
    private Paint.Style paintStyle;

    /**
     * 圆环半宽
     */
    private float halfBorderWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();

        // Attributes are read by index within the styleable: 0 background color, 1 border width, 2
        // progress color, 3 style, 4 text color, 5 text size.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        backgroundColor = array.getColor(0, 0xFFFFFFFF);
        progressColor = array.getColor(2, Color.GRAY);
        textColor = array.getColor(4, Color.GRAY);
        textSize = array.getDimension(5, getResources().getDimensionPixelSize(R.dimen.round_progress_text_size));
        // Shifts the baseline down by 40% of the text size so the digits sit near the vertical
        // centre; text size 40 puts it 16 px below centre.
        textOffset = (int) (textSize * 0.4f);
        borderWidth = array.getDimension(1, getResources().getDimensionPixelSize(R.dimen.round_progress_border_width));
        halfBorderWidth = borderWidth * 0.5f;

        style = array.getInteger(3, 1);
        // Style 2 fills the disc and draws progress as a pie sector; any other value draws a ring
        // and an open arc.
        filled = (style == 2);
        paintStyle = (filled) ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE;

        array.recycle();
    }

    public int getMax() {
        return max;
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 画最外层的大圆环
         */
        // 圆心
        int centre = (int) (getWidth() * 0.5f);
        // 圆环半徑
        int mRadius = (int) (centre - halfBorderWidth);

        // The centre is half the width on both axes, and the radius is pulled in by half the
        // stroke so the ring stays inside; width 200 with border 20 gives centre 100, radius 90,
        // stroke from 80 to 100.
        paint.setColor(backgroundColor);
        paint.setStyle(paintStyle);
        paint.setStrokeWidth(borderWidth);
        // 抗锯齿
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, mRadius, paint);

        /**
         * 画进度百分比
         */
        int percent = (int) (value * 100f / max);
        // Percent is truncated; value 30 of max 120 gives 25 and later a 90° sweep from -90°, the
        // 12 o'clock position. With max 0 the value clamps to 0 and 0f/0 is NaN, which casts to 0.
        if (style == 1) {
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            // 设置字体
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            float textWidth = paint.measureText(percent + "%") * 0.5f;
            // 居中显示
            canvas.drawText(percent + "%", centre - textWidth, textOffset + centre, paint);
        }

        /**
         * 画圆环进度
         */
        if (value > 0) {
            // 设置圆环的宽度
            paint.setStrokeWidth(borderWidth);
            // 设置进度的颜色
            paint.setColor(progressColor);

            RectF oval = new RectF(centre - mRadius, centre - mRadius, centre
                    + mRadius, centre + mRadius); // 用于定义的圆弧的形状和大小的界限
            paint.setStyle(paintStyle);
            canvas.drawArc(
                    oval,
                    startAngle,
                    (int) (percent * 360 / 100f),
                    filled, paint); // 根据进度画圆弧
        }
    }

    /**
     * max starts at 0, so call this before setValue, which clamps against the current max; it does
     * not redraw.
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Clamps to 0..max and redraws through postInvalidate, which may be called off the UI thread.
     */
    public synchronized void setValue(float value) {
        this.value = Math.min(max, Math.max(0, value));
        postInvalidate();
    }
}
