/*
 * Shows the categories for one tab, chosen by the tabIndex passed in the fragment arguments.
 * requestCategories looks up the tab's name in the shoping_mall_tags array and sends it with
 * tabIndex. Replies reach handleMessage with the tab in arg1, so an instance ignores messages for
 * other tabs. Entries with isleaf 0 fill the grid. Tapping one opens DataBundActivity; tapping any
 * other entry asks the repository to handle that category's objectId. Two SwipeRefreshLayouts swap
 * between the grid and the empty view.
 */
package com.raltetec.globalcard.moudle.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.apigw.requestentity.HandleCategoryInfoInput;
import com.raltetec.globalcard.apigw.response.QueryCategoryInfoResp;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.util.MccLocation;
import com.raltetec.globalcard.util.NetworkUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.mall.adapter.SboCategoryAdapter;
import com.raltetec.globalcard.moudle.mall.category.CategoryContract;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class MallHotSearchFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private String argument;
    /**
     * Read from the "RGUMENTS_TAG" argument and stays 0 without arguments. It indexes the tag
     * array and must match arg1 of incoming messages.
     */
    private int tabIndex;

    private CategoryContract mallRepository;
    private MainView mainViewModel;

    private SwipeRefreshLayout refreshLayout;          // 下拉刷新
    private SwipeRefreshLayout emptyRefreshLayout;     // 空白的刷新
    private GridView hotSearchGrid;
    private SboCategoryAdapter categoryAdapter;
    /**
     * Holds the list of the last accepted reply. Entries are removed in place, so this is the
     * reply's own list object, also handed to the adapter.
     */
    List<SboCategoryInfo> categoryInfos;
    private RelativeLayout noDataLayout;

    /**
     * A null category is ignored. For isleaf 0 it tries an MCC code from the name and otherwise
     * falls back to the objectId extra, like the category fragment but without trimming the name.
     */
    private void openCategory(SboCategoryInfo category) {
        if (category != null) {
            if (category.isleaf == 0) {
                String code = MccLocation.getMccCode(category.name);
                if (StringUtils.isNotEmpty(code)) {
                    startActivity(DataBundActivity.createIntent(getActivity(), code));
                } else {
                    Intent intent = new Intent(getActivity(), DataBundActivity.class);
                    intent.putExtra("objectId", category.objectId);
                    startActivity(intent);
                }
            } else {
                // Entries with any other isleaf value don't open a screen; their objectId is sent
                // to handleCategory along with this tab's index.
                HandleCategoryInfoInput input = new HandleCategoryInfoInput();
                input.objectId = category.objectId;
                mallRepository.handleCategory(true, input, tabIndex);
            }
        }

    }

    /**
     * Builds a lookup by name for this tab. tabIndex must be below the length of
     * shoping_mall_tags, or the array access throws.
     */
    private void requestCategories() {
        HandleCategoryInfoInput input = new HandleCategoryInfoInput();
        String[] tags = getResources().getStringArray(R.array.shoping_mall_tags);
        input.name = tags[tabIndex];
        input.ext.put("extPathType", "1");
        mallRepository.handleCategoryByName(true, input, tabIndex);
    }

    /**
     * Both layouts share one colour scheme and this fragment as refresh listener.
     */
    private void initViews(View view) {
        // 添加下拉刷新
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        hotSearchGrid = (GridView) view.findViewById(R.id.mall_hot_search_gridview);
        categoryAdapter = new SboCategoryAdapter(getActivity());
        hotSearchGrid.setAdapter(categoryAdapter);

        hotSearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position > -1 && position < adapterView.getCount()) {
                    SboCategoryInfo category = (SboCategoryInfo) categoryAdapter.getItem(position);
                    openCategory(category);
                }
            }
        });

        emptyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly2);
        emptyRefreshLayout.setRefreshing(false);
        emptyRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        emptyRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Exactly one layout is visible and enabled: the grid one when hasData is true, the empty one
     * otherwise.
     */
    private void switchRefreshLayout(boolean hasData) {
        if (hasData) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyRefreshLayout.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
            emptyRefreshLayout.setEnabled(false);
        } else {
            emptyRefreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            emptyRefreshLayout.setEnabled(true);
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void initPresenters() {
        mallRepository = getLogic(CategoryContract.class);
        mainViewModel = getLogic(MainView.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starts in the empty state; the first request is sent from onViewCreated once the view is
        // returned.
        View v = inflater.inflate(R.layout.fragment_mall_hot, container, false);
        noDataLayout = (RelativeLayout) v.findViewById(R.id.rl_no_data);
        initViews(v);
        switchRefreshLayout(false);

        return v;
    }

    @Override
    protected void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            // Removes entries whose isleaf is not 0 from the reply's list, then shows what
            // remains. Example: three entries with isleaf 0, 1, 0 leave a grid of two.
            case 268435480:
                if (tabIndex == message.arg1) {
                    refreshLayout.setRefreshing(false);
                    emptyRefreshLayout.setRefreshing(false);
                    QueryCategoryInfoResp resp = (QueryCategoryInfoResp) message.obj;
                    categoryInfos = resp.categoryInfoList;
                    if (categoryInfos != null && categoryInfos.size() > 0) {
                        Iterator<SboCategoryInfo> iterator = categoryInfos.iterator();
                        while (iterator.hasNext()) {
                            SboCategoryInfo next = iterator.next();
                            if (next.isleaf != 0) iterator.remove();
                        }

                    }
                    categoryAdapter.setCategories(categoryInfos);
                    categoryAdapter.notifyDataSetChanged();
                    if (categoryInfos != null && categoryInfos.size() > 0) {
                        switchRefreshLayout(true);
                    } else {
                        switchRefreshLayout(false);
                    }
                }
                break;

            // Both codes are handled alike for this tab: the spinners stop and the empty layout is
            // shown, while the adapter keeps its previous items behind it.
            case 268435481:
            case 285212674:
                if (tabIndex == message.arg1) {
                    refreshLayout.setRefreshing(false);
                    emptyRefreshLayout.setRefreshing(false);
                    switchRefreshLayout(false);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestCategories();
    }

    @Override
    public void onHiddenChanged(boolean state) {
        super.onHiddenChanged(state);
        if (!state && categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            argument = bundle.getString("arg");
            tabIndex = bundle.getInt("RGUMENTS_TAG");
        }
    }

    @Override
    public void onRefresh() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getContext(), R.string.error_can_not_access_network, Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
            return;
        }
        requestCategories();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset Fragment's private field mChildFragmentManager by reflection
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
