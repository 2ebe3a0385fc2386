/*
 * Wheel picker that draws adapter texts as rows around a highlighted center band and moves
 * currentItem while a finger drags. Drag distance accumulates in dragOffset; each half row crossed
 * steps the item and pulls the offset back by one row, and lifting the finger drops the remainder.
 * All item changes pass through setCurrentItem, which notifies listeners.
 */
package com.raltetec.globalcard.common.views.citywheelView.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.common.views.citywheelView.widget.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: 上下拖动切换当前项, 当前项居中高亮; 当前项改变时通知监听。
 */
public class WheelView extends View {
    private final List<OnWheelChangedListener> changedListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    /** Drag distance in px not yet turned into an item change. */
    private float dragOffset = 0;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.wheel_text_size));
        // Row height scales with text size: a 20 px text gives 44 px rows.
        itemHeight = paint.getTextSize() * 2.2f;
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        dragOffset = 0;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes are ignored; a change is reported to the listeners. */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        // Iterating a copy lets a listener add listeners during the callback without a concurrent
        // modification error.
        for (OnWheelChangedListener listener : new ArrayList<>(changedListeners)) {
            listener.onWheelChanged(this, old, index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred height is one row per visible item, e.g. 5 rows of 44 px asks for 220, which
        // an exact spec overrides.
        int height = resolveSize((int) (itemHeight * visibleItems), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float centerY = getHeight() / 2f;
        float textShift = -(paint.ascent() + paint.descent()) / 2;
        paint.setColor(0xFFEEEEEE);
        canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        // One extra row on each side, e.g. 3 for 5 visible, so rows sliding in during a drag are
        // already drawn.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            // Indexes outside the list are passed too; only rows the adapter returns text for are
            // drawn.
            CharSequence text = adapter.getItemText(currentItem + i);
            if (text != null) {
                paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                canvas.drawText(text.toString(), getWidth() / 2f, centerY + i * itemHeight + dragOffset + textShift, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down by half an item shows the previous one, up the next one.
                while (dragOffset > itemHeight / 2 && currentItem > 0) {
                    // Example: with 44 px rows a 30 px drag down passes 22, so the offset becomes
                    // -14 and the previous item is selected; a fast drag loops over several rows,
                    // and at either end the offset keeps growing until release.
                    dragOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (dragOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
                    dragOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            default:
                // Release, cancel and other actions discard the leftover offset, so the current
                // row snaps back to center with no fling.
                dragOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
