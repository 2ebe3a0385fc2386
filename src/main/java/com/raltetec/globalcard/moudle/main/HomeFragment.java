/*
 * Builds the home tab: an endlessly advancing banner pager, a list of leaf categories and a grid
 * of non-leaf categories, all filled from replies that the category presenter delivers to
 * handleMessage by message code. onActivityCreated stores the context and then fires the
 * home-category request, whose reply feeds the banner, and the hot-category refresh, whose reply
 * feeds the list and grid. Pull-to-refresh and becoming visible again repeat only the hot-category
 * load. A separate private Handler routes banner taps and drives the auto-advance loop.
 * requestCount and categoryList merge two tagged replies before the grid is rebuilt and broadcast
 * on MessageBus.
 */
package com.raltetec.globalcard.moudle.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.apigw.requestentity.HandleCategoryInfoInput;
import com.raltetec.globalcard.apigw.response.QueryCategoryInfoResp;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.bus.MessageBus;
import com.raltetec.globalcard.moudle.mall.category.CategoryContract;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.MccLocation;
import com.raltetec.globalcard.util.NetworkUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;
import com.raltetec.globalcard.common.views.MyGridView;
import com.raltetec.globalcard.common.views.myViewPager.AutoScrollViewPager;
import com.raltetec.globalcard.moudle.getonline.activity.DataBundInfoActivity;
import com.raltetec.globalcard.moudle.getonline.activity.SearchActivity;
import com.raltetec.globalcard.moudle.main.adapter.BannerPagerAdapter;
import com.raltetec.globalcard.moudle.main.adapter.FCategoryInfoAdapter;
import com.raltetec.globalcard.moudle.main.adapter.SboCategoryListAdapter;
import com.raltetec.globalcard.moudle.mall.DataBundActivity;
import com.raltetec.globalcard.moudle.mall.MarketActivity;
import com.raltetec.globalcard.moudle.setting.activity.AddCardActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private AutoScrollViewPager bannerPager;
    private LinearLayout pointsLayout;
    private BannerPagerAdapter bannerAdapter;
    /**
     * One dot per banner entry; stays null until a banner with more than one entry arrives, which
     * is why onPageSelected checks it first.
     */
    private ImageView[] indicators;
    private MyGridView listView;
    private SboCategoryListAdapter listAdapter;
    private MyGridView gridView;
    private FCategoryInfoAdapter categoryAdapter;
    private List<SboCategoryInfo> bannerList;
    private List<SboCategoryInfo> gridList;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Collects categories from both tagged replies (arg1 1000 and 1001) until handleCategoryResult
     * sees both; onRefresh clears it.
     */
    private ArrayList<Object> categoryList;
    /**
     * Tally of the tagged replies: a 1000 reply adds 1 and a 1001 reply adds 2, so the value
     * reaches 3 only once both have arrived, in either order.
     */
    private int requestCount;
    private View homeView;
    private View bannerLayout;
    private CategoryContract marketPresenter;

    RelativeLayout noDataLayout;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Case 8 expects a SboCategoryInfo in obj; this handler is handed to the banner adapter in
        // initBanner.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 8:
                    SboCategoryInfo info = (SboCategoryInfo) msg.obj;
                    if (info != null && StringUtils.isNotEmpty(info.desc)) {
                        // A desc of 1 to 10 characters is treated as an object id for
                        // MarketActivity, while a longer one goes to DataBundInfoActivity; a null
                        // or empty desc just switches to the mall tab.
                        if (info.desc.length() > 0 && info.desc.length() <= 10) {
                            Intent intent = new Intent(getContext(), MarketActivity.class);
                            intent.putExtra("objectId", info.desc);
                            startActivity(intent);
                        } else {
                            getActivity().startActivity(DataBundInfoActivity.newCountIntent(getActivity() , info.desc , 0));
                        }
                    } else {
                        ((MainTabActivity) getActivity()).selectMallTab();
                    }
                    break;
                // Auto-advance loop. The message posts itself again every 3000 ms until
                // onDestroy removes it.
                case 9:
                    // 轮播图自动翻页
                    int point = bannerPager.getCurrentItem() + 1;
                    // Skips the step if the user scrolled within the last 2000 ms, but still
                    // reschedules, so auto-advance resumes after the user stops.
                    if (Math.abs(System.currentTimeMillis() - bannerPager.getLastScrollTime()) > 2000) {
                        bannerPager.setCurrentItem(point);
                    }
                    handler.sendEmptyMessageDelayed(9, 3000);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Filled from message 285212673: entries with isleaf 1 go to the list and entries with isleaf
     * 0 go to the grid.
     */
    private List<SboCategoryInfo> leafItems = new ArrayList<>();
    private List<SboCategoryInfo> nonLeafItems = new ArrayList<>();

    /**
     * Opens the data bundle screen for a grid item, by MCC code when the item's localized name
     * maps to one and otherwise by the item's objectId.
     */
    private void openCategory(SboCategoryInfo item) {
        if (item != null) {
            String name = LocaleUtils.getDialectValue(context, item.nameInfo);
            // The emptiness check comes first so a null name is never trimmed.
            name = TextUtils.isEmpty(name)?name:name.trim();
            String code = MccLocation.getMccCode(name);
            if (!StringUtils.isEmpty(code)) {
                startActivity(DataBundActivity.createIntent(getActivity(), code));
            } else {
                Intent intent = new Intent(getActivity() , DataBundActivity.class);
                intent.putExtra("objectId" , item.objectId);
                startActivity(intent);
            }
        }
    }

    /**
     * Appends a reply to categoryList and, once requestCount is 3, keeps only entries with isleaf
     * 0, shows them in the grid and broadcasts them. Every element of categoryList must be a
     * SboCategoryInfo or the cast in the loop fails.
     */
    private void handleCategoryResult(QueryCategoryInfoResp body) {
        if (categoryList == null) {
            categoryList = new ArrayList<Object>();
        }
        if (body.categoryInfoList != null) {
            categoryList.addAll(body.categoryInfoList);
        }
        // 两个请求都已返回
        if (3 == requestCount) {
            refreshLayout.setRefreshing(false);
            // Reset here so the next pair of tagged replies starts counting from zero.
            requestCount = 0;
            if (categoryList != null && categoryList.size() > 0) {
                Iterator<Object> iter = categoryList.iterator();
                while (iter.hasNext()) {
                    SboCategoryInfo info = (SboCategoryInfo) iter.next();
                    if (info.isleaf != 0) {
                        iter.remove();
                    }
                }
            }
            // ArrayList.clone is a shallow copy, so gridList and the broadcast share the same
            // SboCategoryInfo objects as categoryList.
            gridList = (List<SboCategoryInfo>) categoryList.clone();
            if (gridList != null && gridList.size() > 0) {
                showGrid(true);
                categoryAdapter.setCategories(gridList);
                categoryAdapter.notifyDataSetChanged();
            } else {
                showGrid(false);
            }
            Message message = new Message();
            message.what = 1879048195;
            message.obj = gridList;
            MessageBus.getInstance().broadcastMessage(message);
        }
    }

    /**
     * Does nothing for a null or empty list. For a single entry it only sets the adapter, so no
     * dots and no auto-advance; for more it rebuilds the dots and starts the advance loop.
     */
    private void showBanner(List<SboCategoryInfo> resp) {
        if (resp != null && resp.size() > 0) {
            bannerAdapter.setCategories(resp);
            final int size = resp.size();
            if (size > 1) {
                indicators = new ImageView[size];
                pointsLayout.removeAllViews();
                for (int i = 0; i < indicators.length; i++) {
                    ImageView point = new ImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(15, 0, 0, 0);
                    point.setLayoutParams(params);
                    indicators[i] = point;
                    pointsLayout.addView(point);
                }
                int startPos = bannerPager.getCurrentItem();
                startPos = startPos > 0 ? startPos : 0;
                // Moves back to the nearest multiple of size so the first entry shows and its dot
                // lights; e.g. current item 7 with 3 entries gives 7 - 1 = 6, and 6 % 3 = 0.
                startPos = startPos - startPos % size;
                bannerPager.setCurrentItem(startPos);
                handler.sendEmptyMessage(9);
            } else if (size == 0) {
                bannerLayout.setVisibility(View.GONE);
            }
        }
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //adjust point
                if (indicators != null) {
                    // Pager positions run past the entry count, so the remainder picks the dot;
                    // e.g. position 6 with 3 dots lights dot 0.
                    position = position % indicators.length;
                    final int length = indicators.length;
                    for (int i = 0; i < length; i++) {
                        if (i == position) {
                            indicators[i].setBackgroundResource(R.drawable.home_img_page_indicator_selected);
                        } else {
                            indicators[i].setBackgroundResource(R.drawable.home_img_page_indicator_normal);
                        }
                    }
                }
            }
        };
    }

    /**
     * Requests the category with the given name; the 100 passed here is the arg1 value that
     * message 268435480 checks before filling the banner. Nothing is sent when offline.
     */
    private void loadHomeCategories() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            HandleCategoryInfoInput req = new HandleCategoryInfoInput();
            req.name = "首页";
            req.ext.put("extPathType", "1");
            marketPresenter.handleCategoryByName(true, req, 100);
        }
    }

    private void loadHotCategories() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            marketPresenter.refreshCategories();
        }
    }

    /**
     * The adapter starts with one empty category so the pager has a page to show before the home
     * categories arrive.
     */
    private void initBanner(final View rootView) {
        bannerPager = (AutoScrollViewPager) rootView.findViewById(R.id.home_viewpager_banner);
        bannerPager.setOffscreenPageLimit(1);
        bannerPager.setOnPageChangeListener(createPageChangeListener());
        bannerAdapter = new BannerPagerAdapter(getActivity());
        List<SboCategoryInfo> list = new ArrayList<SboCategoryInfo>();
        list.add(new SboCategoryInfo());
        bannerAdapter.setCategories(list);
        bannerPager.setAdapter(bannerAdapter);
        pointsLayout = (LinearLayout) rootView.findViewById(R.id.home_ll_banner_points);

        bannerLayout = rootView.findViewById(R.id.gm_layout_banner);
        bannerAdapter.setClickHandler(handler);
    }

    private void initListView(final View rootView) {
        listView = (MyGridView) rootView.findViewById(R.id.home_listview);
        listAdapter = new SboCategoryListAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                if (listAdapter.getCount() > 0) {
                    // Picks the leaf item at the tapped position and passes its name for the
                    // device's locale country as the "name" extra; if no dialect matches that
                    // locale, no screen opens.
                    if (leafItems != null && position <= leafItems.size()) {
                        List<DialectInfo> dialectList = leafItems.get(position).nameInfo;
                        if (dialectList != null) {
                            Intent intent = new Intent(getActivity(), DataBundActivity.class);
                            LangInfo lang = new LangInfo(LocaleUtils.getLocaleCountry(getActivity()));
                            int idx = dialectList.indexOf(new DialectInfo(lang));
                            if (idx > -1) {
                                intent.putExtra("name", dialectList.get(idx).value);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
    }

    private void initGridView(View rootView) {
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
        gridView = (MyGridView) rootView.findViewById(R.id.home_gridview);
        categoryAdapter = new FCategoryInfoAdapter(getActivity());
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Bounds check keeps getItem within the adapter's range.
                if (position < categoryAdapter.getCount() && position >= 0) {
                    SboCategoryInfo item = (SboCategoryInfo) categoryAdapter.getItem(position);
                    if (item != null) {
                        openCategory(item);
                    }
                }
            }
        });
    }

    /**
     * Toggles between the grid and the no-data layout; exactly one of the two is visible
     * afterwards.
     */
    private void showGrid(boolean visible) {
        if (visible) {
            noDataLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initPresenter() {
        marketPresenter = getLogic(CategoryContract.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeView = inflater.inflate(R.layout.fragment_home, container, false);
        //定义下拉刷新控件
        refreshLayout = (SwipeRefreshLayout) homeView.findViewById(R.id.home_swipeRefreshLayout);
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        initBanner(homeView);
        initListView(homeView);
        initGridView(homeView);
        // Starts on the no-data layout until a reply with grid items arrives.
        showGrid(false);
        homeView.findViewById(R.id.home_bind_card).setOnClickListener(this);

        homeView.findViewById(R.id.home_bind_card).setOnClickListener(this);

        homeView.findViewById(R.id.fragment_home_rl_search).setOnClickListener(this);
        homeView.findViewById(R.id.home_more).setOnClickListener(this);
        homeView.findViewById(R.id.fg_home_left_goods_instructions).setOnClickListener(this);
        homeView.findViewById(R.id.fg_home_left_bind_card_instructions).setOnClickListener(this);
        return homeView;
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 268435475:
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "获取热门数据失败", Toast.LENGTH_SHORT).show();
                break;
            case 285212673:
                refreshLayout.setRefreshing(false);
                List<SboCategoryInfo> catelist = (List<SboCategoryInfo>) msg.obj;
                // The old lists are cleared only when the new reply has entries, so an empty reply
                // leaves the current list and grid data in place. Each entry's categoryInfoList
                // must be non-null.
                if (catelist.size() > 0) {
                    leafItems.clear();
                    nonLeafItems.clear();
                }
                for (int i = 0; i < catelist.size(); i++) {
                    List<SboCategoryInfo> categoryInfoList = catelist.get(i).categoryInfoList;
                    for (int j = 0; j < categoryInfoList.size(); j++) {
                        SboCategoryInfo sboCategoryInfo = categoryInfoList.get(j);
                        // Entries with any isleaf value other than 1 or 0 are dropped.
                        if (sboCategoryInfo.isleaf == 1) {
                            leafItems.add(sboCategoryInfo);
                        } else if (sboCategoryInfo.isleaf == 0) {
                            nonLeafItems.add(sboCategoryInfo);
                        }
                    }
                }
                // The list is only made visible and updated here; nothing hides it again when
                // there are no leaf items.
                if (leafItems != null && leafItems.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    listAdapter.setCategories(leafItems);
                }
                if (nonLeafItems != null && nonLeafItems.size() > 0) {
                    showGrid(true);
                    categoryAdapter.setCategories(nonLeafItems);
                } else {
                    showGrid(false);
                }
                break;
            case 285212674:
                refreshLayout.setRefreshing(false);
                break;
            case 1879048197: {
                QueryCategoryInfoResp body = (QueryCategoryInfoResp) msg.obj;
                if (body == null) {
                    refreshLayout.setRefreshing(false);
                    break;
                }
                // A repeated reply of the same tag is ignored: a 1000 reply when the count is
                // already 1, or a 1001 reply when it is already 2.
                if (1000 == msg.arg1) {
                    if (1 != requestCount) {
                        requestCount++;
                        handleCategoryResult(body);
                    }
                } else if (1001 == msg.arg1) {
                    if (2 != requestCount) {
                        requestCount += 2;
                        handleCategoryResult(body);
                    }
                }
            }
            break;
            case 1879048198: {
                refreshLayout.setRefreshing(false);
                // A failed reply discards the partial tally, so a late partner reply alone cannot
                // reach 3.
                requestCount = 0;
            }
            break;

            case 268435480:
                // The 100 matches the value loadHomeCategories passes to handleCategoryByName.
                if (100 == msg.arg1) {
                    Log.d("HomeFragment", "home");
                    QueryCategoryInfoResp body = (QueryCategoryInfoResp) msg.obj;
                    if (body != null) {
                        bannerList = body.categoryInfoList;
                        if (bannerList != null && bannerList.size() > 0) {

                            Iterator<SboCategoryInfo> iter1 = bannerList.iterator();
                            while (iter1.hasNext()) {
                                SboCategoryInfo info = iter1.next();
                                // Only entries with isleaf 0 stay in the banner; removal happens
                                // in place on the reply's own list.
                                if (info.isleaf != 0) {
                                    iter1.remove();
                                }
                            }
                        }
                        showBanner(bannerList);
                    }
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the hot categories each time the fragment is shown again.
        if (!hidden) {
            loadHotCategories();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before the loads below, since they check the network with this context;
        // openCategory and showBanner use it later.
        context = getActivity();
        loadHomeCategories();
        loadHotCategories();

    }

    @Override
    public void onRefresh() {
        // A refresh starts a fresh tally and an empty categoryList, then repeats only the
        // hot-category load.
        requestCount = 0;
        if (categoryList != null) {
            categoryList.clear();
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getContext(), R.string.error_can_not_access_network, Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        } else {
            loadHotCategories();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_bind_card:
                // A user with status 1 goes to add a card; anyone else, including no stored user,
                // is switched to the navigation bar's second tab.
                if (UserSessionManager.getInstance().getUserInfo() != null && UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
                    startActivity(new Intent(getActivity(), AddCardActivity.class));
                } else {
                    RadioGroup grp = (RadioGroup) getActivity().findViewById(R.id.menu_rg_navigate_bar);
                    ((RadioButton) grp.getChildAt(1)).setChecked(true);
                }
                break;
            case R.id.fg_home_left_goods_instructions:
                startActivity(DescriptionActivity.createIntent(getActivity(), 1));
                break;
            case R.id.fg_home_left_bind_card_instructions:
                startActivity(DescriptionActivity.createIntent(getActivity(), 2));
                break;
            case R.id.home_more: {
                RadioGroup grp = (RadioGroup) getActivity().findViewById(R.id.menu_rg_navigate_bar);
                ((RadioButton) grp.getChildAt(2)).setChecked(true);
                break;
            }
            case R.id.fragment_home_rl_search: {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the auto-advance loop of message 9.
        handler.removeCallbacksAndMessages(null);
    }
}
