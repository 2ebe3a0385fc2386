/*
 * Callback that receives the bundle whose buy button was tapped.
 */
package com.raltetec.globalcard.moudle.setting.activity.meal.adapter;

import com.raltetec.globalcard.apigw.entity.UserDateBundle;

public interface BundleBuyListener {
    void onBuyClick(UserDateBundle bundle);
}
