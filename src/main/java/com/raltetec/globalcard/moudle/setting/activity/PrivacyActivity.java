/*
 * Shows a privacy settings page whose back button closes the page and whose three rows each open
 * DescriptionActivity with a different integer argument. onCreate sets the layout before
 * initViews, because the click wiring looks up views in activity_privacy.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.moudle.main.DescriptionActivity;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);

        setTitle(R.string.setting_my_product_privacy);

        initViews();

    }

    /**
     * Wires the back button and the three document rows to onClick.
     */
    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        initListener();
    }


    /**
     * Each lookup assumes the row exists in activity_privacy. A missing ID would make the
     * setOnClickListener call throw.
     */
    private void initListener() {
        findViewById(R.id.rl_privacy_terms).setOnClickListener(this);
        findViewById(R.id.rl_privacy_fair).setOnClickListener(this);
        findViewById(R.id.rl_privacy_policy).setOnClickListener(this);
    }


    @Override
    protected void initLogics() {
    }


    @Override
    public void onClick(View v) {
        // Back finishes only this activity. Each row starts a new DescriptionActivity on top of
        // this one, so returning from it comes back here. Unmatched IDs are ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_privacy_terms:
                startActivity(DescriptionActivity.createIntent(this, 4));//使用条款
                break;
            case R.id.rl_privacy_fair:
                startActivity(DescriptionActivity.createIntent(this, 6));//公平竞争政策
                break;
            case R.id.rl_privacy_policy:
                startActivity(DescriptionActivity.createIntent(this, 5));//隐私政策
                break;
        }
    }

}
