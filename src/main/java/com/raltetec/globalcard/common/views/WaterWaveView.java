/*
 * Draws a round water gauge: a filled disc whose radius is a quarter of the width, a centred
 * title, a guide line, and the water as the part of the circle below the level from setWaterLevel.
 * While running is true, onDraw also paints a moving sine wave above the water line as vertical
 * strips. The Handler paces frames: a message with what 0 invalidates the view and, while running,
 * reposts itself after 100 ms, and each running frame adds one to progress, which shifts the wave
 * phase; progress survives instance state save and restore.
 */
package com.raltetec.globalcard.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.raltetec.globalcard.R;

public class WaterWaveView extends View {

    /**
     * Each progress step moves the wave by this fraction of the view width.
     */
    private final float waveScale = 0.033F;
    private Path wavePath;
    private Paint ringPaint;        //圆环轮廓画笔
    private Paint wavePaint;        //圆环水波画笔
    private Paint textPaint;        //主题文字画笔
    private int ringWidth = 120;       //圆环的宽度
    private int edgeStrokeWidth = 1;  //粗边框的宽度
    private int guideStrokeWidth = 0;  //引导线的宽度
    private Paint guidePaint;       //引导线画笔
    private Paint edgePaint;        //粗边框画笔
    private Paint fillPaint;        //填充部分的画笔
    private Context context;
    private int width;
    private int height;
    private Paint subTextPaint;     //副标题文字画笔
    /**
     * -1 as an ARGB int is opaque white, used by the edge and guide paints.
     */
    private int edgeColor = -1; //边框的颜色
    private int placeholderColor = -1;
    private long progress = 0;
    private Handler handler;
    private int waveOffset = 50;    // 水波偏移刻度
    private float waveAmplitude = 20F; // 水波振幅
    private boolean running = false;
    private String text;   //主标题
    private String label = "还剩余";      //提示文字
    /**
     * Fraction of the circle's diameter under water, expected in 0..1; values outside push the
     * asin argument in onDraw past 1 and give NaN angles.
     */
    private float waterLevel = 0.3f; //水位高度

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = "";
        this.context = context;
        initPaints(this.context);
    }

    public WaterWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        text = "";
        this.context = context;
        initPaints(this.context);
    }

    /**
     * 根据测量规格计算控件尺寸
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int result = 0;
        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();

        // EXACTLY 600 returns 600; AT_MOST 800 returns the larger of minimum-plus-padding and 800;
        // UNSPECIFIED returns minimum plus padding.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight()) + padding;

            if (specMode == MeasureSpec.AT_MOST) {
                // AT_MOST: both sides take the larger value, so wrap_content fills the room given
                result = Math.max(result, specSize);
            }
        }
        return result;
    }

    /**
     * 控件相关属性初始化函数
     */
    private void initPaints(Context context) {
        // 进度弧的轮廓
        ringPaint = new Paint();
        ringPaint.setColor(this.context.getResources().getColor(R.color.water_bt_round));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(ringWidth);
        // 填充部分（内部）
        fillPaint = new Paint();
        fillPaint.setColor(this.context.getResources().getColor(R.color.blue_water_bg));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(3);

        // Edged 大边
        edgePaint = new Paint();
        edgePaint.setColor(edgeColor);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setAntiAlias(true);
        edgePaint.setStrokeWidth(edgeStrokeWidth);
        // 引导线的轮廓
        guidePaint = new Paint();
        guidePaint.setColor(edgeColor);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setAntiAlias(true);
        guidePaint.setStrokeWidth(guideStrokeWidth);

        textPaint = new Paint();
        textPaint.setColor(this.context.getResources().getColor(R.color.black));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(36);

        //附加文字设置
        subTextPaint = new Paint();
        subTextPaint.setColor(this.context.getResources().getColor(R.color.black));
        subTextPaint.setStyle(Paint.Style.FILL);
        subTextPaint.setAntiAlias(true);
        subTextPaint.setTextSize(36);

        wavePaint = new Paint();
        // Left at the default FILL style, so drawArc without the centre fills the segment between
        // arc and chord.
        wavePaint.setStrokeWidth(100);
        wavePaint.setColor(this.context.getResources().getColor(R.color.white));
        wavePath = new Path();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    WaterWaveView.this.invalidate();

                    if (WaterWaveView.this.running) {
                        WaterWaveView.this.handler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            }
        };

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 关闭硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();

        canvas.drawCircle(width / 2, height / 2, width / 4, fillPaint);

        // 水位线到圆心的距离
        float centerHeight = Math.abs(width / 2 * waterLevel - width / 4);

        // With width 400 the radius is 100; level 0.3 gives |60 − 100| = 40 from centre to water
        // line, and asin(0.4) ≈ 23.6°.
        float startAngle = (float) (Math.asin(centerHeight / (width / 4)) * 180.0 / Math.PI);
        float sweepAngle;
        // Angles run clockwise from 3 o'clock. Up to half, the arc runs through the bottom from
        // 23.6° to 156.4° in the example; level 0.8 gives 36.9°, so the arc starts at 323.1° and
        // sweeps 253.7°, rising above the centre on both sides.
        if (waterLevel > 0.5f) {
            sweepAngle = 180F + startAngle * 2F;
            startAngle = 360F - startAngle;
        } else {
            sweepAngle = 180F - 2F * startAngle;
        }

        //引导线
        int guidePointX = width * 3 / 8;
        // The guide line runs from 3/8 to 5/8 of the width at 5/8 of the height; stroke width 0
        // draws a hairline.
        int guidePointY = height * 5 / 8;

        //绘制引导线
        canvas.drawLine(guidePointX, guidePointY, width * 5 / 8, guidePointY, guidePaint);

        //绘制主标题
        int lableX = width * 4 / 8;
        int lableY = height * 4 / 8;

        // Centred horizontally by half its measured width, baseline at half the height.
        float moneyWidth = textPaint.measureText(text);
        canvas.drawText(text, lableX - moneyWidth / 2, lableY, textPaint);


        // The size checks skip wave drawing until onSizeChanged has stored a size.
        if (this.running && width != 0 && height != 0) {
            canvas.drawArc(new RectF(width / 4, height / 4, width * 3 / 4, height * 3 / 4), startAngle, sweepAngle, false, wavePaint);

            // Wrapping keeps progress within int range, so the int cast in onSaveInstanceState
            // loses nothing.
            if (progress >= 8388607L) {
                progress = 0;
            }
            progress++;

            // Height 400, level 0.3: 400 × 0.6 − 20 = 220 is the wave's mid line, 20 px above the
            // flat water surface at 240, which becomes bottom.
            float waterLine = height * (1 - (0.25F + waterLevel / 2)) - waveAmplitude; // 水位线
            // Half the chord at the water line: sqrt(10000 − 1600) ≈ 91.7 in the example, so inset
            // ≈ 8.3 and strips run from x 108 to 291.
            float d = (float) Math.sqrt(width * width / 16 - centerHeight * centerHeight); // 水位线处弦长的一半
            float inset = width / 4 - d;
            int bottom = (int) (waveAmplitude + waterLine);
            wavePath.reset();
            int countX; // x轴的起点
            int endX; // X轴的终点
            // At levels of 0.1 or less the strip range widens by the amplitude on each side.
            if (waterLevel > 0.1F) {
                countX = (int) (width / 4 + inset);
                endX = (int) (width / 2 + width / 4 - inset);
            } else {
                countX = (int) (width / 4 + inset - waveAmplitude);
                endX = (int) (width / 2 + width / 4 - inset + waveAmplitude);
            }
            for (int i = countX; i < endX; i++) {
                // 计算相对sin图像的函数点
                int y = (int) (waterLine - waveAmplitude * Math.sin(Math.PI * (5.0F * (i + progress * viewWidth * waveScale)) / viewWidth));

                // The sine's period is 0.4 of the view width and each progress step shifts it by
                // waveScale of the width; width 400 gives 160 px and 13.2 px. Each column is drawn
                // from the wave down to bottom.
                canvas.drawLine(i, y, i, bottom, wavePaint);

            }

            canvas.drawCircle(width / 2, height / 2, width / 4, edgePaint);
            // The stroke is centred on radius r + ringWidth/2, so the ring starts at the disc edge
            // and extends ringWidth outward.
            canvas.drawCircle(width / 2, height / 2, width / 4 + ringWidth / 2, ringPaint);
            canvas.restore();
        } else {
            canvas.drawArc(new RectF(width / 4, height / 4, width * 3 / 4, height * 3 / 4), startAngle, sweepAngle, false, wavePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure Width
        int widthSize = measureSize(widthMeasureSpec, true);
        // Measure Height
        int heightSize = measureSize(heightMeasureSpec, false);
        // Both sides take the smaller size, so 600 by 800 becomes 600 by 600.
        if (widthSize < heightSize) {
            setMeasuredDimension(widthSize, widthSize);
        } else {
            setMeasuredDimension(heightSize, heightSize);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable stat) {
        // Expects state produced by onSaveInstanceState; any other Parcelable fails the cast.
        SavedState savedState = (SavedState) stat;
        super.onRestoreInstanceState(savedState.getSuperState());
        progress = savedState.progress;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progress = (int) progress;
        return ss;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // resize
        width = w;
        height = h;
    }

    /**
     * Does not invalidate; the new level shows on the next draw.
     */
    public void setWaterLevel(float waterLevel) {
        this.waterLevel = waterLevel;
    }

    static class SavedState extends BaseSavedState {
        /**
         * Constructor called from {@link android.view.View#onSaveInstanceState()}
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
        }

        int progress;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
        }

        @SuppressWarnings("UnusedDeclaration")
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
