/*
 * Shows the result screen after registration or, when the "type" extra is 1, after a password
 * reset, and carries the "cc" and "phone" extras on to the login screen. Both buttons only finish
 * the activity; the login screen is opened from onDestroy, so it appears whenever this screen is
 * destroyed.
 */
package com.raltetec.globalcard.moudle.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.BaseActivity;

/**
 *  注册成功界面
 */
public class SuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView loginTv;
    private ImageView closeIv;
    private TextView msgTv;

    /**
     * Read from the "type" extra and 0 when absent; only 1 changes the message.
     */
    private int type;
    private String countryCode;
    private String phone;

    private void initViews() {
        closeIv = (ImageView)findViewById(R.id.close_iv);
        loginTv = (TextView)findViewById(R.id.login_tv);
        msgTv = (TextView)findViewById(R.id.msg_tv);

        closeIv.setOnClickListener(this);
        loginTv.setOnClickListener(this);

        if (type == 1) {
            // 重置密码，提示密码重置成功，请登录
            msgTv.setText(getString(R.string.reset_pwd_success));
        }
    }

    @Override
    protected void initLogics() {

    }

    public void startLoginActivity(){
        // 打开登录界面并带上国家码和手机号
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("cc", countryCode);
        intent.putExtra("phone", phone);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
            case R.id.login_tv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_success);
        Intent intent = getIntent();
        // Extras are read before initViews, which needs type; missing strings stay null and are
        // passed on to LoginActivity that way.
        countryCode = intent.getStringExtra("cc");
        phone = intent.getStringExtra("phone");
        type = intent.getIntExtra("type", 0);
        initViews();
    }

    @Override
    protected void onDestroy() {
        startLoginActivity();
        super.onDestroy();
    }
}
