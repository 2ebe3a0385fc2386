/*
 * Shows a static screen with the inconstruction_ing title and a back button; initLogics is empty
 * and nothing is loaded, and the customer-centre rows open it.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.os.Bundle;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.BaseActivity;

/***
 * 系统建设中
 */
public class InconstructionActivity extends BaseActivity {
    @Override
    protected void initLogics() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inconstruction);
        setTextById(R.id.tv_title, getString(R.string.inconstruction_ing));
        setBackButtonVisible(true);
    }

}
