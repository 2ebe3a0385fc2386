/*
 * Implements RefundCancelPresenter on ObserverBase. cancelRefund posts no event, so a screen
 * listening on the bus gets no reply.
 */
package com.raltetec.globalcard.moudle.setting.logic.impl;

import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.setting.logic.RefundCancelPresenter;

public class RefundCancelPresenterImpl extends ObserverBase implements RefundCancelPresenter {

    @Override
    public void cancelRefund() {
        // The gateway has no refund endpoint and the screen passes no order, so nothing is sent.
    }
}
