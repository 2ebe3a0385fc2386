/*
 * Signs a user in with a country code, a phone number and a password, and can remember the
 * password. initViews restores the remembered phone and password from UserSessionManager, then
 * lets the cc and phone extras of the launching intent override them. Tapping login shows a
 * loading dialog and asks LoginPresenter to load user info. The presenter then sends messages that
 * make this screen call back into it with the current field values, until a success or failure
 * message ends the flow. On success the screen requests a config value, broadcasts on MessageBus
 * and closes after one second.
 */
package com.raltetec.globalcard.moudle.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.bus.MessageBus;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.account.presenter.LoginPresenter;
import com.raltetec.globalcard.moudle.setting.logic.ConfigModel;
import com.raltetec.globalcard.base.ActivityStack;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView  countryCodeTv;
    private EditText  phoneEt;
    private EditText  pwdEt;
    private TextView  registTv, loginTv;
    private TextView  forgotPwdTv;
    private TextView  errorTipsTv;
    private ImageView pwdVisibleIv, closeIv;
    private CheckBox  pwdCb;


    private LoginPresenter accountPresenter;
    private LoadingDialog  loadingDialog;
    /**
     * Both are read in onCreate before initViews runs; when non-empty they win over the stored
     * country code and phone.
     */
    private String         initialCountryCode;
    private String         initialPhone;

    private void initViews() {
        countryCodeTv = (TextView) findViewById(R.id.pick_code_tv);
        // Later steps in initViews can still overwrite this default with a stored or passed-in
        // code.
        if(LocaleUtils.getLocaleCurrencyNumeric(this)==156) {
            countryCodeTv.setText("+86");
        }

        phoneEt = (EditText) findViewById(R.id.et_login);
        pwdEt = (EditText) findViewById(R.id.et_pwd);
        registTv = (TextView) findViewById(R.id.regist_tv);
        forgotPwdTv = (TextView) findViewById(R.id.forgot_pwd_tv);
        closeIv = (ImageView) findViewById(R.id.close_iv);
        pwdVisibleIv = (ImageView) findViewById(R.id.pwd_visible_iv);
        pwdCb = (CheckBox) findViewById(R.id.pwd_cb);

        loginTv = (TextView) findViewById(R.id.login_tv);

        errorTipsTv = (TextView) findViewById(R.id.error_tips_tv);

        countryCodeTv.setOnClickListener(this);
        registTv.setOnClickListener(this);
        forgotPwdTv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        pwdVisibleIv.setOnClickListener(this);
        loginTv.setOnClickListener(this);


        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit hides the previous error and rechecks whether login can be pressed.
                showError("");
                updateLoginButton();
            }
        });

        pwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showError("");
                updateLoginButton();
            }
        });
        // The checkbox also triggers a recheck, although the button's rule looks only at the two
        // text fields.
        pwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateLoginButton();
            }
        });

        // The checkbox must be set before the stored values are read, because the phone and
        // password are filled in only while it is checked.
        pwdCb.setChecked(UserSessionManager.getInstance().isRememberPwd());

        UserInfoResp userInfo = UserSessionManager.getInstance().getUserInfo();
        if (pwdCb.isChecked() && !TextUtils.isEmpty(userInfo.phone)) {
            phoneEt.setText(userInfo.phone);
        }

        // Precedence from lowest to highest is: layout text, locale default, stored phoneCode,
        // then the intent's cc extra.
        if(!TextUtils.isEmpty(userInfo.phoneCode)){
            countryCodeTv.setText(userInfo.phoneCode);
        }
        if (!TextUtils.isEmpty(initialCountryCode)) {
            countryCodeTv.setText(initialCountryCode);
        }

        // A phone from the intent replaces the remembered one, even when remembering is off.
        if (!TextUtils.isEmpty(initialPhone)) {
            phoneEt.setText(initialPhone);
        }

        // Setting the stored password fires the watcher, which enables login if the password has 7
        // or more characters.
        if (pwdCb.isChecked() && !TextUtils.isEmpty(UserSessionManager.getInstance().getUserInfo
                ().phonePwd)) {
            pwdEt.setText(UserSessionManager.getInstance().getUserInfo().phonePwd);
        }

    }

    private void doLogin() {
        showLoading();
        // Login starts from the stored openId, not the typed phone. The typed values are sent only
        // later, when onMessage handles the presenter's follow-up messages, and the checkbox state
        // is passed along.
        accountPresenter.loadUserInfo(UserSessionManager.getInstance().getUserInfo().openId, pwdCb.isChecked());
    }


    private ConfigModel configModel;

    private void requestConfig() {
        List<String> types = new ArrayList<>();
        // Only this one config key is requested, and only after a successful login.
        types.add("associatedCardMaxCount");
        configModel.queryConfig(types);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 318767111:
                // login succeeded
                hideLoading();
                onLoginSuccess();
                break;
            case 318767112:
                // login failed, obj carries the error text
                hideLoading();
                showError((String) msg.obj);
                break;
            // These three messages are steps the presenter asks this screen to take. Each reads
            // the fields at the moment it arrives, so edits made during a login change what is
            // sent.
            case 318767117:
                accountPresenter.queryUserInfo(countryCodeTv.getText().toString(), phoneEt.getText().toString());
                break;
            case 318767118:
                accountPresenter.authAndBind(countryCodeTv.getText().toString(), phoneEt.getText().toString(), pwdEt.getText().toString());
                break;
            case 318767119:
                accountPresenter.authAccount(countryCodeTv.getText().toString(), phoneEt.getText().toString(), pwdEt.getText().toString());
                break;
        }
    }

    public void showError(String str) {
        // Any exception raised while updating the error line is swallowed, so showing an error
        // never ends the screen.
        try {
            if (TextUtils.isEmpty(str)) {
                errorTipsTv.setVisibility(View.INVISIBLE);
            } else {
                errorTipsTv.setText(str);
                // The raw text is set first and replaced when it equals this code, so the user
                // sees the auth_fail string instead.
                if ("427504".equals(str)) {
                    errorTipsTv.setText(getString(R.string.auth_fail));
                }
                errorTipsTv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void initLogics() {
        accountPresenter = (LoginPresenter) getLogic(LoginPresenter.class);
        configModel = (ConfigModel) getLogic(ConfigModel.class);
        // The localized login-failure text is handed to the presenter before any request is made.
        accountPresenter.setErrorMessage(getString(R.string.login_fail));
    }

    public void updateLoginButton() {
        // The non-empty test is implied by the length test. Login needs any phone and a password
        // of at least 7 characters, so 6 characters keeps it disabled.
        if (!TextUtils.isEmpty(phoneEt.getText().toString()) && !TextUtils.isEmpty(pwdEt.getText
                ().toString()) && pwdEt.getText().toString().length()>=7) {
            loginTv.setEnabled(true);
        } else {
            loginTv.setEnabled(false);
        }
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            countryCodeTv.setText(data.getStringExtra("cc"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_pwd_tv:
                startActivity(ForgotPwdActivity.newIntent(this));
                break;
            case R.id.close_iv:
                finish();
                break;
            case R.id.pwd_visible_iv:
                // 129: hidden password text, 144: visible password text
                if (pwdVisibleIv.isSelected()) {
                    pwdVisibleIv.setSelected(false);
                    pwdEt.setInputType(129);
                    pwdEt.setSelection(pwdEt.getText().toString().length());
                } else {
                    pwdEt.setInputType(144);
                    pwdVisibleIv.setSelected(true);
                    pwdEt.setSelection(pwdEt.getText().toString().length());
                }
                break;
            case R.id.regist_tv:
                startActivity(RegistActivity.newIntent(this));
                break;
            case R.id.login_tv:
                showError("");
                // The text +--- stands for no chosen country code, so login is blocked with a
                // prompt instead.
                if ("+---".equals(countryCodeTv.getText().toString())) {
                    showError(getString(R.string.select_country_code));
                } else {
                    doLogin();
                }
                break;
            case R.id.pick_code_tv:
                startActivityForResult(CountryCodeActivity.newIntent(this), 1001);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets ForgotPwdActivity finish this screen after a successful reset;
        // onDestroy removes the entry again.
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        if (intent != null) {
            initialCountryCode = intent.getStringExtra("cc");
            initialPhone = intent.getStringExtra("phone");
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Called only from the success message; hideLoading repeats without effect because it checks
     * isShowing first.
     */
    public void onLoginSuccess() {
        try {
            hideLoading();
            requestConfig();
            Toast toast = Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_LONG);
            toast.show();
            // Other parts of the app listen on MessageBus for this event code to learn that the
            // user is signed in.
            MessageBus.getInstance().broadcast(268435457);
            // Closing is delayed one second so the success toast is seen before the screen goes;
            // the Handler posts on the current thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } catch (Exception e) {
        }

    }
}
