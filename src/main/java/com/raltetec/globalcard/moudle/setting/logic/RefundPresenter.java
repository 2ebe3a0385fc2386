/*
 * Subscriber interface with a single call that submits a refund.
 */
package com.raltetec.globalcard.moudle.setting.logic;

import com.raltetec.globalcard.base2.Subscriber;

public interface RefundPresenter extends Subscriber {
    void submitRefund();
}
