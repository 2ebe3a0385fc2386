/*
 * Shows a paged list of the user's subscribed data bundles that still have some amount remaining,
 * with pull-to-refresh and scroll-to-bottom paging. onCreateView builds the views and posts a
 * first-page load. The refresh and scroll listeners also call loadData, which builds a
 * GetSubedUserDataBundleInput from the session's login token and hImsi and asks BundleDataManager
 * for either the first page or the next one. Replies arrive in handleStateMessage, which drops
 * bundles with nothing remaining and then replaces or extends the adapter's list. The listeners
 * and the handler share the refreshing, loadingMore, hasMore and received fields, which keep a
 * load-more from starting during a refresh and keep two load-mores from overlapping.
 */
package com.raltetec.globalcard.moudle.setting.activity.meal;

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
import com.raltetec.globalcard.apigw.entity.UserDateBundle;
import com.raltetec.globalcard.apigw.requestentity.GetSubedUserDataBundleInput;
import com.raltetec.globalcard.apigw.response.GetSubedUserDataBundleResp;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.setting.activity.meal.adapter.BundleBuyListener;
import com.raltetec.globalcard.moudle.setting.activity.meal.adapter.UnsubscribedBundleAdapter;
import com.raltetec.globalcard.moudle.setting.adapter.CachingFragmentPagerAdapter.FragmentMarker;
import com.raltetec.globalcard.moudle.setting.logic.BundleDataManager;
import com.raltetec.globalcard.util.NetworkUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.Iterator;
import java.util.List;

public class UnusedMealFragment extends BaseFragment implements FragmentMarker{
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created in initViews and holds only filtered bundles. setBundles replaces its list on a
     * first-page reply, and appendBundles extends it on a next-page reply.
     */
    private UnsubscribedBundleAdapter adapter;
    /**
     * Shown in place of the list whenever showContent(false) runs, including before the first
     * reply arrives.
     */
    private RelativeLayout noDataLayout;
    /**
     * Created on demand by showLoading, only while the fragment is attached to an activity.
     */
    private LoadingDialog loadingDialog;
    //订阅套餐
    private BundleDataManager presenter;
    /**
     * Used only by the buy callback, to request the tapped bundle by its id.
     */
    private MainView dataBundleController;
    /**
     * Inflated once in onCreateView. setLoadingMore adds it to the list while a next page is
     * loading and removes it afterwards.
     */
    private View footerView;

    /**
     * Used three ways: as the count asked for per request, as the threshold that sets hasMore, and
     * as the divisor that turns received into a page index.
     */
    int pageSize = 50;
    /**
     * Recomputed from each reply's raw size. The scroll listener asks for another page only while
     * this is true.
     */
    boolean hasMore = true;
    /**
     * Bundles received so far, counted before the filter; the next page index is this divided by
     * pageSize.
     */
    private int received = 0;
    /**
     * True from the moment a load-more starts until its reply is handled, so repeated onScroll
     * calls at the bottom send only one request.
     */
    private boolean loadingMore = false;
    /**
     * True from a first-page load or refresh until its successful reply is handled. While it is
     * true, the scroll listener refuses to start a load-more.
     */
    private boolean refreshing = false;

    /**
     * The two flags choose the request. (true, false) fetches page 0, and (false, true) fetches
     * the page after those already received. Any other pair does nothing after the network check.
     */
    private void loadData(boolean showLoading, final boolean loadMore) {
        // 1.check network
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            // The spinner is not stopped on this path, so a caller that started it must stop it
            // itself, as the refresh listener does. A load-more's footer is removed here; the next
            // load-more waits for the user to scroll again.
            Toast.makeText(getActivity(), R.string.error_can_not_access_network, Toast.LENGTH_SHORT).show();
            if (loadMore) {
                listView.removeFooterView(footerView);
            }
            return;
        }

        // 2.load data in background
        if (showLoading && !loadMore) {
            // A request needs both a login token and an hImsi. If either is empty, nothing is sent
            // and the spinner is turned off.
            if (StringUtils.isNotEmpty(UserSessionManager.getInstance().getLoginToken()) && StringUtils.isNotEmpty(UserSessionManager.getInstance().getHimsi())) {
                refreshLayout.setRefreshing(true);
                String hImsi = UserSessionManager.getInstance().getHimsi();
                GetSubedUserDataBundleInput getSubedUserDataBundle = new GetSubedUserDataBundleInput();
                getSubedUserDataBundle.hImsi = hImsi;
                getSubedUserDataBundle.count = pageSize;
                getSubedUserDataBundle.accessToken = UserSessionManager.getInstance().getLoginToken();
                getSubedUserDataBundle.beginIndex = 0;
                // The last argument is true for this first-page call and false for the next-page
                // call below.
                presenter.getUnusedDataBundles(true, getSubedUserDataBundle, true);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
        if (!showLoading && loadMore) {
            if (StringUtils.isNotEmpty(UserSessionManager.getInstance().getLoginToken()) && StringUtils.isNotEmpty(UserSessionManager.getInstance().getHimsi())) {
                // Nothing is requested while the adapter is null.
                if (adapter != null) {
                    String hImsi = UserSessionManager.getInstance().getHimsi();
                    GetSubedUserDataBundleInput getSubedUserDataBundle = new GetSubedUserDataBundleInput();
                    getSubedUserDataBundle.hImsi = hImsi;
                    getSubedUserDataBundle.count = pageSize;
                    getSubedUserDataBundle.accessToken = UserSessionManager.getInstance().getLoginToken();
                    // beginIndex is a page number, not an item offset: 50 bundles received / 50
                    // gives page 1, and 100 gives page 2.
                    getSubedUserDataBundle.beginIndex = received / pageSize;
                    presenter.getUnusedDataBundles(true, getSubedUserDataBundle, false);
                }
            } else {
                refreshLayout.setRefreshing(false);
            }
        }

    }

    /**
     * Waits 500 ms before loading. It checks the network itself so that it can stop the spinner,
     * which loadData leaves running on that path.
     */
    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 1.check network
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            Toast.makeText(getActivity(), R.string.error_can_not_access_network, Toast.LENGTH_SHORT).show();
                            refreshLayout.setRefreshing(false);
                            return;
                        }
                        // These values make loadData take its first-page branch. They also block
                        // load-mores until the reply has been handled.
                        refreshing = true;
                        loadingMore = false;
                        loadData(refreshing, loadingMore);
                    }
                }, 500);
            }
        };
    }

    /**
     * Enables pull-to-refresh only when the list sits at its very top or is empty. Starts a
     * load-more when the last row's bottom edge reaches the list's bottom edge.
     */
    private AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load-more that failed took its footer away; the user's next scroll may try again
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && loadingMore && listView.getFooterViewsCount() == 0) {
                    loadingMore = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // listview刷新
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    // A top of 0 means the first row is fully shown. If the list is scrolled
                    // partway into that row, refresh stays enabled only when the adapter is empty,
                    // so an empty list can still be pulled.
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        Log.d("ListView", "##### 滚动到顶部 #####");
                        refreshLayout.setEnabled(true);
                    } else {
                        if (adapter != null && adapter.getCount() > 0) {
                            refreshLayout.setEnabled(false);
                        } else {
                            refreshLayout.setEnabled(true);
                        }
                    }
                } else {
                    refreshLayout.setEnabled(false);
                }

                // listview加载更多
                // 判断滚动到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount) {

                    View lastVisibleItemView = listView
                            .getChildAt(listView.getChildCount() - 1);

                    // Requires an exact match with the list height, so a last row that is only
                    // partly visible does not trigger paging.
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == listView.getHeight()) {
                        if (refreshing) {
                            Log.e("MyordersActivity", "正在刷新 不能加载更多");
                        } else {
                            if (!loadingMore && hasMore) {
                                // Adding the footer and setting the flag before the request stops
                                // later onScroll calls, made while still at the bottom, from
                                // sending a second request.
                                setLoadingMore(true);
                                refreshing = false;
                                loadingMore = true;
                                loadData(refreshing, loadingMore);
                            }
                        }

                    }
                }
            }
        };
    }

    /**
     * Must run before any load, because loadData and the handler use listView and refreshLayout.
     * The adapter's buy callback depends on initLogics having set dataBundleController.
     */
    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_meal);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(createRefreshListener());

        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        adapter = new UnsubscribedBundleAdapter(getActivity(), new BundleBuyListener() {
            @Override
            public void onBuyClick(UserDateBundle bundle) {
                // The dialog opened here is closed by hideLoading when either of the two negative
                // message codes in handleStateMessage arrives.
                showLoading();
                dataBundleController.getDataBundleById(bundle.dataBundleId);
            }
        });
        listView.setAdapter(adapter);

        listView.setOnScrollListener(createScrollListener());
    }

    /**
     * Keeps exactly one of the list and the no-data layout visible.
     */
    private void showContent(boolean show) {
        if (show) {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Both objects are read by loadData and by the buy callback, so they must be set before either
     * of those runs.
     */
    @Override
    protected void initLogics() {
        presenter = (BundleDataManager) getLogic(BundleDataManager.class);
        dataBundleController = (MainView) getLogic(MainView.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** 要加载的视图 */
        View view = inflater.inflate(R.layout.fragment_meal_unuse, container, false);
        // Inflated without a parent so it can later be attached to the list as a footer.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null, false);
        initViews(view);
        // The no-data layout stays visible until a first page arrives with at least one bundle
        // that still has some amount remaining.
        showContent(false);

        refreshing = true;
        loadingMore = false;
        // Posted to the view's queue, so setRefreshing(true) and the request run after
        // onCreateView has returned.
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                loadData(refreshing, loadingMore);
            }
        });
        return view;
    }

    @Override
    protected void handleStateMessage(Message msg) {
        // The base class handles the message first, and then this switch reacts to the codes it
        // knows.
        super.handleStateMessage(msg);
        switch (msg.what) {
            // first page of bundles loaded
            case 1073741834:
                // The spinner stops whatever the reply holds, including a null one.
                refreshLayout.setRefreshing(false);
                GetSubedUserDataBundleResp resp =
                        (GetSubedUserDataBundleResp) msg.obj;
                if (resp != null && resp.userDataBundles != null) {
                    List<UserDateBundle> bundleList = resp.userDataBundles;

                    if (bundleList != null) {
                        // A page shorter than pageSize ends paging, counted before the filter:
                        // 50 bundles keeps hasMore true, 49 makes it false.
                        hasMore = bundleList.size() >= pageSize;
                        // Reset to this page's raw size, so a 50-item first page makes the next
                        // beginIndex 1.
                        received = bundleList.size();
                        if (bundleList.size() > 0) {
                            Iterator<UserDateBundle> bundles = bundleList.iterator();
                            while (bundles.hasNext()) {
                                UserDateBundle bundle = bundles.next();
                                // Removes entries in place from the response list. For example, if
                                // 50 bundles arrive and 10 have remainAmount 0, the adapter gets
                                // 40 while received stays 50.
                                if (bundle.remainAmount <= 0) {
                                    bundles.remove();
                                }
                            }

                            if (bundleList != null && bundleList.size() > 0) {
                                showContent(true);
                                adapter.setBundles(bundleList);
                            } else {
                                showContent(false);
                            }
                        } else {
                            showContent(false);
                        }
                    } else {
                        showContent(false);
                    }
                } else {
                    showContent(false);
                }
                // Clearing this lets the scroll listener start load-mores again.
                refreshing = false;
                break;

            // loading the first page failed
            case 1073741835:
                // On failure the list is hidden and a toast is shown, whatever it held before.
                refreshLayout.setRefreshing(false);
                showContent(false);
                Toast.makeText(getActivity(), getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                break;
            // next page of bundles loaded
            case 1073741836:
                // Removes the footer and clears loadingMore before the reply is processed.
                setLoadingMore(false);
                GetSubedUserDataBundleResp respMore = (GetSubedUserDataBundleResp) msg.obj;
                if (respMore != null && respMore.userDataBundles != null) {
                    List<UserDateBundle> bundleListMore = respMore.userDataBundles;

                    if (bundleListMore != null) {
                        hasMore = bundleListMore.size() >= pageSize ? true : false;
                        // Accumulates raw counts. After pages of 50 and 50 it is 100, so the next
                        // beginIndex is 2.
                        received += bundleListMore.size();
                        if (bundleListMore.size() > 0) {
                            Iterator<UserDateBundle> bundles = bundleListMore.iterator();
                            while (bundles.hasNext()) {
                                UserDateBundle bundle = bundles.next();
                                // Drops bundles with nothing left, as on the first page. An empty
                                // next page leaves the current list as it is.
                                if (bundle.remainAmount <= 0) {
                                    bundles.remove();
                                }
                            }
                            if (bundleListMore != null && bundleListMore.size() > 0) {
                                showContent(true);
                                adapter.appendBundles(bundleListMore);
                            }
                        }
                    }
                }
                loadingMore = false;

                break;
            // Both codes only close the dialog that the buy callback opened.
            case -1879048191:
                hideLoading();
                break;
            case -1879048190:
                hideLoading();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the dialog at most once. It is not shown while already showing or while the fragment
     * is being removed.
     */
    public void showLoading() {
        if (loadingDialog == null && getActivity() != null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            if (!isRemoving()) loadingDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Keeps the flag and the footer's presence in step. Each true call is meant to be followed by
     * a false call when the reply arrives.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        if (loadingMore) {
            listView.addFooterView(footerView);
        } else {
            listView.removeFooterView(footerView);
        }
    }

}
