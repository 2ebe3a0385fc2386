/*
 * Shows the user's in-use data bundles in a swipe-to-refresh list and fetches them page by page
 * through BundleDataManager. A refresh starts once the view is created and again when the user
 * pulls down. A load-more starts when the scroll listener sees the last row fully shown. Both
 * paths go through loadBundles, and onMessage takes the results: it fills or extends
 * ActiveBundleAdapter, switches between the list and the empty view, and updates hasMore. The
 * refreshing and loadingMore flags are shared by the scroll listener, loadBundles and onMessage,
 * so a load-more never starts during a refresh or while another load-more is pending.
 */
package com.raltetec.globalcard.moudle.setting.activity.meal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.ActiveDataBundle;
import com.raltetec.globalcard.apigw.requestentity.GetActiveDataBundleListInput;
import com.raltetec.globalcard.apigw.response.GetActiveDataBundleListResp;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.setting.activity.CustomerServerActivity;
import com.raltetec.globalcard.moudle.setting.activity.meal.adapter.ActiveBundleAdapter;
import com.raltetec.globalcard.moudle.setting.adapter.CachingFragmentPagerAdapter;
import com.raltetec.globalcard.moudle.setting.logic.BundleDataManager;
import com.raltetec.globalcard.util.NetworkUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;

/**
 * 使用中 套餐
 */
public class MealUsingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CachingFragmentPagerAdapter.FragmentMarker {

    private SwipeRefreshLayout refreshLayout;

    private RelativeLayout emptyView;

    private ListView listView;
    private ActiveBundleAdapter adapter;
    private View footerView;

    private BundleDataManager dataManager;
    private MainView actionHandler;
    private LoadingDialog loadingDialog;

    /**
     * Page size is used three ways: as the request count, as the divisor that turns the row count
     * into beginIndex, and as the limit for hasMore.
     */
    int pageSize = 50;
    /**
     * A response cleared it once a page returned fewer than pageSize rows; while it is false the
     * scroll listener starts no load-more, and only a later response sets it again.
     */
    boolean hasMore = true;

    /**
     * Set while a load-more request is out; the scroll listener starts none while it is set, and
     * onMessage clears it when the page arrives.
     */
    private boolean loadingMore = false;
    /**
     * Set while a refresh is out; the scroll listener refuses to load more while it is set.
     */
    private boolean refreshing = false;

    /**
     * Runs a refresh when called with (true, false) and a load-more when called with (false,
     * true). Any other pair sends nothing. Without a network only a toast is shown, and a
     * load-more's footer is removed; the next load-more waits for the user to scroll again.
     */
    private void loadBundles(boolean isRefreshing, boolean isLoadingMore){
        if(!NetworkUtils.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(), R.string.error_can_not_access_network, Toast.LENGTH_SHORT).show();
            if (isLoadingMore) {
                listView.removeFooterView(footerView);
            }
        }else {
            if (isRefreshing && !isLoadingMore) {
                // A refresh needs a login token, an hImsi and a location; without them no request
                // is sent and the spinner and dialog are stopped.
                if (StringUtils.isNotEmpty(UserSessionManager.getInstance().getLoginToken())
                        && StringUtils.isNotEmpty(UserSessionManager.getInstance().getHimsi())
                        && UserSessionManager.getInstance().getHimsiLocation() != null ) {
                    // When the loading dialog from onCreateView is already up, the swipe spinner
                    // stays off so the two indicators are not shown together.
                    if(loadingDialog != null && loadingDialog.isShowing() ){
                        refreshLayout.setRefreshing(false);
                    }else {
                        refreshLayout.setRefreshing(true);
                    }

                    GetActiveDataBundleListInput requestData = new GetActiveDataBundleListInput();
                    requestData.status = 2;
                    requestData.hImsi = UserSessionManager.getInstance().getHimsi();
                    requestData.count = pageSize;
                    requestData.accessToken = UserSessionManager.getInstance().getLoginToken();
                    // A refresh always asks for the first page, and its result replaces the whole
                    // list.
                    requestData.beginIndex = 0;
                    // The third argument is true for a refresh and false for a load-more;
                    // onMessage handles the replacing list and the appended page in separate
                    // cases.
                    dataManager.getActiveDataBundleList(true, requestData, true);
                } else {
                    refreshLayout.setRefreshing(false);
                    if(loadingDialog != null && loadingDialog.isShowing() ){
                        loadingDialog.dismiss();
                    }
                }
            }


            if (!isRefreshing && isLoadingMore) {
                if (
                        StringUtils.isNotEmpty(UserSessionManager.getInstance().getLoginToken())
                                && StringUtils.isNotEmpty(UserSessionManager.getInstance().getHimsi())
                                && StringUtils.isNotEmpty(UserSessionManager.getInstance().getHimsiLocation().mobileCountryCode)
                        ){
                    // No request is sent before the adapter exists.
                    if(adapter != null){
                        GetActiveDataBundleListInput requestData = new GetActiveDataBundleListInput();
                        // Unlike the refresh request, this one also carries the location's mobile
                        // country code.
                        requestData.mcc = UserSessionManager.getInstance().getHimsiLocation().mobileCountryCode;
                        requestData.status = 2;
                        requestData.hImsi = UserSessionManager.getInstance().getHimsi();
                        requestData.accessToken = UserSessionManager.getInstance().getLoginToken();
                        requestData.count = pageSize;
                        // beginIndex is a page number, not a row offset: with 50 rows loaded it is
                        // 50/50 = 1, and with 75 rows integer division also gives 1.
                        requestData.beginIndex = adapter.getCount()/pageSize;
                        dataManager.getActiveDataBundleList(true, requestData, false);
                    }
                }else {
                    refreshLayout.setRefreshing(false);
                    if(loadingDialog != null && loadingDialog.isShowing() ){
                        loadingDialog.dismiss();
                    }
                }
            }
        }


    }

    /**
     * Shows the loading dialog for the first load and creates it on first use; a dialog that is
     * already showing is left alone.
     */
    private void showProgress() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private AbsListView.OnScrollListener createScrollListener(){
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A load-more that failed took its footer away; the user's next scroll may try again
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && loadingMore && listView.getFooterViewsCount() == 0) {
                    loadingMore = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the first row sits exactly at the top or
                // the list has no rows. For example, if the first row is scrolled up by 12 pixels
                // its top is -12, so refresh is turned off while rows exist.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        Log.d("ListView", "##### 滚动到顶部 #####");
                        refreshLayout.setEnabled(true);
                    } else {
                        if(adapter != null && adapter.getCount() > 0) {
                            refreshLayout.setEnabled(false);
                        }else {
                            refreshLayout.setEnabled(true);
                        }
                    }

                } else {
                    refreshLayout.setEnabled(false);
                }
                // The end counts as reached only when the last row is in view and its bottom lines
                // up with the list's bottom edge, so a partly shown last row starts nothing.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastVisibleItemView = listView.getChildAt(listView.getChildCount()  - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == listView.getHeight()) {

                        if (refreshing) {
                            Log.e("MyordersActivity", "正在刷新 不能加载更多");
                        } else if (!loadingMore && hasMore) {
                            // setLoadingMore adds the footer and sets the flag; the flags are then
                            // set explicitly so that loadBundles gets the (false, true) pair that
                            // selects the load-more path.
                            setLoadingMore(true);
                            refreshing = false;
                            loadingMore = true;
                            loadBundles(refreshing, loadingMore);
                        }

                    }
                }
            }
        };
    }

    private void initViews(View view){
        listView = (ListView) view.findViewById(R.id.lv_meal);


        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        emptyView = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        // Tapping a row's location asks MainView for that bundle by id behind the progress dialog;
        // the two negative message cases in onMessage only hide that dialog.
        adapter = new ActiveBundleAdapter(getActivity(), new ActiveBundleAdapter.ActiveBundleListener() {
            @Override
            public void onLocationClick(ActiveDataBundle bundle) {
                showProgressDialog();
                actionHandler.getDataBundleById(bundle.dataBundleId);
            }

            @Override
            public void onServiceClick(ActiveDataBundle bundle) {
                Intent intent = CustomerServerActivity.newIntent(getActivity());
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        // The scroll listener does two jobs: it turns pull-to-refresh on and off, and it starts
        // load-more.
        listView.setOnScrollListener(createScrollListener());
    }

    private void setContentVisible(boolean isShowContent){
        if(isShowContent){
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initLogics() {
        // Both lookups go through BaseFragment; loadBundles and the row listener call these
        // objects, so this has to run before either is used.
        dataManager = (BundleDataManager) getLogic(BundleDataManager.class);
        actionHandler = (MainView) getLogic(MainView.class);
        System.out.println("initLogics start");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meal_using, container, false);

        // The footer is inflated once and reused; setLoadingMore adds and removes this same view.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null, false);

        initViews(view);
        // The list stays hidden behind the empty view until a non-empty result arrives.
        setContentVisible(false);
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            showProgress();
        }

        // Posting runs the first refresh on the UI thread after onCreateView returns; it sets
        // refreshing first so no load-more starts in the meantime.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                loadingMore = false;
                loadBundles(refreshing, loadingMore);
            }
        });
        return view;
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what){
            // This case treats msg.obj as a first page and replaces the adapter's rows. An empty
            // list hides the list but leaves the adapter's previous rows in it, and a null
            // response also hides it.
            case 1073741825: {
                if(loadingDialog != null && loadingDialog.isShowing() ){
                    loadingDialog.dismiss();
                }
                refreshLayout.setRefreshing(false);
                GetActiveDataBundleListResp resp = (GetActiveDataBundleListResp) msg.obj;
                if(resp != null && resp.activeDataBundleList != null ){
                    if(resp.activeDataBundleList.size() > 0) {
                        adapter.setBundles(resp.activeDataBundleList);
                        setContentVisible(true);
                    }else {
                        setContentVisible(false);
                    }

                    // A full page of 50 keeps hasMore true; a page of 30 sets it false and stops
                    // further load-more.
                    hasMore = (resp.activeDataBundleList.size() < pageSize ? false:true);
                }else {
                    setContentVisible(false);
                }
                // Only the refreshing flag is cleared here; loadingMore keeps its value.
                refreshing = false;
                break;
            }
            // On this message the list is hidden and a toast is shown. The refresh flag and the
            // footer are cleared; the next load-more waits for the user to scroll again.
            case 1073741826:{
                if(loadingDialog != null && loadingDialog.isShowing() ){
                    loadingDialog.dismiss();
                }
                refreshLayout.setRefreshing(false);
                refreshing = false;
                if (loadingMore) {
                    listView.removeFooterView(footerView);
                }
                setContentVisible(false);
                Toast.makeText(getActivity(), getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                break;
            }
            // This case appends a page. The footer comes off first, and an empty page changes no
            // visibility. loadingMore is cleared even for a null response, so a later scroll can
            // request again.
            case 1073741827: {
                setLoadingMore(false);
                GetActiveDataBundleListResp resp = (GetActiveDataBundleListResp) msg.obj;
                if(resp != null && resp.activeDataBundleList != null ){
                    if(resp.activeDataBundleList.size() > 0){
                        adapter.appendBundles(resp.activeDataBundleList);
                        setContentVisible(true);
                    }

                    hasMore = (resp.activeDataBundleList.size() < pageSize ? false:true);
                }
                loadingMore = false;
                break;
            }
            // These two cases only close the progress dialog that a location tap opened.
            case -1879048191: {
                hideProgressDialog();
                break;
            }

            case -1879048190: {
                hideProgressDialog();
                break;
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void showProgressDialog() {
        // The dialog is not created while getActivity() returns null, and it is never shown twice.
        if (loadingDialog == null && this.getActivity() != null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        // No dialog is shown while the fragment is being removed.
        if (loadingDialog != null && !loadingDialog.isShowing() && !this.isRemoving() ) {
            loadingDialog.show();
        }

    }

    public void hideProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Called by the swipe gesture. Without a network only a toast is shown and the spinner is
     * stopped; otherwise the same posted refresh as in onCreateView runs.
     */
    @Override
    public void onRefresh() {
        if(!NetworkUtils.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(), R.string.error_can_not_access_network, Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        }else {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshing = true;
                    loadingMore = false;
                    loadBundles(refreshing, loadingMore);
                }
            });
        }
    }

    /**
     * Keeps the footer in step with the flag: true adds the footer and false removes it. The
     * scroll listener passes true when it starts a page, and the load-more case in onMessage
     * passes false.
     */
    public void setLoadingMore(boolean loadingMore){
        this.loadingMore = loadingMore;
        if(this.loadingMore){
            listView.addFooterView(footerView);
        }else {
            listView.removeFooterView(footerView);
        }
    }
}
