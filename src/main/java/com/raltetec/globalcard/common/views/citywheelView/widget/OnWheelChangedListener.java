/*
 * Notified after a WheelView's current item changes, with the old and new indexes.
 */
package com.raltetec.globalcard.common.views.citywheelView.widget;

/**
 * 滚轮当前项变化的监听。
 */
public interface OnWheelChangedListener {
    void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
