/*
 * Subscriber contract with one argument-free refresh() call.
 */
package com.raltetec.globalcard.moudle.main.model;

import com.raltetec.globalcard.base2.Subscriber;

public interface Refresher extends Subscriber {
    void refresh();
}
