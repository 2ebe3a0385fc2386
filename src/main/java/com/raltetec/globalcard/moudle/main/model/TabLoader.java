/*
 * Subscriber contract with one load() call; OnlineLogic implements it to start its location
 * lookup.
 */
package com.raltetec.globalcard.moudle.main.model;

import com.raltetec.globalcard.base2.Subscriber;

public interface TabLoader extends Subscriber {
    void load();
}
