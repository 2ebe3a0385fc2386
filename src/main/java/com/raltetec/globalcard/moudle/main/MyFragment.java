/*
 * Builds the personal "my" tab, which shows the bound card's number and verify code, the login
 * label, an auto-surf switch and rows that open other screens. onCreateView caches the views,
 * wires the clicks and fills the card text. onResume and onHiddenChanged then recompute which rows
 * show from UserSessionManager state: the himsi value, userStatus and isBJMobilePhoneNum. Clicks
 * either start activities or ask the MainView presenter to unbind or to change the service usage
 * mode. The presenter's results come back as Messages to handleMessage, which updates the cached
 * user info and the views. ignoreSwitchChange and detaching autoSurfListener keep setChecked calls
 * made by the code from sending requests.
 */
package com.raltetec.globalcard.moudle.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.AccountInfo;
import com.raltetec.globalcard.apigw.entity.IdentityInfo;
import com.raltetec.globalcard.apigw.exception.ServerException;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.account.AccountInfoActivity;
import com.raltetec.globalcard.moudle.account.LoginActivity;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.setting.activity.AboutActivity;
import com.raltetec.globalcard.moudle.setting.activity.CardManagementActivity;
import com.raltetec.globalcard.moudle.setting.activity.CustomerServerActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyAddressActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyMealActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyOrdersActivity;
import com.raltetec.globalcard.moudle.setting.activity.OperatorsActivity;
import com.raltetec.globalcard.moudle.setting.activity.PrivacyActivity;
import com.raltetec.globalcard.moudle.setting.activity.ProductIntroduceActivity;
import com.raltetec.globalcard.moudle.setting.activity.SettingActivity;
import com.raltetec.globalcard.moudle.shoping.activity.ProductCardActivity;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.ToastUtils;
import com.raltetec.globalcard.util.UserSessionManager;

/**
 * 我的
 */

public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receives the card-number label plus the account name in refreshCardInfo; onResume and
     * onHiddenChanged decide whether it shows.
     */
    private TextView tvAccountName;
    /**
     * This class never sets its text, only whether it shows.
     */
    private TextView tvAccountName2;
    /**
     * Receives the verify-code label plus the "verifyCode" value from the chosen account's ext map
     * in refreshCardInfo.
     */
    private TextView tvCardVerifyCode;
    private TextView tvCardVerifyCode2;
    private TextView tvNewVersion;
    private ImageView ivNewVersion;

    /**
     * Carries two listeners. The click listener reverts a toggle when no card is bound. The
     * checked-change listener, autoSurfListener, is attached or detached depending on whether a
     * himsi value exists.
     */
    private ToggleButton toggleAutoSurf;

    /**
     * Created in initPresenter. It receives unbindHimsi and setServiceUsageMode calls and reports
     * the results back through handleMessage.
     */
    private MainView presenter;

    private RelativeLayout rlBuyCard;
    private RelativeLayout rlMyTopCard;

    private RelativeLayout rlBindCard;

    private RelativeLayout rlUnbindCard;

    private RelativeLayout rlMyOrders;
    private LinearLayout llSetting;

    private RelativeLayout rlMyMeal;

    private RelativeLayout rlMyAddress;

    private RelativeLayout rlMyCustomer;

    private RelativeLayout rlMyShare;

    private RelativeLayout rlMyAbout;
    /**
     * Created lazily on the first showLoading call while an activity is attached, then reused.
     */
    private LoadingDialog loadingDialog;
    private LinearLayout llAddress;
    private LinearLayout llAutoSurf;
    /**
     * Set just before the switch is forced back to the saved state after a failed request. The
     * next checked-change event clears it and sends no request. It is otherwise cleared only by
     * the success message, so if forcing the state changes nothing, the flag stays set until the
     * next toggle.
     */
    private boolean ignoreSwitchChange;

    /**
     * Each change event that arrives while the flag is clear sends the new checked state to the
     * presenter. When the flag is set, that single event is dropped and the flag cleared, so only
     * one forced change is skipped.
     */
    private CompoundButton.OnCheckedChangeListener autoSurfListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!ignoreSwitchChange) {
                presenter.setServiceUsageMode(isChecked);
            } else {
                ignoreSwitchChange = false;
            }
        }
    };
    private TextView  tvSettingLogin;
    private TextView tvLogin;

    /**
     * Stores the MainView presenter that the click handlers and autoSurfListener call.
     */
    @Override
    protected void initPresenter() {
        presenter = createPresenter(MainView.class);
    }

    /**
     * initViews must run before the lines below, because it assigns tvLogin and the text views
     * that refreshCardInfo writes to. The buy-card row is hidden but keeps a click listener, so it
     * works again if it is made visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        initViews(rootView);
        setViewText(R.id.tv_title, getString(R.string.my_title));
        setBackButtonVisible(false);

        llAddress = (LinearLayout) rootView.findViewById(R.id.my_ll_address);
        llAddress.setOnClickListener(this);

        (rootView.findViewById(R.id.setting_item_ll_customer_service)).setOnClickListener(this);
        (rootView.findViewById(R.id.settingitem_ll_meal)).setOnClickListener(this);
        (rootView.findViewById(R.id.rl_buy_card)).setVisibility(View.GONE);
        (rootView.findViewById(R.id.rl_buy_card)).setOnClickListener(this);
        (rootView.findViewById(R.id.rl_my_abount)).setOnClickListener(this);
        (rootView.findViewById(R.id.rl_my_operators)).setOnClickListener(this);
        (rootView.findViewById(R.id.rl_my_product_intro)).setOnClickListener(this);
        (rootView.findViewById(R.id.rl_card_management)).setOnClickListener(this);
        (rootView.findViewById(R.id.rl_my_privacy)).setOnClickListener(this);
        // tvLogin was assigned in initViews. Its click opens either the account screen or the
        // login screen, depending on userStatus.
        tvLogin.setOnClickListener(this);

        // Fills the card number, verify code and bind rows from the cached session before the view
        // is returned.
        refreshCardInfo();
        return rootView;
    }

    /**
     * Looks up and caches the views, then sets the first state of the login label, auto-surf row,
     * new-version marker and meal/operators rows from the session.
     */
    private void initViews(View v) {

        tvAccountName = (TextView) v.findViewById(R.id.setting_tv_associated_account);
        tvAccountName2 = (TextView) v.findViewById(R.id.setting_tv_associated_account2);
        tvCardVerifyCode = (TextView) v.findViewById(R.id.tv_card_vlid_code);
        tvCardVerifyCode2 = (TextView) v.findViewById(R.id.tv_card_vlid_code2);
        rlBindCard = (RelativeLayout) v.findViewById(R.id.ll_bind_card);
        rlUnbindCard = (RelativeLayout) v.findViewById(R.id.ll_unbind_card);
        tvLogin = (TextView) v.findViewById(R.id.login_tv);
        // Default logged-out label. It is replaced with the phone number just below when the user
        // is logged in.
        tvLogin.setText(getString(R.string.login) + " >");

        // A click here calls presenter.unbindHimsi straight away without showing the loading
        // dialog, unlike the ll_settting_login path.
        v.findViewById(R.id.rl_ubind_card).setOnClickListener(MyFragment.this);

        rlBuyCard = (RelativeLayout) v.findViewById(R.id.rl_buy_card);
        rlMyOrders = (RelativeLayout) v.findViewById(R.id.rl_my_orders);
        rlMyOrders.setOnClickListener(this);
        rlMyMeal = (RelativeLayout) v.findViewById(R.id.rl_my_meal);

        rlMyAddress = (RelativeLayout) v.findViewById(R.id.rl_my_address);

        rlMyCustomer = (RelativeLayout) v.findViewById(R.id.rl_my_customer);
        rlMyShare = (RelativeLayout) v.findViewById(R.id.rl_my_share);
        rlMyAbout = (RelativeLayout) v.findViewById(R.id.rl_my_abount);
        llSetting = (LinearLayout) v.findViewById(R.id.person_item_ll_setting);
        tvNewVersion = (TextView) v.findViewById(R.id.had_newversion_tv);
        ivNewVersion = (ImageView) v.findViewById(R.id.had_newversion_img);
        llSetting.setOnClickListener(this);
        rlMyTopCard = (RelativeLayout) v.findViewById(R.id.rl_my_top_card);
        llAutoSurf = (LinearLayout) v.findViewById(R.id.ll_auto_surf);
        toggleAutoSurf = (ToggleButton) v.findViewById(R.id.cb_auto_surf);
        v.findViewById(R.id.ll_settting_login).setOnClickListener(this);
        tvSettingLogin = (TextView) v.findViewById(R.id.tv_setting_login);
        // By the time this runs, ToggleButton has already flipped its checked state. With an empty
        // himsi, the flip is undone by setting the opposite state. refreshAutoSurfVisibility
        // leaves no checked-change listener attached in that case, so neither change sends a
        // request.
        toggleAutoSurf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(UserSessionManager.getInstance().getHimsi())) {
                    ToastUtils.showToast(getActivity(), R.string.need_to_bind_card, Toast.LENGTH_SHORT);
                    toggleAutoSurf.setChecked(!toggleAutoSurf.isChecked());
                }
            }
        });
        // Must run after toggleAutoSurf and llAutoSurf are assigned above.
        refreshAutoSurfVisibility();
        // Example: a saved full phone and userStatus 1 give the label "+" + phone + ">".
        // getUserInfo() is dereferenced, so it must return non-null here.
        if (!TextUtils.isEmpty(UserSessionManager.getInstance().getFullPhone()) && UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
            tvLogin.setText("+" + UserSessionManager.getInstance().getFullPhone() + ">");
        }
        // The new-version icon and text are shown when the "IS_HAD_NEWVERSION" session string is
        // neither null nor empty. Nothing in this class hides them again.
        if (UserSessionManager.getInstance().getString("IS_HAD_NEWVERSION") != null && !"".equals(UserSessionManager.getInstance().getString("IS_HAD_NEWVERSION"))) {
            ivNewVersion.setVisibility(View.VISIBLE);
            tvNewVersion.setVisibility(View.VISIBLE);
        }
        // Only shows the meal and operators rows. Hiding them is left to onResume, onHiddenChanged
        // and handleMessage.
        if (!"".equals(UserSessionManager.getInstance().getHimsi()) && UserSessionManager.getInstance().getHimsi() != null) {
            rlMyMeal.setVisibility(View.VISIBLE);
            v.findViewById(R.id.my_ll_operators).setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a bound card, the switch is synced from the saved user info before the listener is
     * attached, so that setChecked fires no request. Without one, the row is hidden and the
     * listener removed.
     */
    private void refreshAutoSurfVisibility() {
        if (StringUtils.isNotEmpty(UserSessionManager.getInstance().getHimsi())) {
            syncAutoSurfSwitch(UserSessionManager.getInstance().getUserInfo());
            llAutoSurf.setVisibility(View.VISIBLE);
            toggleAutoSurf.setOnCheckedChangeListener(autoSurfListener);
        } else {
            llAutoSurf.setVisibility(View.GONE);
            toggleAutoSurf.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Example: a serviceUsageMode of "1" checks the switch. "0", null or any other value unchecks
     * it. A null info leaves the switch unchanged. If a checked-change listener is attached and
     * the state really changes, that listener fires.
     */
    private void syncAutoSurfSwitch(UserInfoResp info) {
        if (info != null) {
            if (StringUtils.isNotEmpty(info.serviceUsageMode) && "1".equals(info.serviceUsageMode)) {
                toggleAutoSurf.setChecked(true);
            } else {
                toggleAutoSurf.setChecked(false);
            }
        }
    }

    /**
     * hideLoading runs for every message, whatever its code, so any result closes the dialog
     * opened by showLoading. The default branch hands the message to super a second time.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        hideLoading();
        switch (msg.what) {
            case -1610612733:
                // 加载成功
                ignoreSwitchChange = false;
                // msg.obj carries the Boolean state that was requested; a null would fail on
                // unboxing. The state is stored as "1" or "0" in the cached user info and saved.
                // The switch normally already shows that state, so the sync after it fires no
                // change event.
                UserInfoResp userInfo = UserSessionManager.getInstance().getUserInfo();
                boolean isAutoSurfOn = (boolean) msg.obj;
                if (isAutoSurfOn) {
                    userInfo.serviceUsageMode = "1";
                } else {
                    userInfo.serviceUsageMode = "0";
                }
                UserSessionManager.getInstance().saveUserInfo(userInfo);
                syncAutoSurfSwitch(UserSessionManager.getInstance().getUserInfo());
                break;
            case -1610612732:
                // auto-surf switch request failed: restore the saved state
                Exception e = (Exception) msg.obj;
                // The flag is set before the sync so that the change event from restoring the
                // saved state is dropped instead of sending a new request.
                ignoreSwitchChange = true;
                syncAutoSurfSwitch(UserSessionManager.getInstance().getUserInfo());
                // Read after the restore, so the toast is chosen from the saved state. Example:
                // the user switches on, the request fails and the saved mode is "0". The switch
                // goes back to unchecked, isChecked is false, and switch_close_error is shown.
                boolean isChecked = toggleAutoSurf.isChecked();
                if (e != null && e instanceof ServerException) {
                    // A ServerException with code "410000" gets its own message. Other codes, and
                    // exceptions that are not ServerException, get the open or close message
                    // chosen by the restored state.
                    if ("410000".equals(((ServerException) e).code)) {
                        ToastUtils.showToast(getContext(), R.string.vip_switch_not_error, Toast.LENGTH_SHORT);
                        break;
                    } else if (isChecked) {
                        ToastUtils.showToast(getContext(), R.string.switch_open_error, Toast.LENGTH_SHORT);
                        break;
                    } else {
                        ToastUtils.showToast(getContext(), R.string.switch_close_error, Toast.LENGTH_SHORT);
                        break;
                    }
                } else if (isChecked) {
                    ToastUtils.showToast(getContext(), R.string.switch_open_error, Toast.LENGTH_SHORT);
                    break;
                } else {
                    ToastUtils.showToast(getContext(), R.string.switch_close_error, Toast.LENGTH_SHORT);
                    break;

                }

            case 268435489:
                // unbinding failed
                Toast.makeText(getActivity(), getResources().getString(R.string.unbind_fail), Toast.LENGTH_SHORT).show();
                break;
            case 268435457:
                // user info received
                UserInfoResp reps = UserSessionManager.getInstance().getUserInfo();
                if (reps != null && StringUtils.isNotEmpty(reps.himsi)) {
                    llAutoSurf.setVisibility(View.VISIBLE);
                    toggleAutoSurf.setOnCheckedChangeListener(null);
                    syncAutoSurfSwitch(UserSessionManager.getInstance().getUserInfo());
                    toggleAutoSurf.setOnCheckedChangeListener(autoSurfListener);
                } else {
                    llAutoSurf.setVisibility(View.GONE);
                    toggleAutoSurf.setOnCheckedChangeListener(null);
                }
                // The same login-label rule as in initViews, but it also resets the label to the
                // logged-out text.
                if (!TextUtils.isEmpty(UserSessionManager.getInstance().getFullPhone()) && UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
                    tvLogin.setText("+" + UserSessionManager.getInstance().getFullPhone() + ">");
                } else {
                    tvLogin.setText(getString(R.string.login) + ">");
                }
                refreshCardInfo();
                break;
            case 268435488:
                //移除监听 防止走toggle的 setChecked
                toggleAutoSurf.setOnCheckedChangeListener(null);
                // Meal and operators rows are hidden when himsi is empty or null, or when
                // userStatus is not 1. The auto-surf row is hidden in every case.
                if ("".equals(UserSessionManager.getInstance().getHimsi()) || UserSessionManager.getInstance().getHimsi() == null || UserSessionManager.getInstance().getUserInfo().userStatus != 1) {
                    rlMyMeal.setVisibility(View.GONE);
                    rootView.findViewById(R.id.my_ll_operators).setVisibility(View.GONE);
                }
                llAutoSurf.setVisibility(View.GONE);
                refreshCardInfo();
                break;
            case 268435472:
                // Attaches the listener and shows the row without syncing the switch from the
                // session, so the switch keeps whatever state it had.
                toggleAutoSurf.setOnCheckedChangeListener(autoSurfListener);
                llAutoSurf.setVisibility(View.VISIBLE);
                refreshCardInfo();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * The row visibility is recomputed on both hiding and showing. The card text is refreshed only
     * when the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!"".equals(UserSessionManager.getInstance().getHimsi()) && UserSessionManager.getInstance().getHimsi() != null) {
            rlMyMeal.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.my_ll_operators).setVisibility(View.VISIBLE);
        } else {
            rlMyMeal.setVisibility(View.GONE);
            rootView.findViewById(R.id.my_ll_operators).setVisibility(View.GONE);
        }

        // userStatus 1 shows card management and hides the login/bind row. Any other status does
        // the reverse.
        if (1 == UserSessionManager.getInstance().getUserInfo().userStatus) {
            rootView.findViewById(R.id.rl_card_management).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_settting_login).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.rl_card_management).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_settting_login).setVisibility(View.VISIBLE);
        }

        // For a logged-in user whose isBJMobilePhoneNum is "1", the login row, card management and
        // all four card text views are hidden, overriding the block above.
        if ("1".equals(UserSessionManager.getInstance().getUserInfo().isBJMobilePhoneNum) && 1 == UserSessionManager.getInstance().getUserInfo().userStatus) {
            rootView.findViewById(R.id.ll_settting_login).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_card_management).setVisibility(View.GONE);
            tvAccountName.setVisibility(View.GONE);
            tvAccountName2.setVisibility(View.GONE);
            tvCardVerifyCode.setVisibility(View.GONE);
            tvCardVerifyCode2.setVisibility(View.GONE);
        } else {
            // Both branches show the verify-code views and tvAccountName. Only the unbound branch
            // also shows tvAccountName2, so with a bound card it keeps whatever visibility it had
            // before.
            if (!"".equals(UserSessionManager.getInstance().getHimsi()) && UserSessionManager.getInstance().getHimsi() != null) {
                //已经绑定
                tvCardVerifyCode.setVisibility(View.VISIBLE);
                tvCardVerifyCode2.setVisibility(View.VISIBLE);
                tvAccountName.setVisibility(View.VISIBLE);
            } else {
                //未绑定
                tvCardVerifyCode.setVisibility(View.VISIBLE);
                tvCardVerifyCode2.setVisibility(View.VISIBLE);
                tvAccountName.setVisibility(View.VISIBLE);
                tvAccountName2.setVisibility(View.VISIBLE);
            }
            if (1 != UserSessionManager.getInstance().getUserInfo().userStatus) {
                rootView.findViewById(R.id.ll_settting_login).setVisibility(View.VISIBLE);
            }
        }

        if (!hidden) {
            refreshCardInfo();
        }
    }

    /**
     * Uses the first identity. If its first account is not of type 102, the rest of the list is
     * scanned for one that is, and the first account is kept when none is found. Example: types
     * [100, 102] pick the second entry. The first entry must be non-null, since its accountType is
     * read before any null check.
     */
    public void refreshCardInfo() {
        UserInfoResp reps = UserSessionManager.getInstance().getUserInfo();
        if (reps != null) {
            if (!TextUtils.isEmpty(UserSessionManager.getInstance().getHimsi())) {
                if (reps.identityInfoList != null && reps.identityInfoList.size() > 0) {
                    IdentityInfo identityInfo = reps.identityInfoList.get(0);
                    if (identityInfo != null) {
                        if (identityInfo.accountInfoList != null && identityInfo.accountInfoList.size() > 0) {
                            AccountInfo accountInfo = identityInfo.accountInfoList.get(0);
                            if (accountInfo.accountType != 102) {
                                for (int i = 1; i < identityInfo.accountInfoList.size(); i++) {
                                    AccountInfo info = identityInfo.accountInfoList.get(i);
                                    if (info != null) {
                                        if (info.accountType == 102) {
                                            accountInfo = info;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (accountInfo != null) {
                                // Text is only written when the values exist. Otherwise the views
                                // keep their previous text.
                                if (!TextUtils.isEmpty(accountInfo.accountName)) {
                                    String mNumber = accountInfo.accountName;
                                    tvAccountName.setText(getString(R.string.my_fragment_card_numbe_label) + mNumber);
                                }

                                if (accountInfo.ext != null && !accountInfo.ext.isEmpty()) {
                                    String mCode = (String) accountInfo.ext.get("verifyCode");
                                    tvCardVerifyCode.setText(getString(R.string.my_fragment_vlid_vode_label) + mCode);
                                }
                            }
                        }
                    }
                }

                // The bound state labels the login row un_bind_card and shows the bind row. Both
                // states use the same top background. A null user info leaves every view
                // unchanged.
                tvSettingLogin.setText(R.string.un_bind_card);

                rlMyTopCard.setBackgroundResource(R.drawable.my_card_info_bind_bg);
                rlBindCard.setVisibility(View.VISIBLE);
                rlUnbindCard.setVisibility(View.GONE);
            } else {
                tvSettingLogin.setText(R.string.bind_card);

                rlMyTopCard.setBackgroundResource(R.drawable.my_card_info_bind_bg);
                rlBindCard.setVisibility(View.GONE);
                rlUnbindCard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dialog is created at most once, and only when getActivity() returns non-null. It is not shown
     * again while already showing, or while isRemoving() returns true.
     */
    public void showLoading() {
        if (loadingDialog == null && getActivity() != null)
            loadingDialog = new LoadingDialog(getActivity());
        if (loadingDialog != null && !loadingDialog.isShowing() && !isRemoving())
            loadingDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only delegates to BaseFragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The same meal/operators rule as in onHiddenChanged, applied every time the fragment
        // resumes.
        if (!"".equals(UserSessionManager.getInstance().getHimsi()) && UserSessionManager.getInstance().getHimsi() != null) {
            rlMyMeal.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.my_ll_operators).setVisibility(View.VISIBLE);
        } else {
            rlMyMeal.setVisibility(View.GONE);
            rootView.findViewById(R.id.my_ll_operators).setVisibility(View.GONE);
        }

        // Same rules as in onHiddenChanged. Here the card info is always refreshed, before super.onResume()
        // runs.
        if (1 == UserSessionManager.getInstance().getUserInfo().userStatus) {
            rootView.findViewById(R.id.rl_card_management).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_settting_login).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.rl_card_management).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_settting_login).setVisibility(View.VISIBLE);
        }
        if ("1".equals(UserSessionManager.getInstance().getUserInfo().isBJMobilePhoneNum) && 1 == UserSessionManager.getInstance().getUserInfo().userStatus) {
            rootView.findViewById(R.id.ll_settting_login).setVisibility(View.GONE);
            tvAccountName.setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_card_management).setVisibility(View.GONE);
            tvAccountName2.setVisibility(View.GONE);
            tvCardVerifyCode.setVisibility(View.GONE);
            tvCardVerifyCode2.setVisibility(View.GONE);
        } else {
            if (!"".equals(UserSessionManager.getInstance().getHimsi()) && UserSessionManager.getInstance().getHimsi() != null) {
                //已经绑定
                tvCardVerifyCode.setVisibility(View.VISIBLE);
                tvCardVerifyCode2.setVisibility(View.VISIBLE);
                tvAccountName.setVisibility(View.VISIBLE);

            } else {
                //未绑定
                tvCardVerifyCode.setVisibility(View.VISIBLE);
                tvCardVerifyCode2.setVisibility(View.VISIBLE);
                tvAccountName.setVisibility(View.VISIBLE);
                tvAccountName2.setVisibility(View.VISIBLE);
            }

            if (1 != UserSessionManager.getInstance().getUserInfo().userStatus) {
                rootView.findViewById(R.id.ll_settting_login).setVisibility(View.VISIBLE);
            }
        }

        // Refreshes the card text on every resume, whether or not the fragment is hidden.
        refreshCardInfo();
        super.onResume();
    }

    /**
     * Launches the screen that matches the clicked view's id. Ids not listed here do nothing.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.rl_my_orders:
                startActivity(new Intent(getActivity(), MyOrdersActivity.class));
                break;
            //购买业务卡
            case R.id.rl_buy_card:
                startActivity(new Intent(getActivity(), ProductCardActivity.class));
                break;
            //解绑并更换业务卡
            case R.id.tv_ubind_card:
            case R.id.rl_ubind_card:
                // The tv_ubind_card and rl_ubind_card ids share this branch. Neither shows the
                // loading dialog.
                presenter.unbindHimsi();
                break;
            case R.id.settingitem_ll_meal:
                startActivity(new Intent(getActivity(), MyMealActivity.class));
                break;
            case R.id.person_item_ll_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.my_ll_address:
                startActivity(new Intent(getActivity(), MyAddressActivity.class));
                break;
            case R.id.setting_item_ll_customer_service:
                startActivity(new Intent(getActivity(), CustomerServerActivity.class));
                break;
            case R.id.rl_my_operators:
                startActivity(new Intent(getActivity(), OperatorsActivity.class));
                break;
            case R.id.rl_my_abount:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.rl_my_product_intro:
                startActivity(new Intent(getActivity(), ProductIntroduceActivity.class));
                break;
            case R.id.rl_card_management:
                startActivity(new Intent(getActivity(), CardManagementActivity.class));
                break;
            case R.id.rl_my_privacy:
                startActivity(new Intent(getActivity(), PrivacyActivity.class));
                break;
            case R.id.ll_settting_login:
                // With no bound card, the host activity's second navigation radio button (index 1)
                // is checked to switch tabs. That activity must contain menu_rg_navigate_bar with
                // a RadioButton at that position. Otherwise the loading dialog is shown and an
                // unbind is requested, and handleMessage closes the dialog when the result
                // arrives.
                if (StringUtils.isEmpty(UserSessionManager.getInstance().getHimsi())) {
                    ((RadioButton) (((RadioGroup) getActivity().findViewById(R.id.menu_rg_navigate_bar)).getChildAt(1))).setChecked(true);
                } else {
                    showLoading();
                    presenter.unbindHimsi();
                }
                break;
            case R.id.login_tv:
                // userStatus 1 opens the account info screen through
                // AccountInfoActivity.newIntent. Any other status opens LoginActivity.
                if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
                    startActivity(AccountInfoActivity.newIntent(getActivity()));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }
}
