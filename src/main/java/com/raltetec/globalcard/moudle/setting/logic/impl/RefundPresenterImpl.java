/*
 * Implements RefundPresenter on ObserverBase. submitRefund posts no event, so a waiting screen
 * gets no answer.
 */
package com.raltetec.globalcard.moudle.setting.logic.impl;

import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.setting.logic.RefundPresenter;

public class RefundPresenterImpl extends ObserverBase implements RefundPresenter {

    @Override
    public void submitRefund() {
        // The gateway has no refund endpoint and the screen passes no order, so nothing is sent.
    }
}
