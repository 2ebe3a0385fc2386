/*
 * Lets the user pick one of three currencies, stored as a string in the user session under
 * USER_SELECTED_CURRENCY. On open, initViews ticks the box matching the saved value, or, when
 * nothing has been saved yet, the box matching the device locale's currency code. Tapping a row
 * saves that row's string at once and leaves its box as the only one ticked, so there is no
 * separate save step.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;

public class CurrencySelectionActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private CheckBox rmbCheckBox, hkdCheckBox, dollarsCheckBox;
    private RelativeLayout rmbLayout, hkdLayout, dollarsLayout;

    private void initViews() {
        rmbCheckBox = (CheckBox) findViewById(R.id.cb_choose_rmb);
        hkdCheckBox = (CheckBox) findViewById(R.id.cb_choose_hkdollar);
        dollarsCheckBox = (CheckBox) findViewById(R.id.cb_choose_dollars);
        rmbLayout = (RelativeLayout) findViewById(R.id.rl_rmb);
        hkdLayout = (RelativeLayout) findViewById(R.id.rl_hkdollar);
        dollarsLayout = (RelativeLayout) findViewById(R.id.rl_dollars);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        backLayout.setOnClickListener(this);
        rmbLayout.setOnClickListener(this);
        hkdLayout.setOnClickListener(this);
        dollarsLayout.setOnClickListener(this);

        // A saved value other than the three strings compared below leaves every box unticked.
        String currency = UserSessionManager.getInstance().getString("USER_SELECTED_CURRENCY");
        if(StringUtils.isNotEmpty(currency)){
            if("rmb".equals(currency)){
                rmbCheckBox.setChecked(true);
            }
            if("hkdollar".equals(currency)){
                hkdCheckBox.setChecked(true);
            }
            if("dollars".equals(currency)){
                dollarsCheckBox.setChecked(true);
            }
        } else {
            // 未选择过币种时，按当前设备货币code设置默认值
            String localeCurrencyCode = LocaleUtils.getLocaleCurrencyCode(this);
            if("CHY".equals(localeCurrencyCode)){
                rmbCheckBox.setChecked(true);
            }
            if("HKD".equals(localeCurrencyCode)){
                hkdCheckBox.setChecked(true);
            }
            if("USD".equals(localeCurrencyCode)){
                dollarsCheckBox.setChecked(true);
            }
        }
    }

    @Override
    protected void initLogics() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back only closes the screen; any choice was already saved when its row was tapped.
            case R.id.btn_back: // 返回
                finish();
                break;
            case R.id.rl_rmb:
                // Each row checks its own box, saves its key and unchecks the other two. The saved
                // strings must match the ones read in initViews.
                rmbCheckBox.setChecked(true);
                UserSessionManager.getInstance().putString("USER_SELECTED_CURRENCY", "rmb");
                hkdCheckBox.setChecked(false);
                dollarsCheckBox.setChecked(false);
                break;
            case R.id.rl_hkdollar:
                rmbCheckBox.setChecked(false);
                UserSessionManager.getInstance().putString("USER_SELECTED_CURRENCY", "hkdollar");
                hkdCheckBox.setChecked(true);
                dollarsCheckBox.setChecked(false);
                break;
            case R.id.rl_dollars:
                rmbCheckBox.setChecked(false);
                UserSessionManager.getInstance().putString("USER_SELECTED_CURRENCY", "dollars");
                hkdCheckBox.setChecked(false);
                dollarsCheckBox.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currencyselection);
        setTitle(R.string.setting_global_currency_selection);
        initViews();
    }

}
