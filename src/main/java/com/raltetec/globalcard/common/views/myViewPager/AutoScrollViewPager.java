/*
 * ViewPager that stamps the wall-clock time of every touch event it dispatches. Callers can
 * compare getLastScrollTime with the current time to hold off automatic page turns while the user
 * is interacting.
 */
package com.raltetec.globalcard.common.views.myViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页轮播 ViewPager; 记录用户最后一次拖动的时间, 自动翻页由页面的 Handler 驱动。
 */
public class AutoScrollViewPager extends ViewPager {
    private long lastScrollTime = 0;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Set for every event, down, move and up alike, before the pager handles it, so it marks
        // the last touch of a gesture.
        lastScrollTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }

    /** Wall-clock time in ms of the user's last touch, 0 before any. */
    public long getLastScrollTime() {
        return lastScrollTime;
    }
}
