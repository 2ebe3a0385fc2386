/*
 * A vertical letter index: the view height is split into equal slots, one per entry of the index
 * list, and each entry is drawn centred in its slot. A touch maps its y position to a slot; when
 * the slot changes, the listener gets that entry and the optional hint TextView shows it, and
 * lifting the finger clears the highlight and hides the hint. The list defaults to A–Z plus "#"
 * and can be replaced with setIndexText.
 */
package com.raltetec.globalcard.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raltetec.globalcard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SideBar extends View {

    private OnTouchingLetterChangedListener listener;
    /**
     * Shared by all instances; the default list is a fixed-size view over this array.
     */
    public static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private List<String> indexes;
    /**
     * -1 means no highlighted entry.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private TextView hintView;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //设置背景颜色，透明色
        setBackgroundColor(getResources().getColor(R.color.transparent));
        indexes = Arrays.asList(LETTERS);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        final OnTouchingLetterChangedListener listener = SideBar.this.listener;
        // Example: height 540, 27 entries, y 110 gives 5.5, so index 5, "F"; y at or below the
        // bottom gives size or more, which the range check skips.
        final int selectedIndex = (int) (y / getHeight() * indexes.size());

        switch (action) {
            // Lifting clears the highlight and hides the hint but calls no listener.
            case MotionEvent.ACTION_UP:
                setBackgroundColor(getResources().getColor(R.color.transparent));
                this.selectedIndex = -1;
                invalidate();
                if (hintView != null)
                    hintView.setVisibility(View.GONE);
                break;

            // Down, move and all other actions land here; an out-of-range index keeps the previous
            // selection.
            default:
                setBackgroundColor(getResources().getColor(R.color.transparent));
                //2次状态的字母索引不一样时才会被调用
                if (oldSelectedIndex != selectedIndex) {
                    //保证字母索引不越界该范围
                    if (selectedIndex>=0&&selectedIndex < indexes.size()) {
                        if (listener != null) {
                            listener.onLetterChanged(indexes.get(selectedIndex));
                        }
                        if (hintView != null) {
                            hintView.setText(indexes.get(selectedIndex));
                            hintView.setVisibility(View.VISIBLE);
                        }
                        this.selectedIndex = selectedIndex;
                        invalidate();
                    }
                }
                break;
        }
        // super is never called, so onTouchEvent and any OnTouchListener are bypassed; returning
        // true claims the whole gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // Integer slot height with the baseline at each slot's middle; height 540 with 27 entries
        // gives slots of 20 and baselines at 10, 30, 50.
        int singleHeight = viewHeight / indexes.size();//字母数平均高度
        //逐个绘制索引字母
        for (int i = 0; i < indexes.size(); i++) {
            paint.setColor(getResources().getColor(R.color.blue));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(20);
            if (i == selectedIndex) {
                paint.setColor(getResources().getColor(R.color.blue_bg));
                paint.setFakeBoldText(true);
            }
            //字母当前的宽高位置
            float xPos = viewWidth / 2 - paint.measureText(indexes.get(i)) / 2;
            float yPos = singleHeight * i + singleHeight / 2;
            canvas.drawText(indexes.get(i), xPos, yPos, paint);
            // Reset restores default paint settings, which is why color, typeface, antialias and
            // size are set again inside the loop.
            paint.reset();
        }

    }

    /**
     * Replaces the list without changing selectedIndex.
     */
    public void setIndexText(ArrayList<String> indexText) {
        this.indexes = indexText;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }

    public interface OnTouchingLetterChangedListener {
        void onLetterChanged(String letter);
    }

}
