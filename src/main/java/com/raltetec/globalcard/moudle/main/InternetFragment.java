/*
 * Shows the user's data bundle as a remaining-time gauge and lets the user ask the presenter to
 * activate a bundle. Data comes from fragment arguments read in onCreate, or later through
 * setDataBundle and setActiveBundleList. An inactive bundle goes through showDataBundle, which
 * draws a full gauge. An active list goes through handleActiveBundles, which picks one bundle, and
 * refreshRemainingTime then counts its hours left. Both paths end in updateView, which touches the
 * views, so onCreateView must have bound them first. The shared isActiveMode flag decides which
 * bundle id activateBundle sends and whether the activation dialog may appear.
 */
package com.raltetec.globalcard.moudle.main;

import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.ActiveDataBundle;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.response.GetActiveDataBundleListResp;
import com.raltetec.globalcard.apigw.response.HIMSILocationResp;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.common.views.RoundProgressBar;
import com.raltetec.globalcard.common.views.WaveProgressView;
import com.raltetec.globalcard.common.views.dialog.ConfirmDialog2;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.util.DateUtils;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.MccLocation;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.ToastUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.Calendar;
import java.util.List;

public class InternetFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rootLayout, dialogLayout;
    private TextView locationTitle, locationText1, locationText2, totalDayText, hoursText,
            internetButton;
    /**
     * Share of the bundle period still left; refreshRemainingTime sets it and passes it on to
     * updateView.
     */
    private float usagePercent;
    private DataBundle dataBundle;
    /**
     * isActiveMode is true after an active bundle is drawn and false after an inactive one.
     * isDialogShown makes sure setDataBundle offers the dialog only if onCreate has not already
     * done so.
     */
    private boolean isActiveMode, isDialogShown = false;
    /**
     * Time of the last accepted button press. It starts at 0, so the first press always passes the
     * 10-second check.
     */
    private long lastClickTime;
    /**
     * Chosen by handleActiveBundles from the server list, and written to saved state under
     * "BUNDLE".
     */
    ActiveDataBundle activeDataBundle = null;
    RoundProgressBar progressBar;
    private ConfirmDialog2 confirmDialog;
    /**
     * When true, shouldShowDialog suppresses the activation dialog.
     */
    private boolean isDialogBlocked;
    private TextView cardNoText, bundleNameText;
    private WaveProgressView waveView;

    private MainView presenter;
    /**
     * Read from the "ARGS" argument and replayed in onCreateView, because the views do not exist
     * yet when onCreate runs.
     */
    GetActiveDataBundleListResp activeBundleResp;

    /**
     * Prefixes the localized label to the account name. When the name is empty, the text is left
     * as it was.
     */
    private void showCardNo(final UserInfoResp session) {
        String accountName = UserSessionManager.getInstance().getAccountName(session);
        if (StringUtils.isNotEmpty(accountName)) {
            cardNoText.setText(getActivity().getResources().getString(R.string.internet_card_number) + accountName);
        }
    }

    private void refreshRemainingTime() {
        // Set before the null check, so the fragment counts as active even when no active bundle
        // is present.
        isActiveMode = true;
        if (activeDataBundle != null) {
            String mcc = null;
            HIMSILocationResp hl = UserSessionManager.getInstance().getHimsiLocation();
            if (hl != null) {
                mcc = hl.mobileCountryCode;
            }
            String totalText = "";
            String remainingHoursStr = "";
            if (activeDataBundle.dataBundlePeriodType == 0) {
                totalText = activeDataBundle.dataBundlePeriod + getString(R.string.unit_day);
            } else {
                totalText = activeDataBundle.dataBundlePeriod + getString(R.string.unit_day);
            }

            // 减去时区偏移，得到UTC时间
            Calendar calendar = Calendar.getInstance();
            // In a UTC+8 zone without DST, ZONE_OFFSET is 28,800,000 ms, so the value moves back
            // eight hours before the hours left are computed.
            calendar.add(Calendar.MILLISECOND, -calendar.get(Calendar.ZONE_OFFSET) - calendar.get(Calendar.DST_OFFSET));
            long nowTime = calendar.getTimeInMillis();

            long endTime = DateUtils.parseTimestamp(activeDataBundle.bundleEndTime);
            // Rounds up to whole hours. For example, 90 minutes left gives 1.5 and then 2, and 1
            // ms left gives 1. A past end time gives zero or less, which the next line clamps to
            // 0.
            int remainHour = (int) Math.ceil((endTime - nowTime) / (double) (60 * 60 * 1000));
            int remainingHours = remainHour < 0 ? 0 : remainHour;
            remainingHoursStr = remainingHours + "";

            if (activeDataBundle.dataBundlePeriodType == 0) {
                usagePercent = 100f;
            } else {
                // The float cast avoids integer division. For a 30-day period with 360 hours left,
                // the share is 360 / 720 = 0.5.
                usagePercent = remainingHours
                        / (float) (activeDataBundle.dataBundlePeriod * 24);
            }
            // Passing true keeps isActiveMode set when updateView overwrites it.
            updateView(mcc, totalText, remainingHoursStr, usagePercent, true, activeDataBundle);
        }
    }

    /**
     * Sends the inactive bundle's id or the active bundle's dataBundleId, depending on the mode.
     * If the matching object is null, a null id is still sent. The country code is null when no
     * location is known.
     */
    private void activateBundle() {
        String mcc = null;
        HIMSILocationResp hl = UserSessionManager.getInstance().getHimsiLocation();
        if (hl != null) {
            mcc = hl.mobileCountryCode;
        }
        String bundleId = null;
        if (!isActiveMode && dataBundle != null) {
            bundleId = dataBundle.id;
        }
        if (isActiveMode && activeDataBundle != null) {
            bundleId = activeDataBundle.dataBundleId;
        }
        presenter.activateDataBundle(bundleId, mcc);
    }

    /**
     * The dialog is allowed only when all of these hold: not in active mode, not blocked, the
     * user's serviceUsageMode is "0", and a data bundle is set. getUserInfo must return a user
     * here, because its field is read without a check.
     */
    private boolean shouldShowDialog() {
        boolean shouldDisplay = true;
        if (isActiveMode || isDialogBlocked) {
            shouldDisplay = false;
        } else {
            UserInfoResp user = UserSessionManager.getInstance().getUserInfo();
            boolean hasDataBundle = dataBundle != null;
            if (!"0".equals(user.serviceUsageMode) || !hasDataBundle) {
                shouldDisplay = false;
            }
        }
        return shouldDisplay;
    }

    private void showActivateDialog() {
        if (!shouldShowDialog()) {
            return;
        }
        // The dialog is built once and reused. A later call only shows it again when it is not
        // already on screen, so dialogs never stack.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog2(getActivity());
            confirmDialog.setTitle(getResources().getString(R.string.tips_title));
            confirmDialog.setMessage(getString(R.string.dialog_content_active_data_bundle));
            confirmDialog.setDialogListener(new ConfirmDialog2.DialogListener() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // Confirm sends the activation request; cancel does nothing.
                    activateBundle();
                }
            });
            confirmDialog.show();
        } else {
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        }
    }

    @Override
    protected void initPresenter() {
        presenter = getLogic(MainView.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_internet, container, false);
        // updateView reads this context to find the locale's country.
        context = rootView.getContext();
        setTextById(R.id.tv_title, getString(R.string.internet_title));
        setHeaderVisible(false);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.internet_rl);
        dialogLayout = (RelativeLayout) rootView.findViewById(R.id.internet_rl_dialog);

        // 资源引入
        waveView = (WaveProgressView) rootView.findViewById(R.id.wave_view);
        waveView.setMaxProgress(100);
        waveView.setWaveColor("#effcff");
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //层的宽高
        final int layoutWidth = metrics.widthPixels / 5;
        final int layoutMiddle = layoutWidth / 4;
        waveView.setWave(layoutMiddle, layoutWidth);
        waveView.setWaveSpeed(25);
        waveView.setWaveEnabled(true);
        progressBar = (RoundProgressBar) rootView.findViewById(R.id.barStroke);
        progressBar.setMax(100);
        locationTitle = (TextView) rootView.findViewById(R.id.internet_tv_location_);
        initViews(rootView);

        // An active-bundle response wins over a plain bundle when both arrived as arguments.
        if (activeBundleResp != null) {
            handleActiveBundles(activeBundleResp);
        } else if (dataBundle != null) {
            showDataBundle(dataBundle);
        }

        return rootView;
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // 激活套餐成功
            case -1610612735:
                if (dataBundle != null) {
                }
                ToastUtils.showToast(getActivity(), R.string.active_data_bundle_success,
                        Toast.LENGTH_SHORT);
                break;
            // 激活套餐失败
            case -1610612734:
                if (msg.obj != null) {
                    String code = (String) msg.obj;
                    // A null or empty code is passed on unchanged. Only a non-empty code is
                    // trimmed before the comparison.
                    String errorCode = StringUtils.isNotEmpty(code) ? code.trim():code;
                    // The failure toast is skipped only for error code "432001". A missing code
                    // still shows it.
                    if(!"432001".equals(errorCode))
                    ToastUtils.showToast(getActivity(), R.string.active_data_bundle_fail,
                            Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToast(getActivity(), R.string.active_data_bundle_fail,
                            Toast.LENGTH_SHORT);
                }
                break;
            // 显示或隐藏上网按钮
            case -1610612733:
                // msg.obj must hold a Boolean, or the unboxing cast fails.
                boolean hideButton = (boolean) msg.obj;
                if (internetButton != null) {
                    if (hideButton) {
                        internetButton.setVisibility(View.GONE);
                    } else {
                        internetButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                // Message codes not handled here go to the base class.
                super.handleMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(true);
        Bundle args = getArguments();
        if (args != null) {
            // Both values may be null when their argument key is absent.
            activeBundleResp = args.getParcelable("ARGS");
            dataBundle = args.getParcelable("DATABUNDLE");
        }

        // Runs before any view exists, using only the arguments. It also marks the offer as made,
        // so a later setDataBundle will not offer the dialog again.
        showActivateDialog();
        isDialogShown = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the chosen active bundle is stored.
        savedInstanceState.putParcelable("BUNDLE", activeDataBundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the account name from the session again on every resume.
        showCardNo(UserSessionManager.getInstance().getUserInfo());
    }

    /**
     * Fills the location, days and hours texts, the gauge, the bundle name and the card number. It
     * needs the views bound by initViews, and a user from the session.
     */
    private void updateView(String mobileCountryCode, String totalText, String remainingHoursStr,
                            float usagePercent, boolean isActiveMode, ActiveDataBundle activeDataBundle) {
        locationText1.setText(MccLocation.getMccName(mobileCountryCode));
        locationText2.setText(MccLocation.getMccName(mobileCountryCode));
        totalDayText.setText(totalText);
        hoursText.setText(remainingHoursStr);

        // Keeps the gauge above zero. For example, 0 hours left becomes 0.01, which is progress 1.
        if (usagePercent < 0.01) {
            usagePercent = 0.01f;
        }

        // Scales the share to the 0–100 range set on the progress bar and wave. For example, 0.5
        // becomes 50.
        int usedUsage = (int) (usagePercent * 100f);
        setProgress(usedUsage);

        this.isActiveMode = isActiveMode;

        // Looks up the name by building a DialectInfo probe from the locale country and finding an
        // equal entry. If nothing matches, the name text is left untouched.
        if (dataBundle != null && dataBundle.name != null && dataBundle.name.size()>0) {
            LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(context));
            DialectInfo info = new DialectInfo(langInfo);
            int index = dataBundle.name.indexOf(info);
            if(index >= 0) {
                DialectInfo infonow = dataBundle.name.get(index);
                if (info != null) {

                    bundleNameText.setText("" + infonow.value);
                } else {
                    bundleNameText.setText("");
                }
            }
        }
        // Checked after the plain bundle, so the active bundle's name wins when both have a match.
        if( activeDataBundle != null && activeDataBundle.name != null && activeDataBundle.name.size() > 0 ) {
            LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(context));
            DialectInfo info = new DialectInfo(langInfo);
            int index = activeDataBundle.name.indexOf(info);
            if(index >= 0 ) {
                DialectInfo infonow = activeDataBundle.name.get(index);
                if (info != null) {
                    bundleNameText.setText("" + infonow.value);
                } else {
                    bundleNameText.setText("");
                }
            }
        }

        // The user is read without a null check just below, so the session must hold one.
        UserInfoResp userInfoEntity = UserSessionManager.getInstance().getUserInfo();
        showCardNo(userInfoEntity);

        if(StringUtils.isNotEmpty(userInfoEntity.serviceUsageMode) && "1".equals(userInfoEntity.serviceUsageMode)){
            internetButton.setVisibility(View.VISIBLE);
        }else{
            internetButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds the text views and routes button clicks to onClick. It must run before any call that
     * reaches updateView.
     */
    private void initViews(View view) {
        locationText1 = (TextView) view.findViewById(R.id.internet_tv_location_txt1);
        locationText2 = (TextView) view.findViewById(R.id.internet_tv_location_txt2);
        totalDayText = (TextView) view.findViewById(R.id.internet_total_day);
        hoursText = (TextView) view.findViewById(R.id.internet_hours);
        internetButton = (TextView) view.findViewById(R.id.internet_btn_internet);
        cardNoText = (TextView) view.findViewById(R.id.tv_data_bund_cardno);
        bundleNameText = (TextView) view.findViewById(R.id.tv_data_bund_name);
        internetButton.setOnClickListener(this);
    }

    /**
     * Shows the bundle first, then offers the dialog at most once per fragment, shared with the
     * offer made in onCreate.
     */
    public void setDataBundle(DataBundle dataBundle) {
        this.dataBundle = dataBundle;
        // Reaches updateView, so the view must already be created.
        showDataBundle(dataBundle);
        if (!isDialogShown) {
            showActivateDialog();
            isDialogShown = true;
        }
    }

    /**
     * Draws a bundle that is not yet active as a full period. For example, period 7 gives the
     * 7-day text, 168 hours and a full gauge. The current activeDataBundle is still passed, so its
     * name can override the plain bundle's name.
     */
    private void showDataBundle(DataBundle dataBundle) {
        isActiveMode = false;
        String mcc = null;
        HIMSILocationResp hl = UserSessionManager.getInstance().getHimsiLocation();
        if (hl != null) {
            mcc = hl.mobileCountryCode;
        }
        String total = "";
        String remainingHour = "";
        if (dataBundle != null) {
            total = dataBundle.period + getString(R.string.unit_day);
            remainingHour = dataBundle.period * 24 + "";
        }

        updateView(mcc, total, remainingHour, 1f, false, activeDataBundle);
    }

    public void setActiveBundleList(GetActiveDataBundleListResp resp) {
        handleActiveBundles(resp);
    }

    /**
     * Starts from the first entry. Any entry with status 2 and a later end time then replaces it.
     * For example, [A status 1 ending at 10, B status 2 ending at 20] picks B. If no entry has
     * status 2, the first entry is kept whatever its status. A null or empty list changes nothing.
     */
    private void handleActiveBundles(GetActiveDataBundleListResp resp) {
        if (resp != null && resp.activeDataBundleList != null && resp.activeDataBundleList.size() > 0) {
            List<ActiveDataBundle> activeDataBundleList = resp
                    .activeDataBundleList;
            activeDataBundle = activeDataBundleList.get(0);
            for (int i = 0; i < activeDataBundleList.size(); i++) {
                ActiveDataBundle tempActiveDataBundle = resp.activeDataBundleList.get(i);
                if (tempActiveDataBundle.status == 2) {
                    long tempEndTime = DateUtils.parseTimestamp(tempActiveDataBundle.bundleEndTime);
                    long endTime = DateUtils.parseTimestamp(activeDataBundle.bundleEndTime);
                    if (tempEndTime > endTime) {
                        activeDataBundle = tempActiveDataBundle;
                    }
                }
            }
            refreshRemainingTime();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the card number when the fragment is shown and also when it is hidden.
        showCardNo(UserSessionManager.getInstance().getUserInfo());
        if (hidden) {
            Log.e("InternetFragment", "onHiddenChanged--- 否显示" + hidden);
        } else {
            Log.e("InternetFragment", "onHiddenChanged--- 是显示" + hidden);
        }
    }

    /**
     * Offers the dialog again, still subject to shouldShowDialog.
     */
    public void reshowDialog() {
        showActivateDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.internet_btn_internet:
                long nowMills = System.currentTimeMillis();
                long diff = nowMills - lastClickTime;
                // Presses less than 10 s apart are rejected with a toast. lastClickTime is not
                // updated on a rejected press, so the window is not extended by it.
                if (diff < 10000) {
                    ToastUtils.showToast(getContext(), R.string.operate_too_often, Toast.LENGTH_SHORT);
                    return;
                }

                activateBundle();
                // Recorded only for accepted presses, after the request has been sent.
                lastClickTime = System.currentTimeMillis();
                break;
        }
    }


    /**
     * Always updates the ring, but updates the wave only when its value changes.
     */
    private void setProgress(int progress) {
        progressBar.setValue(progress);
        if(waveView.getCurrent()!=progress)
        waveView.setCurrent(progress,"");
    }
}
