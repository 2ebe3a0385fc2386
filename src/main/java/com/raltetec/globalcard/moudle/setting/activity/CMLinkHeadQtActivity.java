/*
 * Plain screen that shows the activity_cmlinkqt layout with a back button and the
 * cmlink_headqt_title string as its title; it registers no logic objects.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.os.Bundle;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.BaseActivity;

public class CMLinkHeadQtActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmlinkqt);
        setBackButtonVisible(true);
        setTextById(R.id.tv_title, getString(R.string.cmlink_headqt_title));
    }

    @Override
    protected void initLogics() {

    }
}
