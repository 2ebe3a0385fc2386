/*
 * Customer-centre screen that routes taps to other screens or to outside apps. The problem row
 * opens DescriptionActivity with argument 3, the online and feedback rows open
 * InconstructionActivity, the two phone rows open the dialer and the address and email rows open a
 * mail chooser. Numbers and addresses are taken from the text of the tapped views and cleaned
 * before use.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.moudle.main.DescriptionActivity;

/**
 * 客户中心
 */

public class CustomerServerActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneText, phoneText2;
    private TextView addressText;
    private TextView emailText;

    /**
     * Builds the launch intent for this screen from a FragmentActivity context.
     */
    public static Intent newIntent(FragmentActivity context) {
        return new Intent(context, CustomerServerActivity.class);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     */
    private void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * ACTION_SENDTO with a mailto URI lists only apps that handle mail, shown in a chooser with a
     * fixed title.
     */
    private void sendEmail(String email) {
        Uri uri = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    private void initViews() {

        findViewById(R.id.rl_customer_problem).setOnClickListener(this);
        findViewById(R.id.rl_customer_on_ling).setOnClickListener(this);
        findViewById(R.id.rl_customer_feedback).setOnClickListener(this);

        phoneText = (TextView) findViewById(R.id.phone_tv);
        phoneText2 = (TextView) findViewById(R.id.phone_tv1_2);
        addressText = (TextView) findViewById(R.id.address_tv);
        emailText = (TextView) findViewById(R.id.email_tv);

        phoneText.setOnClickListener(this);
        phoneText2.setOnClickListener(this);
        addressText.setOnClickListener(this);
        emailText.setOnClickListener(this);
    }

    @Override
    protected void initLogics() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_customer_problem: { // 常见问题
                startActivity(DescriptionActivity.createIntent(this, 3));
                break;
            }
            case R.id.rl_customer_on_ling: { // 在线客服
                startActivity(new Intent(this, InconstructionActivity.class));
                break;
            }
            case R.id.rl_customer_feedback: { // 用户反馈
                startActivity(new Intent(this, InconstructionActivity.class));
                break;
            }
            case R.id.phone_tv: { // 拨打电话
                // Spaces and plus signs are stripped before dialling, so "+1 234 567" becomes
                // "1234567".
                dialPhone(phoneText.getText().toString().replace(" ", "").replace("+", ""));
                break;
            }
            case R.id.phone_tv1_2: { // 拨打电话
                dialPhone(phoneText2.getText().toString().replace(" ", "").replace("+", ""));
                break;
            }
            case R.id.address_tv: { // 邮箱
                // The address row's text also goes to sendEmail, with only spaces removed.
                sendEmail(addressText.getText().toString().replace(" ", ""));
                break;
            }
            case R.id.email_tv: { // 邮箱
                sendEmail(emailText.getText().toString().replace(" ", ""));
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_center);
        setTextById(R.id.tv_title, getString(R.string.customer_center));
        setBackButtonVisible(true);
        initViews();
    }

}
