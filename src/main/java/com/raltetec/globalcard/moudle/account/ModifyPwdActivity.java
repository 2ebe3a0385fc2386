/*
 * Changes the signed-in user's password from an old password, a new one and a repeat. Watchers
 * enable the confirm button once all three fields have at least 6 characters. submit then requires
 * the new password to use at least two character classes and to match the repeat before sending a
 * ModifyPwdInput through AccountActions. The reply arrives in onMessage, which on success stores
 * the new password in the session's user info and closes the screen shortly after.
 */
package com.raltetec.globalcard.moudle.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.requestentity.ModifyPwdInput;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.account.presenter.AccountActions;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPwdEt;
    private EditText newPwdEt;
    private EditText rePwdEt;
    private TextView confirmTv;

    private LoadingDialog loadingDialog;
    private AccountActions accountPresenter;

    private void initViews() {
        oldPwdEt = (EditText) findViewById(R.id.old_pwd_et);
        newPwdEt = (EditText) findViewById(R.id.new_pwd_et);
        rePwdEt = (EditText) findViewById(R.id.re_pwd_et);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        confirmTv.setOnClickListener(this);

        // All three watchers only recheck the confirm button; this screen reports problems with
        // toasts rather than an inline error line.
        oldPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });

        newPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });

        rePwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });


    }


    /**
     * One point per character class: digits, lower case, upper case, symbols.
     */
    public int checkPasswordStrength(String pwd) {
        // The result ranges from 0 to 4: Abc12345 scores 3 (digit, lower, upper), and a password
        // made only of symbols scores 1.
        int level = 0;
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

        // Spaces and non-ASCII letters fall in none of the four classes, so a password made only
        // of them scores 0.
        Pattern pattern3 = Pattern.compile("^[\\s\\S]*[!\"#$%&'()*+,-./:;<=>?@\\[\\]^`{_|\\}~]+[\\s\\S]*$");
        Matcher matcher3 = pattern3.matcher(pwd);
        if (matcher3.matches()) {
            level++;
        }

        return level;
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 318767115:
                // password change succeeded
                hideLoading();
                UserInfoResp info = UserSessionManager.getInstance().getUserInfo();
                // The new password is read from the field when the reply arrives and saved into
                // the session copy, which LoginActivity later pre-fills when remembering is on.
                info.phonePwd = newPwdEt.getText().toString();
                UserSessionManager.getInstance().saveUserInfo(info);
                showToast(getString(R.string.modify_pwd_success));
                // Closing waits 100 ms after the toast is shown; the toast stays on screen after
                // the activity finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
                break;
            case 318767116:
                // password change failed
                showToast(getString(R.string.modify_pwd_fail));
                hideLoading();
                break;

        }
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void initLogics() {
        accountPresenter = (AccountActions) getLogic(AccountActions.class);
    }

    public void updateConfirmButton() {
        String oldPwd = oldPwdEt.getText().toString();
        String newPwd = newPwdEt.getText().toString();
        String rePwd = rePwdEt.getText().toString();
        // The isEmpty checks are implied by the 6-character minimum. The repeat field also needs 6
        // characters, though equality is only tested in submit.
        if (!TextUtils.isEmpty(oldPwd) && oldPwd.length() >= 6 && !TextUtils.isEmpty(newPwd) && newPwd.length() >= 6 && !TextUtils.isEmpty(rePwd) && rePwd.length() >= 6) {
            confirmTv.setEnabled(true);
        } else {
            confirmTv.setEnabled(false);
        }
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_tv:
                submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        setTextById(R.id.tv_title, getString(R.string.modify_pwd));
        setBackButtonVisible(true);
        initViews();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void submit() {
        String oldPwd = oldPwdEt.getText().toString();
        String newPwd = newPwdEt.getText().toString();
        String rePwd = rePwdEt.getText().toString();

        // Strength comes before equality, so abcdefg (score 1) gets the too-simple toast whatever
        // the repeat field holds.
        if (checkPasswordStrength(newPwd) < 2) {
            showToast(getString(R.string.pwd_too_simple));
            return;
        }
        if (!newPwd.equals(rePwd)) {
            showToast(getString(R.string.pwd_not_same));
            return;
        }
        showLoading();
        ModifyPwdInput input = new ModifyPwdInput();
        // The account name comes from the session's full phone, not from any field here, so the
        // change applies to the account currently stored in UserSessionManager.
        input.accountName = UserSessionManager.getInstance().getFullPhone();
        input.accountType = 104;
        // Both passwords are read again from the fields, which still hold the text checked above.
        input.oldPassword = oldPwdEt.getText().toString();
        input.newPassword = newPwdEt.getText().toString();
        accountPresenter.modifyPwd(input);
    }
}
