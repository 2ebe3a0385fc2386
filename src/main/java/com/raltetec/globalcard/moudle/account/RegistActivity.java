/*
 * Runs the sign-up screen: the user picks a country code, enters an account, two passwords and a
 * verification code, and submits. Text watchers on the four fields re-run updateRegistButton and
 * clear the error tip on each edit, while onClick sends taps to requestVerifyCode, submitRegist,
 * the country picker and the password-visibility toggles. Requests go through the AccountActions
 * presenter obtained in initLogics, and replies arrive later in onMessage, which opens
 * SuccessActivity, shows an error, or resets the code button. The code button's label and enabled
 * state are shared by the countdown timer, the account watcher and onMessage.
 */
package com.raltetec.globalcard.moudle.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.requestentity.GetCodeInput;
import com.raltetec.globalcard.apigw.requestentity.RegistInput;
import com.raltetec.globalcard.apigw.response.BaseResp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.account.presenter.AccountActions;
import com.raltetec.globalcard.moudle.main.DescriptionActivity;
import com.raltetec.globalcard.base.ActivityStack;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.StringUtils;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 *  注册界面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Presenter that sends the code and registration requests; it stays null until initLogics
     * assigns it.
     */
    private AccountActions accountPresenter;

    private TextView registTv;
    private LoadingDialog loadingDialog;
    private ImageView closeIv;
    private TextView ccTv;
    private EditText accountEt;
    private TextView errorTipsTv;
    private EditText pwdEt;
    private ImageView pwdVisibleIv;
    private ImageView pwdConfirmVisibleIv;
    private EditText pwdConfirmEt;
    private TextView codeTv;
    private EditText codeEt;
    private CheckBox agreementCb;
    private TextView agreementTv;
    /**
     * Created on the first code request and reused for every later one; cancelled in onDestroy.
     */
    private CodeCountDownTimer codeCountDownTimer;

    public static Intent newIntent(Activity activity) {
        return new Intent(activity, RegistActivity.class);
    }

    /**
     * Forwards each tick and the finish to updateCodeCountdown, so all changes to the code button
     * go through one method.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCodeCountdown(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            updateCodeCountdown(0L);
        }

    }

    /**
     * Shows whole seconds left by integer division, e.g. 59400 ms gives "59s" and 999 ms gives
     * "0s", and keeps the button disabled meanwhile. Zero or less restores the label and enables
     * it; cancelling the timer here also stops a running countdown when onMessage reports a failed
     * code request, so later ticks cannot disable the button again.
     */
    private void updateCodeCountdown(long millisUntilFinished) {
        if (millisUntilFinished > 0) {
            codeTv.setEnabled(false);
            codeTv.setText(getString(R.string.left_time)
                    + millisUntilFinished / 1000 + "s");
        } else {
            codeTv.setEnabled(true);
            codeTv.setText(getString(R.string.get_vertification_code));
            if (codeCountDownTimer != null) {
                codeCountDownTimer.cancel();
            }
        }
    }

    /**
     * The timer is built once with the first arguments; later calls reuse it and ignore new
     * values. Cancelling before start makes the count restart from the full duration instead of
     * carrying on from where it was.
     */
    private void startCodeCountdown(long time, long internalTime) {
        if (codeCountDownTimer == null) {
            codeCountDownTimer = new CodeCountDownTimer(time, internalTime);
        }
        codeCountDownTimer.cancel();
        codeCountDownTimer.start();
    }

    private void initViews() {
        closeIv = (ImageView) findViewById(R.id.close_iv);
        codeTv = (TextView) findViewById(R.id.code_tv);
        ccTv = (TextView)findViewById(R.id.cc_tv);

        // Only a locale value of 156 presets the code to +86; otherwise the text from the layout
        // stays until the user picks a code in CountryCodeActivity.
        if (LocaleUtils.getLocaleCurrencyNumeric(this) == 156){
            ccTv.setText("+86");
        }

        accountEt = (EditText)findViewById(R.id.account_et);
        errorTipsTv = (TextView)findViewById(R.id.error_tips_tv);

        pwdVisibleIv = (ImageView) findViewById(R.id.pwd_visible_iv);
        pwdConfirmVisibleIv = (ImageView) findViewById(R.id.pwd_visible_iv2);
        pwdConfirmEt = (EditText) findViewById(R.id.et_pwd_confirm);
        pwdEt = (EditText) findViewById(R.id.et_pwd);
        registTv = (TextView) findViewById(R.id.regist_tv);
        codeEt = (EditText) findViewById(R.id.code_et);
        agreementCb = (CheckBox) findViewById(R.id.cb_agreement);
        agreementTv = (TextView) findViewById(R.id.user_agreement);

        closeIv.setOnClickListener(this);
        codeTv.setOnClickListener(this);
        pwdVisibleIv.setOnClickListener(this);
        pwdConfirmVisibleIv.setOnClickListener(this);
        registTv.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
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
                // The code button is enabled only while the account field is non-empty and no
                // countdown runs.
                if (TextUtils.isEmpty(s.toString())) {
                    codeTv.setEnabled(false);
                } else if (getString(R.string.get_vertification_code).equals(codeTv.getText().toString())) {
                    codeTv.setEnabled(true);
                }
                updateRegistButton();
                showErrorTip("");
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
                updateRegistButton();
                showErrorTip("");
            }
        });

        // 密码控件长度检查
        pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    showErrorTip("");
                }else{
                    /** 用户输入的密码字符串 */
                    String pwd = pwdEt.getText().toString();
                    // An empty field is not flagged on losing focus; only 1 to 6 characters show
                    // the tip, in line with the 7-character minimum in updateRegistButton.
                    if (StringUtils.isNotEmpty(pwd) && pwd.length() < 7) {
                        showErrorTip(getResources().getString(R.string.regist_pwd));
                    }
                }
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
                updateRegistButton();
                showErrorTip("");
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
                updateRegistButton();
                showErrorTip("");
            }
        });
    }

    /**
     * Enables submission only when both password fields have at least 7 characters and the code
     * and account are non-empty; e.g. a 6-character password keeps it disabled. Strength,
     * equality, agreement and the country code are checked later, in submitRegist.
     */
    private void updateRegistButton() {
        if (pwdEt.getText().toString().length() >= 7 && pwdConfirmEt.getText().toString().length() >= 7
                    && !TextUtils.isEmpty(codeEt.getText().toString()) && !TextUtils.isEmpty(accountEt.getText().toString())) {
            registTv.setEnabled(true);
        } else {
            registTv.setEnabled(false);
        }
    }

    /**
     *  获取验证码
     */
    private void requestVerifyCode() {
        /** 获取验证码输入 */
        GetCodeInput input = new GetCodeInput();
        String account = accountEt.getText().toString();
        String cc = ccTv.getText().toString();
        if (cc.startsWith("+")) {
            cc = cc.substring(1);
        }
        // The leading "+" is dropped and the code prefixed to the account, so "+86" and "12345"
        // become "8612345"; submitRegist builds accountName the same way, so both requests name
        // the same account.
        input.accountName = cc + account;
        input.accountType = 104;
        input.serviceType = "104";
        accountPresenter.getCode(input);
    }

    /**
     *  注册
     */
    private void submitRegist(){

        /** 用户密码和确认密码输入字符串 */
        String pwd = pwdEt.getText().toString();
        String pwdConfirm = pwdConfirmEt.getText().toString();
        // 密码复杂度

        /** 密码强度：只要满足四项中的两项就算强度合格 */
        int pwdStrength = 0;
        // 包含至少一个数字
        Pattern digitPattern = Pattern.compile("^[\\s\\S]*[0-9]+[\\s\\S]*$");
        // Each pattern matches the whole password when it holds at least one character of its
        // class anywhere, so each class adds at most 1 and the score runs from 0 to 4. E.g.
        // "abc12345" scores 2 (digit, lowercase) and passes, while "abcdefgh" scores 1 and is
        // rejected.
        if (digitPattern.matcher(pwd).matches()) {
            pwdStrength ++;
        }
        // 小写字母
        Pattern wordPattern = Pattern.compile("^[\\s\\S]*[a-z]+[\\s\\S]*$");
        if (wordPattern.matcher(pwd).matches()) {
            pwdStrength ++;
        }
        // 大写字母
        Pattern upperCasePattern = Pattern.compile("^[\\s\\S]*[A-Z]+[\\s\\S]*$");
        if (upperCasePattern.matcher(pwd).matches()) {
            pwdStrength ++;
        }
        // 特殊字符： !"#$%&'()*+,-./:;<=>?@[]^`{_|}~
        Pattern symbolPattern = Pattern.compile("^[\\s\\S]*[!\"#$%&'()*+,-./:;<=>?@\\[\\]^`{_|\\}~]+[\\s\\S]*$");
        if (symbolPattern.matcher(pwd).matches()) {
            pwdStrength ++;
        }

        // 只要满足四项中的两项就算强度合格

        if (pwdStrength < 2) {
            // The checks run in this order and only the first failure is shown; the request is
            // sent only when all of them pass.
            showErrorTip(getResources().getString(R.string.pwd_too_simple));
        } else if (!pwd.equals(pwdConfirm)) {
            showErrorTip(getString(R.string.pwd_not_same));
        } else if (!agreementCb.isChecked()) {
            showErrorTip(getString(R.string.check_user_agreement));
        } else if ("+---".equals(ccTv.getText().toString())) {
            showErrorTip(getString(R.string.select_country_code));
        } else {
            // The loading dialog stays up until onMessage handles the success or error reply.
            showLoading();
            RegistInput input = new RegistInput();
            /** 注册输入 */
            String account = accountEt.getText().toString();
            String cc = ccTv.getText().toString();
            if (cc.startsWith("+")) {
                cc = cc.substring(1);
            }
            input.accountName = cc + account;
            input.accountType = 104;
            input.password = pwdEt.getText().toString();
            input.verifyCode = codeEt.getText().toString();

            accountPresenter.regist(input);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {

            // On success the country code is passed as displayed, with its "+", and the phone
            // without it, for SuccessActivity to hand on to the login screen.
            case 318767107:
                // 注册成功
                dismissLoading();
                Intent intent = new Intent(this, SuccessActivity.class);
                intent.putExtra("cc", ccTv.getText().toString());
                intent.putExtra("phone", accountEt.getText().toString());
                // 清楚登陆界面
                ActivityStack.getInstance().finishActivity(LoginActivity.class);
                // The existing login screen is closed here, and SuccessActivity opens a new one
                // when it is destroyed.
                startActivity(intent);
                finish();
                break;
            case 318767108:
                // 注册错误
                dismissLoading();
                try {
                    // msg.obj is read as a JSON string whose "code" field goes to
                    // BaseResp.getErrorMsg with regist_fail as its default; any exception here,
                    // such as a non-string object, bad JSON or a missing "code", shows regist_fail
                    // as well.
                    JSONObject json = new JSONObject((String) msg.obj);
                    showErrorTip(BaseResp.getErrorMsg(json.getString("code"), getString(R.string.regist_fail)));
                } catch (Exception e) {
                    showErrorTip(getString(R.string.regist_fail));
                }
                break;
            case 318767106:
                // 获取验证码失败
                showErrorTip(getString(R.string.fail_get_code));
                // Resets the code button at once instead of letting the countdown run out, so the
                // user can request a new code.
                updateCodeCountdown(0L);
                break;
            default:
                break;
        }
    }

    /**
     * Empty or null text hides the tip with INVISIBLE, which keeps its layout space so the form
     * does not shift; every field edit calls this with "".
     */
    public void showErrorTip(String string) {
        if (TextUtils.isEmpty(string)) {
            errorTipsTv.setVisibility(View.INVISIBLE);
        } else {
            errorTipsTv.setText(string);
            errorTipsTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initLogics() {
        accountPresenter = (AccountActions) getLogic(AccountActions.class);
    }

    /**
     * Creates the dialog lazily and shows it only when hidden, so repeated calls reuse one
     * instance.
     */
    public void showLoading(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog!= null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used when onClick opens CountryCodeActivity; its result carries
        // the chosen code under "cc".
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ccTv.setText(data.getStringExtra("cc"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                finish();
                break;
            case R.id.code_tv:
                // 获取验证码
                showErrorTip("");
                // Disables the button and shows the full count right away, without waiting for a
                // tick, then starts a 60-second countdown ticking each second and sends the
                // request.
                updateCodeCountdown(60000L);
                startCodeCountdown(60000L, 1000L);
                requestVerifyCode();
                break;
            case R.id.cc_tv:
                startActivityForResult(new Intent(this, CountryCodeActivity.class), 1001);
                break;
            case R.id.pwd_visible_iv:
                if (pwdVisibleIv.isSelected()) {
                    // 现在要隐藏密码
                    pwdVisibleIv.setSelected(false);
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // The cursor is moved to the end after each input type change, so typing
                    // continues after the existing text.
                    pwdEt.setSelection(pwdEt.getText().toString().length());
                } else {
                    // 现在要显示密码
                    pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdVisibleIv.setSelected(true);
                    pwdEt.setSelection(pwdEt.getText().toString().length());
                }
                break;
            case R.id.pwd_visible_iv2:
                // Same toggle as above, for the confirmation field and its own icon.
                if (pwdConfirmVisibleIv.isSelected()) {
                    // 现在要隐藏密码
                    pwdConfirmVisibleIv.setSelected(false);
                    pwdConfirmEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdConfirmEt.setSelection(pwdConfirmEt.getText().toString().length());
                } else {
                    // 现在要显示密码
                    pwdConfirmEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdConfirmVisibleIv.setSelected(true);
                    pwdConfirmEt.setSelection(pwdConfirmEt.getText().toString().length());
                }
                break;
            case R.id.regist_tv:
                // 注册
                showErrorTip("");
                submitRegist();
                break;
            case R.id.user_agreement:
                // 用户条款
                Intent agreementDeclare = DescriptionActivity.createIntent(this, 4);
                startActivity(agreementDeclare);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews needs this layout set first, since it looks up every view by ID.
        setContentView(R.layout.activity_regist);
        initViews();
    }

    @Override
    public void onDestroy() {
        // Stops the timer so no tick updates views after destruction, and closes the dialog so it
        // is not left attached to a destroyed activity.
        if (codeCountDownTimer != null) {
            codeCountDownTimer.cancel();
        }
        dismissLoading();
        super.onDestroy();
    }

}
