/*
 * Subscriber interface whose one call checks whether the product video can be fetched and answers
 * by broadcast.
 */
package com.raltetec.globalcard.moudle.setting.logic;

import com.raltetec.globalcard.base2.Subscriber;

/**
 * Checks the product video: 268435507 shows the player, 268435508 hides it.
 */
public interface ProductIntroducePresenter extends Subscriber {
    void loadVideoInfo();
}
