/*
 * Drops clicks that arrive within one second of the last accepted one; onClick forwards only
 * accepted clicks to the subclass's onSingleClick, and each listener instance keeps its own
 * timestamp.
 */
package com.raltetec.globalcard.common.click;

import android.view.View;

import java.util.Calendar;

/**
 * 单击监听事件，过滤用户快速重复点击
 */
public abstract class SingleClickListener implements View.OnClickListener {
    //设置一次点击的间隔
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The comparison is strict, so a click exactly 1000 ms later is still dropped, and the
        // timestamp moves only when a click is accepted.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }
}
