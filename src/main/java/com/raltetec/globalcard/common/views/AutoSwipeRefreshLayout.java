/*
 * Keeps its own reference to the refresh listener so that a refresh can be started from code with
 * the spinner shown.
 */
package com.raltetec.globalcard.common.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 可自动刷新的 SwipeRefreshLayout: autoRefresh() 显示转圈并调用刷新监听。
 */
public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {
    private OnRefreshListener refreshListener;

    public AutoSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        // Setting null clears the copy too, and autoRefresh then only shows the spinner.
        refreshListener = listener;
    }

    /** setRefreshing(true) alone never calls the listener, so it is called here. */
    public void autoRefresh() {
        // Called again while already refreshing, the listener still runs a second time.
        setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }
}
