/*
 * Lets a signed-in user bind a 20-digit card number and its verification code, typed into a
 * grouped field or read from a scanned code. A tap on the bind button runs submitBind, which
 * checks the input, saves the card number and code in iccid and accessCode, and sends a
 * relationship request through ConfigModel. Replies arrive as numbered messages in onMessage. One
 * reply offers bindCardAccount through a confirm dialog, which sends a second request through
 * MainView with the saved values. Another shows a success dialog, calls LoginPresenter.bindCard
 * and closes the screen after a delayed broadcast, and two others show error states. Scanning goes
 * through an optional camera explanation dialog, the runtime permission request with code 1, and
 * CaptureActivity started with request code 1001.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.AssociatedCard;
import com.raltetec.globalcard.apigw.requestentity.BindAccountInput;
import com.raltetec.globalcard.apigw.requestentity.RelationshipManageInput;
import com.raltetec.globalcard.base.ActivityStack;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.bus.MessageBus;
import com.raltetec.globalcard.common.views.dialog.ConfirmDialog2;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.common.views.dialog.MessageDialog;
import com.raltetec.globalcard.moudle.account.presenter.LoginPresenter;
import com.raltetec.globalcard.moudle.main.DescriptionActivity;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.setting.logic.ConfigModel;
import com.raltetec.globalcard.util.CacheUtil;
import com.raltetec.globalcard.util.KeyboardUtil;
import com.raltetec.globalcard.util.LocalPrefs;
import com.raltetec.globalcard.util.PermissionUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;
import com.raltetec.globalcard.zbar.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 绑定卡号
 *
 */
public class AddCardActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Holds the card number with a space after each group of five characters; submitBind removes
     * the spaces before it checks the length.
     */
    private EditText cardNoEdit;
    /**
     * Error banner made visible only for the specific error codes handled in onMessage; any change
     * in either input field hides it again.
     */
    private RelativeLayout abnormalView;

    /**
     * Created on first use by either bind path and shared by both; each of the four reply handlers
     * in onMessage dismisses it.
     */
    private LoadingDialog loadingDialog;

    /**
     * All three are assigned in initLogics. ConfigModel loads config and sends the first bind
     * request, MainView sends the account bind and the user-info reload, and LoginPresenter
     * receives bindCard after success.
     */
    private ConfigModel settingPresenter;
    private LoginPresenter accountPresenter;
    private MainView cardPresenter;

    private EditText verifyCodeEdit;
    private CheckBox agreementCheckBox;
    private TextView agreementText;

    /**
     * Copied from the input fields only after submitBind's checks pass; bindCardAccount and the
     * 268435472 handler read them, so they stay "" until a submit passes validation.
     */
    private String iccid = "";
    private String accessCode = "";
    private ConfirmDialog2 cameraTipDialog;
    /**
     * Created and shown only the first time message 268435472 arrives; later arrivals find it
     * non-null and do not show it again.
     */
    private MessageDialog successDialog;

    /**
     * Kept so that onMessage can read its operation when message 536870918 arrives; it stays null
     * until a submit passes validation.
     */
    private RelationshipManageInput bindRequest;

    private static String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    /**
     * Request code 1 here must match the only case handled in onRequestPermissionsResult.
     */
    public static void requestCameraPermission(Activity act) {
        ActivityCompat.requestPermissions(act, CAMERA_PERMISSIONS, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A denied or empty grant does nothing. When granted, both branches start
            // CaptureActivity with request code 1001, which onActivityResult expects. The else
            // branch first rechecks with PermissionUtils and sets the LocalPrefs flag.
            case 1:
                // Request for camera permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted. Start camera preview Activity.
                    if (LocalPrefs.isFirstBindCardCamera(this)){
                        startActivityForResult(new Intent(this, CaptureActivity.class), 1001);
                    } else {
                        if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)){
                            LocalPrefs.setFirstBindCardCamera(this, true);
                            startActivityForResult(new Intent(this, CaptureActivity.class), 1001);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the screen with ActivityStack before the views are built.
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_card);
        initViews();
        // Uses settingPresenter, so initLogics must already have assigned it by this point.
        loadCardLimit();
    }

    @Override
    protected void initLogics() {
        cardPresenter = (MainView) getLogic(MainView.class);
        settingPresenter = (ConfigModel) getLogic(ConfigModel.class);
        accountPresenter = (LoginPresenter) getLogic(LoginPresenter.class);
    }

    /**
     * Builds a one-key list and passes it to ConfigModel.loadConfig.
     */
    private void loadCardLimit() {
        List<String> keyList = new ArrayList<>();
        keyList.add("associatedCardMaxCount");
        settingPresenter.loadConfig(keyList);
    }

    private void initViews(){
        setTextById(R.id.tv_title, getString(R.string.setting_card_manage_add_card));
        this.setBackButtonVisible(true);

        findViewById(R.id.btn_select).setOnClickListener(this);
        findViewById(R.id.by_card).setOnClickListener(this);
        findViewById(R.id.btn_immediately_binding).setOnClickListener(this);

        abnormalView = (RelativeLayout) findViewById(R.id.abnormal);
        cardNoEdit = (EditText) findViewById(R.id.net_et_card_text);
        agreementCheckBox = (CheckBox) findViewById(R.id.cb_agreement);
        agreementText = (TextView) findViewById(R.id.user_agreement);

        // Prefills the fixed ten-digit string in groups of five and puts the cursor at the end;
        // the watcher is attached later, so this setText does not pass through it.
        cardNoEdit.setText(StringUtils.formatWithSpaces("8985234000", 5));
        cardNoEdit.setSelection(cardNoEdit.getText().toString().length());
        // Long-click and selection are turned off, and the callback from newActionModeCallback
        // refuses to start an action mode, so no copy or paste bar appears; verifyCodeEdit gets
        // the same treatment.
        cardNoEdit.setLongClickable(false);
        cardNoEdit.setTextIsSelectable(false);
        agreementText.setOnClickListener(this);
        cardNoEdit.setCustomSelectionActionModeCallback(newActionModeCallback());
        // The watcher keeps the number grouped in fives and reverts typing in front of index 12.
        // Its own setText calls re-enter onTextChanged, which handleTextChange absorbs.
        cardNoEdit.addTextChangedListener(new TextWatcher() {
            // Snapshot of the text taken before an edit made with the cursor before index 12; it
            // is reset to "" once used.
            String previousText;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (abnormalView.getVisibility()==View.VISIBLE) {
                    abnormalView.setVisibility(View.INVISIBLE);
                }

                // An empty field is ignored and leaves handleTextChange unchanged.
                if (!TextUtils.isEmpty(s)){
                    // True marks a user edit to process. False marks the nested call caused by
                    // this watcher's own setText, which only sets the flag back to true.
                    if (handleTextChange){
                        handleTextChange = false;
                        // A non-empty snapshot means the edit began before index 12. If the cursor
                        // now ends exactly at 12, the new text is kept and regrouped; otherwise
                        // the snapshot is restored.
                        if (!TextUtils.isEmpty(previousText)){
                            if (cardNoEdit.getSelectionEnd() == 12){
                                cardNoEdit.setText(StringUtils.formatWithSpaces(s.toString(), 5));
                            } else {
                                cardNoEdit.setText(StringUtils.formatWithSpaces(previousText, 5));
                            }
                            cardNoEdit.setSelection(cardNoEdit.getText().toString().length());
                            // Clearing the snapshot makes the next edit at or after index 12 take
                            // the plain regrouping branch.
                            previousText = "";
                        } else {
                            // Edits at or after index 12, and scanned text (which skips the
                            // snapshot), are regrouped here. Resetting fromScan makes later typing
                            // go through the snapshot check again.
                            cardNoEdit.setText(StringUtils.formatWithSpaces(s.toString(), 5));
                            cardNoEdit.setSelection(cardNoEdit.getText().toString().length());
                            fromScan = false;
                        }
                    } else {
                        handleTextChange = true;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Takes no snapshot for scanned text or for edits at or past index 12.
                if (cardNoEdit.getSelectionEnd() < 12 && !fromScan){
                    previousText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The verification-code field gets the same selection lock, and its watcher only hides the
        // error banner.
        verifyCodeEdit = (EditText) findViewById(R.id.internet_et_verification_code);
        verifyCodeEdit.setLongClickable(false);
        verifyCodeEdit.setTextIsSelectable(false);
        verifyCodeEdit.setCustomSelectionActionModeCallback(newActionModeCallback());
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (abnormalView.getVisibility()==View.VISIBLE) {
                    abnormalView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Starts true and is toggled only by the card-number watcher.
     */
    private boolean handleTextChange = true;

    /**
     * onCreateActionMode returns false, which cancels the action mode before its menu appears.
     */
    private ActionMode.Callback newActionModeCallback() {
        return new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode actionMode) {
            }

            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a result code of 9 from the scanner is handled; the scanned text is read from
        // CacheUtil under "result", not from the intent.
        if (requestCode == 1001) {
            if (resultCode == 9){
                String result = (String) CacheUtil.get("result");
                if (!TextUtils.isEmpty(result)){
                    result = result.trim();
                }
                // matches() needs the whole string to be digits. Together with the length check,
                // "12345678901234567890" is accepted, while 19 digits or a string with a dash is
                // ignored and the field stays unchanged.
                Pattern pattern = Pattern.compile("[0-9]*");
                if (StringUtils.isNotEmpty(result) && result.length() == 20 && pattern.matcher(result).matches()){
                    // Set before setText so the watcher skips the snapshot and just regroups the
                    // 20 digits.
                    this.fromScan = true;
                    cardNoEdit.setText(result);
                }
                // The cache entry is removed whether or not it was accepted, so an old scan is
                // never read again.
                CacheUtil.remove("result");
            }
        }

    }

    private boolean fromScan = false;

    /**
     * Checks run in order: card number present, exactly 20 characters without spaces (e.g. "12345
     * 67890 12345 67890" gives 20), code present, a session, then the agreement. Each failure
     * except the session check shows a toast and stops.
     */
    private void submitBind(){
        String cardNo = cardNoEdit.getText().toString().replace(" ", "");
        if (StringUtils.isEmpty(cardNo)){
            Toast.makeText(this, R.string.bind_card_input_cardno_hint, Toast.LENGTH_SHORT).show();
            return;
        } else if (cardNo.length() != 20){
            Toast.makeText(this, R.string.bind_card_card_no_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        String validCode = verifyCodeEdit.getText().toString();
        if (StringUtils.isEmpty(validCode)){
            Toast.makeText(this, R.string.bind_card_vlid_code_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        // Returns without a message when the login token is empty and the open id is empty or null
        // text.
        if (StringUtils.isEmpty(UserSessionManager.getInstance().getLoginToken()) &&
                StringUtils.isEmptyOrNullText(UserSessionManager.getInstance().getOpenId())){
            return;
        }
        if (!agreementCheckBox.isChecked()){
            Toast.makeText(this, R.string.check_user_agreement, Toast.LENGTH_SHORT).show();
            return;
        }
        String token = UserSessionManager.getInstance().getLoginToken();
        String accountName = UserSessionManager.getInstance().getOpenId();
        bindRequest = new RelationshipManageInput();
        bindRequest.accessToken = token;
        // Uses type 103 with the open id by default; a userStatus of 1 switches to type 104 with
        // the full phone number. bindCardAccount repeats the same rule.
        bindRequest.accountType = 103;
        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
            accountName = UserSessionManager.getInstance().getFullPhone();
            bindRequest.accountType = 104;
        }
        bindRequest.accountName = accountName;

        // Sends a list holding just the one card, with operation 1.
        List<AssociatedCard> associatedCardList = new ArrayList<>();
        AssociatedCard card = new AssociatedCard();
        card.setICCID(cardNo);
        card.setAccessCode(validCode);
        associatedCardList.add(card);
        bindRequest.associatedCardList = associatedCardList;
        bindRequest.operation = 1;
        KeyboardUtil.hideKeyboard(this);
        // The dialog is shown only if it is not already showing, so repeated taps do not stack
        // dialogs.
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        // Saved only after every check has passed, so the later bind steps use exactly the
        // submitted values.
        this.iccid = cardNo;
        this.accessCode = validCode;
        settingPresenter.bindRelationship(bindRequest);
    }

    /**
     * Builds a new dialog on each call. Confirm sends bindCardAccount. Cancel dismisses the dialog
     * and finishes the screen only while the dialog is still showing.
     */
    private void showSwitchCardTips(){
        ConfirmDialog2 switchCardDialog = new ConfirmDialog2(this);
        switchCardDialog.setMessage(getString(R.string.setting_card_manage_switch_card_tips));
        switchCardDialog.setListener(new ConfirmDialog2.DialogListener() {
            @Override
            public void onConfirm() {
                bindCardAccount();
            }

            @Override
            public void onCancel() {
                if (switchCardDialog != null && switchCardDialog.isShowing()){
                    switchCardDialog.dismiss();
                    AddCardActivity.this.finish();
                }
            }
        });
        switchCardDialog.show();
    }

    /**
     * Takes the card from iccid and accessCode saved by the last successful submitBind, not from
     * the input fields, which may have been reset by then; the reply comes back through onMessage.
     */
    private void bindCardAccount(){
        String token = UserSessionManager.getInstance().getLoginToken();
        String accountName = UserSessionManager.getInstance().getOpenId();
        BindAccountInput request = new BindAccountInput();
        request.accessToken = token;
        request.accountType = 103;
        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
            accountName = UserSessionManager.getInstance().getFullPhone();
            request.accountType = 104;
        }
        request.accountName = accountName;
        request.iccid = iccid;
        request.accessCode = accessCode;
        KeyboardUtil.hideKeyboard(this);
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        cardPresenter.bindAccount(request);
    }

    private boolean hasCameraPermission(){
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The dialog and its listener are created once and reused.
     */
    private void showCameraDialog(){
        if (cameraTipDialog == null) {
            cameraTipDialog = new ConfirmDialog2(this, R.layout.layout_context_camear);
            cameraTipDialog.setContentText(getString(R.string.hint_globalcard_camera));
            cameraTipDialog.setListener(new ConfirmDialog2.DialogListener() {
                @Override
                public void onConfirm() {
                    // With permission held, it sets the LocalPrefs flag and starts the scanner.
                    // Without it, it asks the system, and onRequestPermissionsResult continues
                    // from there. Cancel does nothing.
                    if (hasCameraPermission()){
                        if (PermissionUtils.hasPermissions(AddCardActivity.this, Manifest.permission.CAMERA)){
                            LocalPrefs.setFirstBindCardCamera(AddCardActivity.this, true);
                            startActivityForResult(new Intent(AddCardActivity.this, CaptureActivity.class), 1001);
                        }
                    } else {
                        requestCameraPermission(AddCardActivity.this);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
        if (!cameraTipDialog.isShowing()) {
            cameraTipDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_select:
                // When LocalPrefs.isFirstBindCardCamera is true, the explanation dialog is skipped
                // and the scanner starts or permission is requested directly. Otherwise
                // showCameraDialog runs; its confirm path and the permission-result path set that
                // flag before starting the scanner.
                if (LocalPrefs.isFirstBindCardCamera(this)) {
                    if (hasCameraPermission()){
                        startActivityForResult(new Intent(this, CaptureActivity.class), 1001);
                    } else {
                        requestCameraPermission(this);
                    }
                } else {
                    showCameraDialog();
                }
                break;
            case R.id.by_card:
                // Asks ActivityStack to refresh the main tabs; this screen stays open.
                ActivityStack.getInstance().refreshMainTabs();
                break;
            case R.id.btn_immediately_binding:
                submitBind();
                break;
            case R.id.user_agreement:
                // Opens DescriptionActivity built with argument 4.
                Intent intent = DescriptionActivity.createIntent(this, 4);
                this.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what){
            // Shows the success dialog, passes the saved card to LoginPresenter, reloads user info
            // with argument 1, and 2500 ms later broadcasts 268435499, whose handler closes the
            // screen.
            case 268435472:
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                if (successDialog == null) {
                    successDialog = new MessageDialog(this);
                    successDialog.setMessage(getResources().getString(R.string.setting_card_manage_switch_card_ok));
                    successDialog.show();
                }
                accountPresenter.bindCard(iccid, accessCode);
                MessageBus.getInstance().broadcastDelayed(268435499, 2500L);
                cardPresenter.getUserInfo(1);
                break;
            // msg.obj is read as a String error code and trimmed. The listed codes show the
            // banner, any other code hides it, and a null obj shows a general error toast instead.
            case 268435473:
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                if (msg.obj != null) {
                    String errorCode = (String) msg.obj;
                    if (StringUtils.isNotEmpty(errorCode)) {
                        errorCode = errorCode.trim();
                    }
                    if ("431004".equals(errorCode)) {
                        abnormalView.setVisibility(View.VISIBLE);
                    } else if ("431006".equals(errorCode)) {
                        abnormalView.setVisibility(View.VISIBLE);
                    } else if ("431005".equals(errorCode)) {
                        abnormalView.setVisibility(View.VISIBLE);
                    } else if ("431007".equals(errorCode)) {
                        abnormalView.setVisibility(View.VISIBLE);
                    } else {
                        abnormalView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Toast.makeText(this, R.string.bind_card_error, Toast.LENGTH_SHORT).show();
                    abnormalView.setVisibility(View.INVISIBLE);
                }
                break;
            case 536870918:
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // Offers the second bind step only when submitBind has built a request with
                // operation 1.
                if (bindRequest != null && bindRequest.operation == 1) {
                    showSwitchCardTips();
                }
                // This setText passes through the watcher, which regroups the text and consumes
                // its own nested call; the code field is cleared.
                cardNoEdit.setText(StringUtils.formatWithSpaces("8985234000", 5));
                cardNoEdit.setSelection(cardNoEdit.getText().toString().length());
                verifyCodeEdit.setText("");
                break;
            // Same handling as 268435473, except that 427803 also shows the banner and 427804
            // shows a toast instead.
            case 536870919:
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                if (msg.obj != null) {
                    String errorCode = (String) msg.obj;
                    if (StringUtils.isNotEmpty(errorCode)) {
                        errorCode = errorCode.trim();
                    }
                    if ("431004".equals(errorCode)) {
                        abnormalView.setVisibility(View.VISIBLE);
                    } else if ("431006".equals(errorCode)) {
                        abnormalView.setVisibility(View.VISIBLE);
                    } else if ("431005".equals(errorCode)) {
                        abnormalView.setVisibility(View.VISIBLE);
                    } else if ("431007".equals(errorCode)) {
                        abnormalView.setVisibility(View.VISIBLE);
                    } else if ("427803".equals(errorCode)) {
                        abnormalView.setVisibility(View.VISIBLE);
                    } else if ("427804".equals(errorCode)) {
                        Toast.makeText(this, getString(R.string.more_than_maxnum_tips), Toast.LENGTH_SHORT).show();
                        abnormalView.setVisibility(View.INVISIBLE);
                    } else {
                        abnormalView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Toast.makeText(this, R.string.bind_card_error, Toast.LENGTH_SHORT).show();
                    abnormalView.setVisibility(View.INVISIBLE);
                }
                break;
            case 268435499:
                // Fires 2500 ms after the success message; it closes the success dialog and then
                // finishes the screen.
                if (successDialog != null){
                    successDialog.dismiss();
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any dialog still showing before super.onDestroy, so no dialog window outlives
        // the activity.
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        if (cameraTipDialog != null && cameraTipDialog.isShowing()){
            cameraTipDialog.dismiss();
        }
        if (successDialog != null && successDialog.isShowing()){
            successDialog.dismiss();
        }
        super.onDestroy();
    }
}
