/*
 * Shows a screen that depends on location and switches between two layouts. If the location stored
 * in the session resolves to a known name, it shows that name; otherwise it shows the account
 * number. A grid shows leaf categories taken from categoryProvider, and tapping one opens
 * DataBundActivity. The MCC button disables itself, runs an 11-second countdown, shows a loading
 * dialog and calls presenter.cancelCard(). handleStateMessage later hides the dialog or refills
 * the grid. categoryProvider is read in onViewCreated and onHiddenChanged, so initLogics must have
 * set it before either runs.
 */
package com.raltetec.globalcard.moudle.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.apigw.response.HIMSILocationResp;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.common.views.MyGridView;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.main.adapter.FCategoryInfoAdapter;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.mall.DataBundActivity;
import com.raltetec.globalcard.moudle.mall.category.CategoryContract;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.MccLocation;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

public class InternetFragment2 extends BaseFragment {

    /**
     * Exactly one of these two layouts is visible, chosen once in onCreateView from the stored
     * location.
     */
    private View hasMccLayout;
    private View noneMccLayout;

    private boolean hasLocation = false;
    private FCategoryInfoAdapter categoryAdapter;
    private MyGridView hotGrid;
    private LoadingDialog loadingDialog;

    /**
     * Starts empty and is replaced by the provider's list in onViewCreated and each time the
     * fragment becomes visible again.
     */
    List<SboCategoryInfo> categoryList = new ArrayList<>();
    private View countTimeView;
    private Button getMccButton;
    private TextView forbidTimeTv, forbidTimeEnTv;
    private TextView cardNoTv;

    private MainView presenter;

    /**
     * The timer is built only on the first call, so arguments passed on later calls are ignored.
     * Calling cancel() before start() restarts a running countdown from its full length instead of
     * leaving it partly elapsed.
     */
    private void startCountDown(long millisInFuture, long countDownInterval) {
        if (countDownTimer == null)
            countDownTimer = new ForbidCountDownTimer(millisInFuture, countDownInterval);
        countDownTimer.cancel();
        countDownTimer.start();
    }

    /**
     * Inner class, so its callbacks write straight to the fragment's button and countdown views.
     */
    class ForbidCountDownTimer extends CountDownTimer {

        public ForbidCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Undoes the click handler's changes: the button is usable again and the countdown row
         * disappears.
         */
        @Override
        public void onFinish() {// 获取完成
            getMccButton.setEnabled(true);
            countTimeView.setVisibility(View.GONE);
        }

        /**
         * Integer division gives whole seconds, e.g. 10500 ms shows "10s". The English-layout
         * label gets a leading space before the number.
         */
        @Override
        public void onTick(long millisUntilFinished) {// 获取过程
            if (millisUntilFinished > 0) {
                forbidTimeTv.setText(millisUntilFinished / 1000 + "s");
                forbidTimeEnTv.setText(" " + millisUntilFinished / 1000 + "s");
            }
        }
    }

    private ForbidCountDownTimer countDownTimer;

    /**
     * A null category is ignored. The name is trimmed only when it is non-empty; null or empty is
     * passed to MccLocation unchanged. If the name maps to an MCC code, the activity is opened by
     * code; otherwise the category's objectId is sent as the "objectId" extra.
     */
    private void openCategory(SboCategoryInfo categoryInfo){
        if (categoryInfo != null) {
            String name = categoryInfo.getName();
            String mcc = MccLocation.getMccCode(TextUtils.isEmpty(name) ? name : name.trim());

            if (!StringUtils.isEmpty(mcc)) {
                Intent intent = DataBundActivity.createIntent(getActivity(), mcc);
                startActivity(intent);

            }else{
                Intent intent=new Intent(getActivity(),DataBundActivity.class);
                intent.putExtra("objectId",categoryInfo.objectId);
                startActivity(intent);
            }
        }
    }

    /**
     * The adapter is bound to whatever categoryList holds at this moment, which is the initial
     * empty list when called from onCreateView.
     */
    private void initGrid(View view) {
        hotGrid = (MyGridView) view.findViewById(R.id.hot_gridview);

        categoryAdapter = new FCategoryInfoAdapter(getActivity());
        categoryAdapter.setCategories(categoryList);

        hotGrid.setAdapter(categoryAdapter);

        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The bounds check keeps getItem and the cast from running on a position outside
                // the adapter. Non-leaf entries are ignored silently.
                if (position > -1 && position < parent.getCount()) {
                    SboCategoryInfo categoryInfo = (SboCategoryInfo) categoryAdapter.getItem(position);
                    // 0 表示叶子节点
                    if (categoryInfo.isleaf == 0) {
                        openCategory(categoryInfo);
                    }
                }
            }
        });
    }

    private CategoryContract categoryProvider;

    /**
     * Both logic objects come from the base class lookup; presenter receives the button action and
     * categoryProvider supplies the grid.
     */
    @Override
    protected void initLogics() {
        presenter = getLogic(MainView.class);
        categoryProvider = getLogic(CategoryContract.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        // The context field is taken from the inflated view, so it is set before any helper below
        // uses it.
        rootView = inflater.inflate(R.layout.fragment_null, container, false);
        context = rootView.getContext();

        setViewText(R.id.tv_title, getString(R.string.internet_title));

        setBackButtonVisible(false);

        hasMccLayout = rootView.findViewById(R.id.has_mcc_layout);
        noneMccLayout = rootView.findViewById(R.id.none_mcc_layout);

        cardNoTv = (TextView)noneMccLayout.findViewById(R.id.tv_internet_cardno);
        countTimeView = rootView.findViewById(R.id.count_time_view);

        getMccButton = (Button) rootView.findViewById(R.id.get_mcc_btn);
        forbidTimeTv = (TextView) rootView.findViewById(R.id.forbid_time_tv);
        forbidTimeEnTv = (TextView) rootView.findViewById(R.id.forbid_time_en_tv);

        // A missing session location leaves location null, which the check below treats like an
        // unknown one.
        HIMSILocationResp himsiLocation = UserSessionManager.getInstance()
                .getHimsiLocation();
        String location = null;

        if (himsiLocation != null) {
            location = MccLocation.getMccName(himsiLocation.mobileCountryCode);

        }

        // Both an empty name and the localized "unknown" string count as no location, so the
        // account-number layout is shown.
        if (TextUtils.isEmpty(location)
                || location.equals(getString(R.string.unknow_location))) {
            hasLocation = false;

            hasMccLayout.setVisibility(View.GONE);
            noneMccLayout.setVisibility(View.VISIBLE);

        } else {
            hasLocation = true;

            hasMccLayout.setVisibility(View.VISIBLE);
            noneMccLayout.setVisibility(View.GONE);

            TextView tv = (TextView) hasMccLayout
                    .findViewById(R.id.internet_tv_location_);

            tv.setText(location);

        }
        //获取账户号
        UserInfoResp userInfoResp = UserSessionManager.getInstance().getUserInfo();
        // When the account name is empty, the card-number label keeps its layout text. The same
        // update is repeated in onHiddenChanged and onResume so the label follows session changes.
        String accountName = UserSessionManager.getInstance().getAccountName(userInfoResp);
        //赋值
        if (StringUtils.isNotEmpty(accountName)){
            cardNoTv.setText(getActivity().getResources().getString(R.string.internet_card_number)+ accountName);
        }

        String country = LocaleUtils.getLocaleCountry(getActivity());
        // The match ignores case, so "us" also selects the English-style seconds label; every
        // other country, including an empty one, gets the default label.
        if (country.equalsIgnoreCase("US")) {
            forbidTimeTv.setVisibility(View.GONE);
            forbidTimeEnTv.setVisibility(View.VISIBLE);
        } else {
            forbidTimeTv.setVisibility(View.VISIBLE);
            forbidTimeEnTv.setVisibility(View.GONE);
        }

        // The grid starts with the empty categoryList; onViewCreated fills it from the provider.
        initGrid(rootView);

        // The order here matters. The button is disabled and the countdown started before the
        // request, so a second tap cannot fire during the 11 seconds.
        getMccButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMccButton.setEnabled(false);
                countTimeView.setVisibility(View.VISIBLE);

                // 11000 ms at 1000 ms steps gives about eleven ticks before onFinish re-enables
                // the button.
                startCountDown(11000, 1000);

                InternetFragment2.this.showLoading();

                // The loading dialog shown just above stays open until handleStateMessage receives
                // code -2147483644 or 805306371.
                InternetFragment2.this.presenter.cancelCard();


            }
        });

        return rootView;
    }

    @Override
    protected void handleStateMessage(Message message) {
        // Codes not handled here fall through to the base class.
        switch (message.what) {
            // 分类列表
            case 285212673:
                // Unchecked cast: the message payload is assumed to be a list of top-level
                // categories, each with a child list.
                List<SboCategoryInfo> categories = (List<SboCategoryInfo>) message.obj;
                List<SboCategoryInfo> leafCategories = new ArrayList<>();

                // Flattens exactly two levels: only children with isleaf 0 are kept, and the
                // top-level items are never added. For example, parents with 3 and 2 children, of
                // which 4 are leaves, yield 4 grid entries.
                for (int i = 0; i < categories.size(); i ++) {
                    List<SboCategoryInfo> subCategories = categories.get(i).categoryInfoList;
                    for (int j = 0; j < subCategories.size(); j ++) {
                        SboCategoryInfo category = subCategories.get(j);

                        if (category.isleaf == 0) {
                            leafCategories.add(category);
                        }

                    }
                }

                // An empty result leaves the grid's current categories in place rather than
                // clearing them.
                if (leafCategories != null && leafCategories.size() > 0) {
                    categoryAdapter.setCategories(leafCategories);
                }
                break;
            // Both this code and 805306371 only close the loading dialog opened by the MCC button.
            case -2147483644:
                this.hideLoading();
                break;
            case 805306371:
                this.hideLoading();
                break;
            default:
                super.handleStateMessage(message);
                break;
        }
    }

    /**
     * Runs after onCreateView, so categoryAdapter already exists when the provider's list is
     * pushed into it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        categoryList = categoryProvider.getCategories();

        categoryAdapter.setCategories(categoryList);
        categoryAdapter.notifyDataSetChanged();

    }

    /**
     * The account label is refreshed on both hide and show. The category list is reloaded only
     * when becoming visible and only once the adapter has been created.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        UserInfoResp userInfoResp = UserSessionManager.getInstance().getUserInfo();
        String accountName = UserSessionManager.getInstance().getAccountName(userInfoResp);
        //赋值

        if (StringUtils.isNotEmpty(accountName)){
            cardNoTv.setText(getActivity().getResources().getString(R.string.internet_card_number) + accountName);
        }


        if (!hidden) {
            if (categoryAdapter != null) {
                categoryList = categoryProvider.getCategories();
                categoryAdapter.setCategories(categoryList);
                categoryAdapter.notifyDataSetChanged();
            }

        }

    }

    public void showLoading() {
        // The dialog is created lazily, and only when getActivity() is non-null. It is not shown again while
        // already showing or while isRemoving() returns true.
        if (loadingDialog == null && getActivity() != null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        if (loadingDialog != null && !loadingDialog.isShowing() && !isRemoving()) {

            loadingDialog.show();
        }

    }

    /**
     * Does nothing when the dialog was never created or is already dismissed, so repeated calls
     * have no effect.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /**
     * Re-reads the account name on every resume, so the label reflects the latest session user
     * info.
     */
    @Override
    public void onResume() {
        super.onResume();

        UserInfoResp userInfoResp = UserSessionManager.getInstance().getUserInfo();
        String accountName = UserSessionManager.getInstance().getAccountName(userInfoResp);
        //赋值
        if (StringUtils.isNotEmpty(accountName)){
            cardNoTv.setText(getActivity().getResources().getString(R.string.internet_card_number)+ accountName);
        }

    }

    @Override
    public void onDestroy() {
        // Cancelling first stops further ticks and onFinish from touching the views after this
        // point. Loading is hidden before super.onDestroy() runs.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        hideLoading();
        super.onDestroy();
    }
}
