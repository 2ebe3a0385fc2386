/*
 * Lets a signed-in user bind a 20-digit card number with a verification code; the number can be
 * typed or filled in by the scanner that CaptureActivity runs. The card field starts with
 * prefilled digits, and its TextWatcher reformats each edit or rolls it back. onClick checks the
 * card count limit, validates the fields and hands a BindAccountInput to MainView. Results come
 * back as bus messages in onMessage, which updates the dialogs and the state shared with onClick:
 * associatedCount and maxCountEnabled, which the card list query started by queryAssociatedCards
 * through ConfigModel sets. Camera permission and a stored LocalPrefs flag decide whether tapping
 * scan opens the scanner, asks for permission or shows a prompt first.
 */
package com.raltetec.globalcard.moudle.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.AssociatedCard;
import com.raltetec.globalcard.apigw.requestentity.BindAccountInput;
import com.raltetec.globalcard.apigw.requestentity.RelationshipManageInput;
import com.raltetec.globalcard.apigw.response.RelationshipManageResp;
import com.raltetec.globalcard.bus.MessageBus;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.common.views.dialog.ConfirmDialog2;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.common.views.dialog.MessageDialog;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.setting.activity.CardManagementActivity;
import com.raltetec.globalcard.moudle.setting.logic.ConfigModel;
import com.raltetec.globalcard.util.KeyboardUtil;
import com.raltetec.globalcard.util.LocalPrefs;
import com.raltetec.globalcard.util.PermissionUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.CacheUtil;
import com.raltetec.globalcard.util.UserSessionManager;
import com.raltetec.globalcard.zbar.CaptureActivity;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 邦定卡
 *
 */
public class BindCardFragment extends BaseFragment implements View.OnClickListener {
    // 卡号
    private EditText cardNoEditText;
    // 验证码
    private EditText verificationCodeEditText;
    //异常
    private RelativeLayout abnormalLayout;
    //同意协议
    private CheckBox agreementCheck;
    private TextView agreementText;
    private LoadingDialog loadingDialog;


    /**
     * Both are built on first use and then reused; cardDialog asks before scanning, and
     * maxCountDialog appears when the card limit is reached.
     */
    private ConfirmDialog2 cardDialog, maxCountDialog;
    /**
     * Shown after a successful bind and closed by a delayed bus message rather than by the user.
     */
    private MessageDialog resultDialog;
    private MainView bindPresenter;
    private ConfigModel relationPresenter;

    //扫码所需权限
    private static String[] cameraPermissions = {Manifest.permission.CAMERA};


    //设置标记控制字符串
    private boolean ignoreTextChange = true;
    /**
     * Set when a scan result arrives, so that beforeTextChanged skips recording lastText; the
     * formatting pass in onTextChanged clears it again.
     */
    private boolean scanned = false;

    /**
     * True after the card list query succeeds and false after it fails; while false, a bind tap
     * re-runs the query instead of checking the limit, and the tap stops there.
     */
    private boolean maxCountEnabled = true;

    /**
     * associatedCount is the size of the last card list the query returned. maxCardCount is the
     * limit last read from the session, no limit until one is read.
     */
    int associatedCount = 0;
    int maxCardCount = Integer.MAX_VALUE;

    /**
     * Reads the limit from the session as a decimal string and caches it in maxCardCount;
     * Integer.valueOf throws NumberFormatException on a non-numeric value. Example: a stored "5"
     * with associatedCount 5 shows the limit dialog, and onClick then stops. When the last query
     * failed, this method only restarts the query.
     */
    private void checkAssociatedLimit() {
        if (maxCountEnabled) {
            String associatedCardMaxCount = UserSessionManager.getInstance().getString("associatedCardMaxCount");
            if (StringUtils.isNotEmpty(associatedCardMaxCount)) {
                this.maxCardCount = Integer.valueOf(associatedCardMaxCount);
                if (associatedCount >= Integer.valueOf(associatedCardMaxCount)) {
                    showMaxCountDialog();
                }
            }
        } else {
            queryAssociatedCards();
        }
    }


    private void queryAssociatedCards() {
        // Only users with userStatus 1 are queried; for anyone else associatedCount keeps its
        // value and no loading dialog appears.
        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            if (!loadingDialog.isShowing() && !isActivityFinishing()) {
                loadingDialog.show();
            }
            // A null card list with operation 0 is the request form used for this query; the reply
            // lands in onMessage, which hides the loading dialog.
            submitRelationship(null, 0);
        }
    }

    /**
     * Builds a RelationshipManageInput from the session and sends it through ConfigModel; the
     * result is not returned but arrives later as a bus message.
     */
    private void submitRelationship(List<AssociatedCard> associatedCards, int operation) {
        String loginToken = UserSessionManager.getInstance().getLoginToken();
        String openId = UserSessionManager.getInstance().getOpenId();
        RelationshipManageInput relationshipManageInput = new RelationshipManageInput();
        relationshipManageInput.accessToken = loginToken;

        relationshipManageInput.accountType = 103;
        // userStatus 1 switches the account name to the full phone number and the type from 103 to
        // 104; the bind request in onClick applies the same rule.
        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
            openId = UserSessionManager.getInstance().getFullPhone();
            relationshipManageInput.accountType = 104;
        }

        relationshipManageInput.accountName = openId;
        relationshipManageInput.associatedCardList = associatedCards;
        relationshipManageInput.operation = operation;
        relationPresenter.sendRelationship(relationshipManageInput);
    }

    @Override
    protected void initLogics() {
        // onCreateView uses relationPresenter at once through queryAssociatedCards, so it has to
        // be set by then.
        bindPresenter = getLogic(MainView.class);
        relationPresenter = getLogic(ConfigModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bind_card, container, false);
        context = rootView.getContext();
        setTextById(R.id.tv_title, getString(R.string.internet_title));
        setBackButtonVisible(false);
        // Starts the card list query before the views are looked up; its result only touches the
        // count fields and the loading dialog.
        queryAssociatedCards();


        rootView.findViewById(R.id.btn_select).setOnClickListener(this);
        rootView.findViewById(R.id.by_card).setOnClickListener(this);
        Button btn = (Button) rootView.findViewById(R.id.btn_immediately_binding);
        btn.setOnClickListener(this);
        abnormalLayout = (RelativeLayout) rootView.findViewById(R.id.abnormal);
        cardNoEditText = (EditText) rootView.findViewById(R.id.net_et_card_text);
        agreementCheck = (CheckBox) rootView.findViewById(R.id.cb_agreement);
        //新增协议
        agreementText = (TextView) rootView.findViewById(R.id.user_agreement);
        //卡的格式化
        String card = "8985234000";
        // The field starts with these ten prefilled digits and the cursor at the end, so the user
        // types the rest; a bind needs 20 digits once spaces are removed.
        cardNoEditText.setText(StringUtils.formatWithSpaces(card, 5));
        //光标位置
        cardNoEditText.setSelection(cardNoEditText.getText().toString().length());
        //粘贴
        cardNoEditText.setLongClickable(false);
        // With long-press and selection turned off, plus the empty action mode callback below, no
        // copy or paste menu can be opened on this field.
        cardNoEditText.setTextIsSelectable(false);
        agreementText.setOnClickListener(this);
        // 设置空的长按事件,屏蔽系统弹出框
        cardNoEditText.setCustomSelectionActionModeCallback(createEmptyActionCallback());
        // Keeps the number formatted and guards the first positions. Calling setText inside
        // onTextChanged fires this watcher again synchronously. Because ignoreTextChange is
        // flipped to false before that call, the nested pass only flips it back to true, so each
        // edit is rewritten once.
        cardNoEditText.addTextChangedListener(new TextWatcher() {
            String lastText;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // The old text is saved only when the cursor sat before position 12 and the change
                // is not a scan; an empty lastText later means the edit is accepted.
                if (cardNoEditText.getSelectionEnd() < 12) {
                    if (!scanned) {
                        lastText = charSequence.toString();
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (abnormalLayout.getVisibility() == View.VISIBLE) {
                    abnormalLayout.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(charSequence)) {
                    //是否检测
                    if (ignoreTextChange) {
                        //拦截输入修改文本
                        ignoreTextChange = false;
                        // An edit that started before position 12 is undone by restoring lastText,
                        // unless it leaves the cursor exactly at 12, in which case the new text is
                        // kept and reformatted. Example: typing one character with the cursor at
                        // 11 moves it to 12 and is kept; deleting inside the first 12 positions is
                        // rolled back.
                        if (!TextUtils.isEmpty(lastText)) {
                            //是否格式化
                            if (cardNoEditText.getSelectionEnd() == 12) {
                                cardNoEditText.setText(StringUtils.formatWithSpaces(charSequence.toString(), 5));
                            } else {
                                cardNoEditText.setText(StringUtils.formatWithSpaces(lastText, 5));
                            }
                            //光标所在最后一位
                            cardNoEditText.setSelection(cardNoEditText.getText().toString().length());
                            // Cleared so that a later edit is not rolled back to this old text.
                            lastText = "";
                        } else {
                            // Edits made at or past position 12, and scanned numbers, are accepted
                            // as they are and only reformatted.
                            cardNoEditText.setText(StringUtils.formatWithSpaces(charSequence.toString(), 5));
                            cardNoEditText.setSelection(cardNoEditText.getText().toString().length());
                            // The scan has now been formatted, so later edits are guarded again.
                            scanned = false;
                        }
                    } else {
                        ignoreTextChange = true;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        verificationCodeEditText = (EditText) rootView.findViewById(R.id.internet_et_verification_code);
        verificationCodeEditText.setLongClickable(false);
        verificationCodeEditText.setTextIsSelectable(false);
        // 设置空的长按事件,屏蔽系统弹出框
        verificationCodeEditText.setCustomSelectionActionModeCallback(createEmptyActionCallback());
        // Only hides the error layout, so a stale error vanishes as soon as the code is edited.
        verificationCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (abnormalLayout.getVisibility() == View.VISIBLE) {
                    abnormalLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return rootView;

    }

    //屏蔽系统的长按事件
    private ActionMode.Callback createEmptyActionCallback() {
        // Returning false from onCreateActionMode cancels the action mode, so no copy or paste
        // menu appears on the fields that use this callback.
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_immediately_binding:
                if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
                    checkAssociatedLimit();
                    // The click stops when the last query failed, since checkAssociatedLimit has
                    // just started a new one, or when the limit is reached. With no stored limit,
                    // maxCardCount keeps its last value, no limit at first, so the bind goes on.
                    if (!maxCountEnabled || associatedCount >= maxCardCount) {
                        break;
                    }
                }
                // Spaces added by formatting are stripped before the length check; for example,
                // the ten prefilled digits plus ten typed digits make the required 20. The checks
                // run in order (empty number, length, empty code, session, agreement), and the
                // first failure ends the tap.
                String cardNO = cardNoEditText.getText().toString().replace(" ", "");
                if (StringUtils.isEmpty(cardNO)) {
                    Toast.makeText(getActivity(), R.string.bind_card_input_cardno_hint, Toast.LENGTH_SHORT).show();
                } else if (cardNO.length() != 20) {
                    Toast.makeText(getActivity(), R.string.bind_card_card_no_tip, Toast.LENGTH_SHORT).show();
                } else {
                    String accessCode = verificationCodeEditText.getText().toString();
                    if (StringUtils.isEmpty(accessCode)) {
                        Toast.makeText(getActivity(), R.string.bind_card_vlid_code_tip, Toast.LENGTH_SHORT).show();
                    } else {
                        // When there is neither a login token nor an open id, the tap ends without
                        // any message.
                        if (StringUtils.isEmpty(UserSessionManager.getInstance().getLoginToken()) && StringUtils.isEmptyOrNullText(UserSessionManager.getInstance().getOpenId())) {
                            break;
                        }
                        if (!agreementCheck.isChecked()) {
                            Toast.makeText(getActivity(), R.string.check_user_agreement, Toast.LENGTH_SHORT).show();
                            break;
                        }

                        String loginToken = UserSessionManager.getInstance().getLoginToken();
                        String openId = UserSessionManager.getInstance().getOpenId();
                        BindAccountInput bindAccountInput = new BindAccountInput();
                        bindAccountInput.accessToken = loginToken;
                        bindAccountInput.accountType = 103;
                        // Uses the same account rule as submitRelationship: userStatus 1 sends the
                        // full phone number with type 104.
                        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
                            openId = UserSessionManager.getInstance().getFullPhone();
                            bindAccountInput.accountType = 104;
                        }


                        bindAccountInput.accountName = openId;
                        bindAccountInput.iccid = cardNO;
                        bindAccountInput.accessCode = accessCode;
                        // The loading dialog opened here is closed in onMessage by either of the
                        // bind result messages.
                        KeyboardUtil.hideKeyboard(getActivity());
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(getActivity());
                        }
                        if (!loadingDialog.isShowing() && !isActivityFinishing()) {
                            loadingDialog.show();
                        }

                        // 开始绑定
                        bindPresenter.bindAccount(bindAccountInput);
                    }
                }
                break;
            // When the LocalPrefs flag is set, the scanner opens at once or permission is
            // requested; otherwise a prompt dialog comes first, and confirming it sets the flag.
            case R.id.btn_select:
                //点击扫码
                if (LocalPrefs.isFirstBindCardCamera(context)) {
                    if (hasCameraPermission()) {
                        // Request code 1001 is the one onActivityResult checks for a scan.
                        startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 1001);
                    } else {
                        requestCameraPermission();
                    }
                } else {
                    //扫码弹出框
                    showScanDialog();
                }
                break;
            // Casts the host activity to MainTabActivity, so this tap requires the fragment to be
            // hosted there.
            case R.id.by_card:
                ((MainTabActivity) getActivity()).selectMallTab();
                break;
            case R.id.user_agreement:
                //用户协议
                Intent mintent = DescriptionActivity.createIntent(getActivity(), 4);
                startActivity(mintent);
                break;
        }
    }

    private boolean hasCameraPermission() {
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestCameraPermission() {
        // Request code 1 is the one matched in onRequestPermissionsResult.
        requestPermissions(cameraPermissions, 1);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_SCANNED carries a scan. The number comes through CacheUtil under "result",
        // not through the intent.
        if (requestCode == 1001 && resultCode == CaptureActivity.RESULT_SCANNED) {
            // 读取扫码得到的卡号
            String result = (String) CacheUtil.get("result");
            if (!TextUtils.isEmpty(result)) {
                result = result.trim();
            }
            scanned = true;
            Pattern p = Pattern.compile("[0-9]*");
            // Only a trimmed value of exactly 20 digits is placed in the field; anything else
            // leaves the field as it was. The setText runs through the card watcher, which formats
            // the number because scanned is set.
            if (StringUtils.isNotEmpty(result) && result.length() == 20 && p.matcher(result).matches()) {
                cardNoEditText.setText(result);
            }
            // Removed so that an old result cannot be read on a later scan.
            CacheUtil.remove("result");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant, if the flag is not yet set, it is set here before the scanner
                    // opens, so later taps skip the prompt dialog.
                    if (LocalPrefs.isFirstBindCardCamera(context)) {
                        startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 1001);
                    } else {
                        if (PermissionUtils.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
                            // 用户允许改权限
                            LocalPrefs.setFirstBindCardCamera(context, true);
                            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 1001);
                        }
                    }
                }
                break;
        }
    }


    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        switch (message.what) {
            // Resets the fields to the prefilled digits and an empty code. The result dialog
            // ignores back presses and outside taps and is closed by the delayed message below.
            case 268435472:
                //绑定成功
                hideLoading();
                cardNoEditText.setText(StringUtils.formatWithSpaces("8985234000", 5));
                cardNoEditText.setSelection(cardNoEditText.getText().toString().length());
                verificationCodeEditText.setText("");
                if (resultDialog == null) {
                    resultDialog = new MessageDialog(getActivity());
                }
                if (!resultDialog.isShowing() && !isActivityFinishing()) {
                    resultDialog.setCanceledOnTouchOutside(false);
                    resultDialog.setCancelable(false);
                    resultDialog.show();
                }
                // Posts the close message after 2500 ms; the next case dismisses the dialog when
                // that message arrives.
                MessageBus.getInstance()
                        .broadcastDelayed(268435499, 2500L);
                break;
            case 268435499:
                // 关闭绑定结果弹框
                if (resultDialog != null) {
                    resultDialog.dismiss();
                }
                break;
            case 268435473:
                // 绑卡失败
                hideLoading();
                // message.obj is expected to hold the error code as a string. The four listed
                // codes, after trimming, show the abnormal layout without a toast; any other code,
                // or no code, shows the generic toast and hides the layout.
                if (message.obj != null) {
                    String errorCode = (String) message.obj;
                    if (StringUtils.isNotEmpty(errorCode)) {
                        errorCode = errorCode.trim();
                    }
                    if ("431004".equals(errorCode)) {
                        abnormalLayout.setVisibility(View.VISIBLE);
                    } else if ("431006".equals(errorCode)) {
                        abnormalLayout.setVisibility(View.VISIBLE);
                    } else if ("431005".equals(errorCode)) {
                        abnormalLayout.setVisibility(View.VISIBLE);
                    } else if ("431007".equals(errorCode)) {
                        abnormalLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getActivity(), R.string.bind_card_error, Toast.LENGTH_SHORT).show();
                        abnormalLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.bind_card_error, Toast.LENGTH_SHORT).show();
                    abnormalLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case 536870918:
                // 关联卡查询成功
                RelationshipManageResp relationshipManageResp = (RelationshipManageResp) message.obj;
                // A null response or a null list leaves associatedCount unchanged; otherwise the
                // count is the list size, which the next bind tap compares with maxCardCount.
                if (relationshipManageResp != null) {
                    if (relationshipManageResp.associatedCardList != null) {
                        associatedCount = relationshipManageResp.associatedCardList.size();
                    }
                }
                hideLoading();
                // Re-enables the limit check that onClick performs.
                maxCountEnabled = true;
                break;
            case 536870919:
                // 关联卡查询失败
                maxCountEnabled = false;
                hideLoading();
                break;
            default:
                break;
        }
    }

    private void showScanDialog() {
        if (cardDialog == null) {
            cardDialog = new ConfirmDialog2(getContext(), R.layout.layout_context_camear);
            cardDialog.setMessage(getString(R.string.hint_globalcard_camera));
            cardDialog.setDialogListener(new ConfirmDialog2.DialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // If permission is granted, the flag is set so later taps open the scanner
                    // without this prompt, and the scan starts; if not, permission is requested
                    // and onRequestPermissionsResult continues from there.
                    if (hasCameraPermission()) {
                        if (PermissionUtils.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
                            // 用户允许改权限
                            LocalPrefs.setFirstBindCardCamera(context, true);
                            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 1001);
                        }
                    } else {
                        requestCameraPermission();
                    }
                }
            });
        }
        if (!cardDialog.isShowing() && !isActivityFinishing()) {
            cardDialog.show();
        }
    }

    /**
     * Confirm closes the dialog and opens CardManagementActivity; cancel only closes it.
     */
    private void showMaxCountDialog() {
        if (maxCountDialog == null) {
            maxCountDialog = new ConfirmDialog2(getContext());
            maxCountDialog.getView().findViewById(R.id.rl_title).setVisibility(View.GONE);
            maxCountDialog.setContent(getString(R.string.more_than_maxnum_tips));
            maxCountDialog.setConfirmText(getString(R.string.del_card));
            maxCountDialog.setDialogListener(new ConfirmDialog2.DialogListener() {
                @Override
                public void onCancel() {
                    if (maxCountDialog != null && maxCountDialog.isShowing()) {
                        maxCountDialog.dismiss();
                    }
                }

                @Override
                public void onConfirm() {
                    if (maxCountDialog != null && maxCountDialog.isShowing()) {
                        maxCountDialog.dismiss();
                    }
                    getActivity().startActivity(new Intent(getContext(), CardManagementActivity.class));
                }
            });
        }
        if (!maxCountDialog.isShowing() && !isActivityFinishing()) {
            maxCountDialog.show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, so the card count is re-queried whenever the tab changes
        // visibility (for userStatus 1 only).
        queryAssociatedCards();
        if (!hidden) {
            // The fields are reset only when a non-empty himsi is stored in the session.
            if (!"".equals(UserSessionManager.getInstance().getHimsi()) &&
                    UserSessionManager.getInstance().getHimsi() != null) {
                String card = "8985234000";
                //重新显示时清空输入的卡号和验证码
                cardNoEditText.setText(StringUtils.formatWithSpaces(card, 5));
                cardNoEditText.setSelection(cardNoEditText.getText().toString().length());
                verificationCodeEditText.setText("");
            }

        }
    }

    /**
     * Creates the dialog only while the fragment is attached to an activity, and never shows it
     * while that activity is finishing.
     */
    public void showLoading() {
        if (loadingDialog == null && getActivity() != null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (loadingDialog != null && !loadingDialog.isShowing() && !isActivityFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dismisses the dialogs that are still showing before the view goes away.
     */
    @Override
    public void onDestroyView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (cardDialog != null && cardDialog.isShowing()) {
            cardDialog.dismiss();
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
