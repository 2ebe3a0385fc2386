/*
 * Settings screen with one clickable row that opens CurrencySelectionActivity. It uses no logic
 * objects, so initLogics is left empty.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.BaseActivity;

/**
 * 设置: its one row opens the currency choice.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initLogics() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTextById(R.id.tv_title, getString(R.string.setting_title));
        setBackButtonVisible(true);
        findViewById(R.id.rl_currency_selection).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the currency row is given this listener, so no other id arrives here.
        if (v.getId() == R.id.rl_currency_selection) {
            startActivity(new Intent(this, CurrencySelectionActivity.class));
        }
    }
}
