/*
 * Shows the signed-in user's phone and stored password from the session, opens the password-change
 * screen, and runs logout. A logout tap sets the session user's status to -1, shows a loading
 * dialog and calls the MainView logic object that initLogics obtains. The outcome comes back as a
 * message to onMessage. One code puts the status back to 1 and reports failure. Another code saves
 * status -1 one second later and closes the screen.
 */
package com.raltetec.globalcard.moudle.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.util.UserSessionManager;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneTv;
    private TextView pwdTv;
    private View goPwdView;
    private TextView logoutTv;
    private LoadingDialog loadingDialog;

    public static Intent newIntent(Activity context) {
        return new Intent(context, AccountInfoActivity.class);
    }
    private MainView userPresenter;


    /**
     * Must run after setContentView, because it looks views up in the inflated layout. When a
     * session field is empty, its text view keeps the layout's text.
     */
    private void initViews() {
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        pwdTv = (TextView) findViewById(R.id.pwd_tv);
        goPwdView = findViewById(R.id.go_pwd_view);
        logoutTv = (TextView) findViewById(R.id.logout_tv);

        goPwdView.setOnClickListener(this);
        logoutTv.setOnClickListener(this);
        pwdTv.setOnClickListener(this);

        // The session's user info is dereferenced with no null check, so it must exist by the time
        // this screen opens.
        String phone = UserSessionManager.getInstance().getUserInfo().phone;
        if (!TextUtils.isEmpty(phone)) {
            phoneTv.setText(phone);
        }
        if (!TextUtils.isEmpty(UserSessionManager.getInstance().getUserInfo().phonePwd)) {
            pwdTv.setText(UserSessionManager.getInstance().getUserInfo().phonePwd);
        }
    }

    /**
     * Only starts the request; the dialog shown here is hidden in onMessage when a result code
     * arrives.
     */
    private void logout() {
        showLoading();
        userPresenter.getUserInfo(2);
    }

    @Override
    protected void onMessage(Message msg) {
        // Any other message code is ignored, and the loading dialog stays up.
        switch (msg.what) {
            case -2147483645:
                hideLoading();
                // Only the in-memory object changes back to 1 here; nothing is saved, unlike the
                // success path.
                UserSessionManager.getInstance().getUserInfo().userStatus = 1;
                Toast.makeText(AccountInfoActivity.this, getString(R.string.logout_fail), Toast.LENGTH_SHORT).show();
                break;
            case 268435457:
                hideLoading();
                Toast.makeText(AccountInfoActivity.this, getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                // The Handler is created on the main thread, so the runnable runs there after 1000
                // ms. The session is saved with status -1 and the activity finishes only then.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        UserInfoResp info = UserSessionManager.getInstance().getUserInfo();
                        info.userStatus = -1;
                        UserSessionManager.getInstance().saveUserInfo(info);
                        Toast.makeText(AccountInfoActivity.this, getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                };
                handler.postDelayed(r, 1000);
                break;
        }
    }

    @Override
    protected void initLogics() {
        userPresenter = (MainView) getLogic(MainView.class);
    }

    /**
     * The dialog is created once and reused; calling again while it is showing does not show it a
     * second time.
     */
    public void showLoading() {
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_pwd_view:
            // The password row and the password text both open the same change screen.
            case R.id.pwd_tv:
                Intent intent = new Intent(AccountInfoActivity.this,ModifyPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.logout_tv:
                // Status is set before the request, so the failure branch in onMessage has a value
                // to restore.
                UserSessionManager.getInstance().getUserInfo().userStatus = -1;
                logout();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_msg_layout);

        setTextById(R.id.tv_title, getString(R.string.my_account));
        setBackButtonVisible(true);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window is torn down, in case a logout request is still
        // pending.
        hideLoading();
        super.onDestroy();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void hideLoading(){
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
