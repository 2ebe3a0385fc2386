/*
 * Shows one of several fixed HTML text pages, chosen by an integer passed in the launching Intent.
 * createIntent stores that integer under the FROM key, and onCreate reads it back. onCreate then
 * binds both text views and blanks the title and main text before showDescription fills them from
 * string resources.
 */
package com.raltetec.globalcard.moudle.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.BaseActivity;

/**
 * 通用说明界面
 */

public class DescriptionActivity extends BaseActivity {
    private static final String FROM = "FROM";
    private int fromType;
    private TextView descText;
    private TextView descText2;

    /**
     * Launching through here keeps the extra key in step with what onCreate reads. Values 1 to 6
     * each select a page in showDescription.
     */
    public static Intent createIntent(Activity activity, int fromType) {
        Intent intent = new Intent(activity, DescriptionActivity.class);
        intent.putExtra(FROM, fromType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, which matches no case in showDescription, so the screen
            // keeps the blank title and text set just below.
            this.fromType = intent.getIntExtra(FROM,0);
        }
        setBackButtonVisible(true);
        //绑定视图
        bindViews();
        //初始化视图
        setTitle("");
        descText.setText("");
        showDescription();

    }

    private void showDescription() {
        // Each case renders its string resource as HTML through Html.fromHtml. Only case 4 fills
        // descText2, so every other page leaves it untouched.
        switch (fromType) {
            case 1:
                //订单说明
                setTitle(R.string.title_introduce_order);
                descText.setText(Html.fromHtml(getResources().getString(R.string.order_introduce)));
                break;
            case 2:
                //绑定说明
                setTitle(R.string.title_introduce_bind_card);
                descText.setText(Html.fromHtml(getResources().getString(R.string.bind_card_introduce)));
                break;
            case 3: // 常见问题
                setTitle(R.string.customer_tv_problem);
                descText.setText(Html.fromHtml(getResources().getString(R.string.common_problem)));
                break;
            case 4: // 服务协议
                setTitle(R.string.title_user_agreement);
                descText.setText(Html.fromHtml(getString(R.string.agreemet_user)));
                descText2.setText(Html.fromHtml(getString(R.string.user_agreement2)));
                break;
            case 5: // 隐私政策
                setTitle(R.string.setting_global_privacy_policy);
                descText.setText(Html.fromHtml(getString(R.string.privacy_policy_detail)));
                break;
            case 6: // 合理使用政策
                setTitle(R.string.setting_global_privacy_fair);
                descText.setText(Html.fromHtml(getString(R.string.fair_usage_policy_detail)));
                break;
        }
    }

    private void bindViews() {
        // Must run before showDescription, which dereferences both fields.
        descText = (TextView) findViewById(R.id.tv_desc);
        descText2 = (TextView) findViewById(R.id.tv_desc2);
    }

    @Override
    protected void initLogics() {

    }

}
