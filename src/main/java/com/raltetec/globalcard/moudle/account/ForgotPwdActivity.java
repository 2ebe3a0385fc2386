/*
 * Lets a user set a new password for a phone account by proving ownership with a verification
 * code. Watchers on the four inputs keep the code and submit buttons enabled only when the inputs
 * allow it, and they clear the error line on every edit. Tapping the code button starts a
 * 60-second CountDownHelper that drives updateCountDown, then asks AccountActions for a code.
 * Tapping submit checks the password's strength and that both copies match, then calls resetPwd.
 * Replies arrive in onMessage, which either stops the countdown, shows an error, or opens
 * SuccessActivity and closes the login screen underneath.
 */
package com.raltetec.globalcard.moudle.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.requestentity.GetCodeInput;
import com.raltetec.globalcard.apigw.requestentity.ResetPwdInput;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.account.presenter.AccountActions;
import com.raltetec.globalcard.moudle.main.DescriptionActivity;
import com.raltetec.globalcard.base.ActivityStack;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeIv;
    private TextView ccTv, codeTv;
    private EditText  accountEt;
    private EditText  pwdEt, pwdConfirmEt;
    private ImageView pwdVisibleIv, pwdVisibleIv2;
    private TextView  userAgreementTv;
    /**
     * Created on the first code request and reused afterwards; onDestroy cancels it so later ticks
     * never touch views of a destroyed activity.
     */
    private CountDownHelper countDownTimer;
    /**
     * Assigned only in initLogics; results of its getCode and resetPwd calls come back as messages
     * handled in onMessage.
     */
    private AccountActions accountPresenter;
    private TextView       registTv;
    private EditText       codeEt;
    private LoadingDialog  loadingDialog;
    private TextView       errorTipsTv;

    /**
     * No extras are added, so the country code here starts from the layout text or the locale
     * check in initViews.
     */
    public static Intent newIntent(Activity activity) {
        return new Intent(activity, ForgotPwdActivity.class);
    }

    /**
     * 刷新倒计时
     */
    private void updateCountDown(long time) {
        // Any positive remaining time locks the button and shows whole seconds left: 59400 ms
        // shows 59s because of integer division. Zero or less restores the idle label.
        if (time > 0) {
            codeTv.setEnabled(false);
            codeTv.setText(getString(R.string.left_time) + time / 1000 + "s");
        } else {
            codeTv.setEnabled(true);
            codeTv.setText(getString(R.string.get_vertification_code));
            // Cancelling here also stops a running countdown when a failure message calls
            // updateCountDown(0) before the time is up.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown(long total, long interval) {
        // Only the first call fixes total and interval; later calls reuse the existing timer and
        // ignore their arguments.
        if (countDownTimer == null) {
            countDownTimer = new CountDownHelper(total, interval);
        }
        // Cancelling before starting means a repeated request always begins again from the full
        // duration.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    private void initViews() {
        closeIv = (ImageView) findViewById(R.id.close_iv);
        codeTv = (TextView) findViewById(R.id.code_tv);
        ccTv = (TextView) findViewById(R.id.cc_tv);
        // The country code is pre-filled only when the locale check returns this value; otherwise
        // the layout's text stays until the user picks a code.
        if(LocaleUtils.getLocaleCurrencyNumeric(this)==156) {
            ccTv.setText("+86");
        }
        accountEt = (EditText) findViewById(R.id.account_et);
        errorTipsTv = (TextView) findViewById(R.id.error_tips_tv);
        pwdVisibleIv = (ImageView) findViewById(R.id.pwd_visible_iv);
        pwdVisibleIv2 = (ImageView) findViewById(R.id.pwd_visible_iv2);
        pwdConfirmEt = (EditText) findViewById(R.id.et_pwd_confirm);
        pwdEt = (EditText) findViewById(R.id.et_pwd);
        registTv = (TextView) findViewById(R.id.regist_tv);
        codeEt = (EditText) findViewById(R.id.code_et);
        userAgreementTv = ((TextView) findViewById(R.id.user_agreement));

        closeIv.setOnClickListener(this);
        codeTv.setOnClickListener(this);
        pwdVisibleIv.setOnClickListener(this);
        pwdVisibleIv2.setOnClickListener(this);
        registTv.setOnClickListener(this);
        ccTv.setOnClickListener(this);

        accountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button follows whether a phone number is present. Countdown ticks also
                // set its enabled state, so whichever runs last wins.
                if (TextUtils.isEmpty(s.toString())) {
                    codeTv.setEnabled(false);
                } else {
                    codeTv.setEnabled(true);
                }
                // Every field's watcher re-evaluates the submit button and hides the error from
                // the last attempt as soon as the user edits anything.
                updateRegisterButton();
                showError("");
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
                updateRegisterButton();
                showError("");
            }
        });

        pwdConfirmEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
                showError("");
            }
        });

        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
                showError("");
            }
        });
    }

    private void updateRegisterButton() {
        // Submit needs both password fields at 7 or more characters and non-empty code and phone
        // fields; matching and strength are checked later in resetPassword.
        if (pwdEt.getText().toString().length() >= 7 && pwdConfirmEt.getText().toString().length
                () >= 7 && !TextUtils.isEmpty(codeEt.getText().toString()) && !TextUtils.isEmpty
                (accountEt.getText().toString())) {
            registTv.setEnabled(true);
        } else {
            registTv.setEnabled(false);
        }
    }

    private void sendCode() {
        GetCodeInput input = new GetCodeInput();
        String phone = accountEt.getText().toString();
        String cc = ccTv.getText().toString();
        // A leading plus is stripped so accountName is the bare code joined to the phone: +86 and
        // 13800000000 give 8613800000000.
        if (cc.startsWith("+")) {
            cc = cc.substring(1);
        }
        input.accountName = cc + phone;
        // Both type values are fixed for every code request; resetPassword sends the same
        // accountType.
        input.accountType = 104;
        input.serviceType = "103";
        // The countdown is already running when this is sent; a failure reply resets it through
        // updateCountDown(0).
        accountPresenter.getCode(input);
    }

    private void resetPassword() {
        String pwd = pwdEt.getText().toString();
        String pwdConfirm = pwdConfirmEt.getText().toString();
        // one point per character class: digits, lower case, upper case, symbols
        int level = 0;
        // Each pattern matches the whole password only if at least one character of its class
        // appears somewhere; the surrounding [\s\S]* accepts any text, line breaks included.
        Pattern pattern0 = Pattern.compile("^[\\s\\S]*[0-9]+[\\s\\S]*$");
        Matcher matcher0 = pattern0.matcher(pwd);
        if (matcher0.matches()) {
            level++;
        }
        Pattern pattern1 = Pattern.compile("^[\\s\\S]*[a-z]+[\\s\\S]*$");
        Matcher matcher1 = pattern1.matcher(pwd);
        if (matcher1.matches()) {
            level++;
        }
        Pattern pattern2 = Pattern.compile("^[\\s\\S]*[A-Z]+[\\s\\S]*$");
        Matcher matcher2 = pattern2.matcher(pwd);
        if (matcher2.matches()) {
            level++;
        }

        // Inside the class, ",-." is read as a range from comma to period, which still takes in
        // the hyphen.
        Pattern pattern3 = Pattern.compile("^[\\s\\S]*[!\"#$%&'()*+,-./:;<=>?@\\[\\]^`{_|\\}~]+[\\s\\S]*$");
        Matcher matcher3 = pattern3.matcher(pwd);
        if (matcher3.matches()) {
            level++;
        }
        // At least two of the four classes are required: abcdefg scores 1 and is rejected, while
        // abcdef1 scores 2 and passes.
        if (level < 2) {
            showError(getResources().getString(R.string.pwd_too_simple));
            return;
        }

        // Equality is tested only after strength, so a weak password shows the strength error even
        // when the two fields differ.
        if (!pwd.equals(pwdConfirm)) {
            showError(getString(R.string.pwd_not_same));
            return;
        }
        // The dialog stays up until onMessage gets the success or failure reply and calls
        // hideLoading.
        showLoading();
        ResetPwdInput input = new ResetPwdInput();
        String phone = accountEt.getText().toString();
        String cc = ccTv.getText().toString();
        if (cc.startsWith("+")) {
            cc = cc.substring(1);
        }
        input.accountName = cc + phone;
        input.accountType = 104;
        // The field is read again instead of reusing pwd; nothing runs in between, so both hold
        // the same text.
        input.newPassword = pwdEt.getText().toString();
        input.verifyCode = codeEt.getText().toString();
        accountPresenter.resetPwd(input);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 318767106:
                // getting the verification code failed
                showError(getString(R.string.fail_get_code));
                // Forcing zero re-enables the code button at once so the user can ask for a new
                // code.
                updateCountDown(0);
                break;
            case 318767113:
                // password reset succeeded
                hideLoading();
                // The session's stored user info is read and saved back without changes.
                UserInfoResp info = UserSessionManager.getInstance().getUserInfo();
                UserSessionManager.getInstance().saveUserInfo(info);
                Intent intent = new Intent(this, SuccessActivity.class);
                // SuccessActivity gets the country code with its plus sign, the typed phone, and
                // type 1.
                intent.putExtra("cc", ccTv.getText().toString());
                intent.putExtra("phone", accountEt.getText().toString());
                intent.putExtra("type", 1);
                // LoginActivity registers itself in ActivityStack, so it can be closed here.
                // Together with finish(), this leaves SuccessActivity as the visible screen.
                ActivityStack.getInstance().finishActivity(LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case 318767114:
                // password reset failed
                hideLoading();
                Toast.makeText(this, getString(R.string.reset_pwd_fail), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void showError(String str) {
        // An empty string hides the line with INVISIBLE rather than GONE, so its space is kept and
        // the fields below do not shift.
        if (TextUtils.isEmpty(str)) {
            errorTipsTv.setVisibility(View.INVISIBLE);
        } else {
            errorTipsTv.setText(str);
            errorTipsTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initLogics() {
        accountPresenter = (AccountActions) getLogic(AccountActions.class);
    }

    public void showLoading() {
        // The dialog is built once and reused; the isShowing check stops a second call from
        // showing it again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used when opening CountryCodeActivity; the returned cc extra
        // replaces the displayed code.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ccTv.setText(data.getStringExtra("cc"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                finish();
                break;
            case R.id.pwd_visible_iv2:
                // 129: hidden password text, 144: visible password text
                if (pwdVisibleIv2.isSelected()) {
                    pwdVisibleIv2.setSelected(false);
                    pwdConfirmEt.setInputType(129);
                    // Putting the cursor back at the end after the type change lets the user keep
                    // typing where they were.
                    pwdConfirmEt.setSelection(pwdConfirmEt.getText().toString().length());
                } else {
                    pwdConfirmEt.setInputType(144);
                    pwdVisibleIv2.setSelected(true);
                    pwdConfirmEt.setSelection(pwdConfirmEt.getText().toString().length());
                }
                break;
            case R.id.pwd_visible_iv:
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
            case R.id.code_tv:
                showError("");
                // The label shows 60s straight away instead of waiting for the first tick. The
                // timer then counts down once per second, and only after that is the request sent.
                updateCountDown(60 * 1000);
                startCountDown(60 * 1000, 1000L);
                sendCode();
                break;
            case R.id.regist_tv:
                showError("");
                resetPassword();
                break;
            case R.id.cc_tv:
                startActivityForResult(new Intent(this, CountryCodeActivity.class), 1001);
                break;
            case R.id.user_agreement: {
                startActivity(DescriptionActivity.createIntent(this, 4));
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);

        initViews();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending ticks. Dismissing the dialog avoids leaving its window attached
        // to a finished activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        hideLoading();
        super.onDestroy();
    }

    /**
     * Being an inner class lets its callbacks call updateCountDown on the activity, so it holds a
     * reference to the activity until cancelled.
     */
    class CountDownHelper extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CountDownHelper(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Passing 0 returns the button to its enabled idle label.
            updateCountDown(0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCountDown(millisUntilFinished);
        }
    }
}
