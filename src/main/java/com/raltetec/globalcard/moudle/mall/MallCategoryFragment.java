/*
 * Shows a grid of categories whose isleaf is 0 and lets the user open one in DataBundActivity. A
 * single refreshCategories call is answered by two messages with arg1 1000 and 1001. handleMessage
 * counts these in pageCount and collects their lists in loadedCategories. Once both have arrived,
 * handleCategoryResponse filters the merged list, shows it and broadcasts it on MessageBus. A
 * separate message code delivers parent entries whose children are flattened into the grid. Two
 * SwipeRefreshLayouts take turns, one over the grid and one over the empty view, and both trigger
 * onRefresh.
 */
package com.raltetec.globalcard.moudle.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;
import com.raltetec.globalcard.apigw.response.QueryCategoryInfoResp;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.bus.MessageBus;
import com.raltetec.globalcard.util.MccLocation;
import com.raltetec.globalcard.util.NetworkUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.mall.adapter.SboCategoryAdapter;
import com.raltetec.globalcard.moudle.mall.category.CategoryContract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MallCategoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Obtained in initPresenters; refreshCategories on it is the only request this fragment sends.
     */
    private CategoryContract mallRepository;
    private MainView mainViewModel;

    /**
     * Only one of these two layouts is visible and enabled at a time (see switchRefreshLayout),
     * and both share this fragment as their refresh listener.
     */
    private SwipeRefreshLayout refreshLayout;          // 下拉刷新
    private SwipeRefreshLayout emptyRefreshLayout;     // 空白的刷新
    private GridView categoryGrid;
    private SboCategoryAdapter categoryAdapter;
    private RelativeLayout noDataLayout;

    /**
     * Does nothing for a null category. Otherwise it looks up an MCC code from the trimmed name. A
     * non-empty code goes to DataBundActivity through createIntent; without one, the category's
     * objectId is passed as the "objectId" extra instead.
     */
    private void openCategory(SboCategoryInfo category) {
        if (category != null) {
            String name = category.getName();
            // TextUtils.isEmpty is true for null, so a null or empty name skips trim and reaches
            // getMccCode unchanged.
            name = !TextUtils.isEmpty(name) ? name.trim() : name;
            String code = MccLocation.getMccCode(name);
            if (!StringUtils.isEmpty(code)) {
                startActivity(DataBundActivity.createIntent(getActivity(), code));
            } else {
                Intent intent = new Intent(getActivity(), DataBundActivity.class);
                intent.putExtra("objectId", category.objectId);
                startActivity(intent);
            }
        }
    }

    /**
     * List currently shown and broadcast; replaced by a fresh clone each time a round completes.
     */
    private List<SboCategoryInfo> categoryList;
    /**
     * Merge buffer for one round of two responses. It is created lazily on the first response and
     * cleared when a round completes, fails or is restarted by onRefresh.
     */
    private ArrayList<SboCategoryInfo> loadedCategories;
    // Sum of the answered requests: 1 for arg1 1000, 2 for arg1 1001; 3 means both are in
    private int pageCount = 0;

    /**
     * Callers bump pageCount before calling, so this only buffers until the count reaches 3.
     * Example: the 1000 reply arrives, pageCount becomes 1 and its items are buffered; the 1001
     * reply arrives, pageCount becomes 3, and both lists are filtered, shown and broadcast, with
     * the counter reset to 0.
     */
    private void handleCategoryResponse(QueryCategoryInfoResp resp) {
        if (loadedCategories == null) {
            loadedCategories = new ArrayList<>();
        }
        if (resp.categoryInfoList != null) {
            loadedCategories.addAll(resp.categoryInfoList);
        }
        if (3 == pageCount) {
            refreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
            // Reset here so the next refresh starts a new round; without it later replies would
            // push the count past 3 and never display.
            pageCount = 0;
            if (loadedCategories != null && loadedCategories.size() > 0) {
                Iterator<SboCategoryInfo> iterator = loadedCategories.iterator();
                while (iterator.hasNext()) {
                    SboCategoryInfo next = iterator.next();
                    // Keeps only entries with isleaf 0, the same filter the 285212673 message
                    // applies to children.
                    if (next.isleaf != 0) iterator.remove();
                }
            }
            // Cloned before the buffer is cleared, so the adapter and the broadcast keep their
            // items after the clear.
            categoryList = (ArrayList<SboCategoryInfo>) loadedCategories.clone();
            loadedCategories.clear();
            if (categoryList != null && categoryList.size() > 0) {
                switchRefreshLayout(true);
                categoryAdapter.setCategories(categoryList);
                categoryAdapter.notifyDataSetChanged();
            } else {
                switchRefreshLayout(false);
            }
            // Sent even when the filtered list is empty, so receivers also learn of an empty
            // result.
            Message message = new Message();
            message.what = 1879048195;
            message.obj = categoryList;
            MessageBus.getInstance().broadcastMessage(message);
        }
    }

    /**
     * Unlike onRefresh, this neither resets pageCount or the buffer nor checks the network.
     */
    private void requestCategories() {
        mallRepository.refreshCategories();
    }

    /**
     * Both refresh layouts get the same colours and listener, so pulling either one calls
     * onRefresh.
     */
    private void initViews(View view) {
        // 添加下拉刷新
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        categoryGrid = (GridView) view.findViewById(R.id.mall_hot_search_gridview);
        categoryAdapter = new SboCategoryAdapter(getActivity());
        categoryGrid.setAdapter(categoryAdapter);

        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Guards against positions outside the adapter's current item count before casting
                // the item.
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
     * Shows the grid layout when hasData is true, otherwise the empty layout. The hidden one is
     * also disabled.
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
        // Starts in the empty state and sends the first request at once; a completed round with
        // items swaps in the grid.
        View v = inflater.inflate(R.layout.fragment_mall_hot, container, false);
        noDataLayout = (RelativeLayout) v.findViewById(R.id.rl_no_data);
        initViews(v);
        switchRefreshLayout(false);
        requestCategories();
        return v;
    }

    @Override
    protected void handleMessage(Message message) {
        switch (message.what) {
            case 1879048193: {
                QueryCategoryInfoResp resp = (QueryCategoryInfoResp) message.obj;
                if (resp == null) {
                    refreshLayout.setRefreshing(false);
                    emptyRefreshLayout.setRefreshing(false);
                    break;
                }
                if (message.arg1 == 1000) {
                    // A repeated 1000 reply while only it has arrived is ignored, so its items
                    // aren't buffered twice. If 1001 came first, pageCount is 2 and this reply
                    // completes the round at 3.
                    if (1 == pageCount) {
                        break;
                    }
                    pageCount += 1;
                    handleCategoryResponse(resp);
                } else if (message.arg1 == 1001) {
                    // Same guard for a repeated 1001 reply while only it has arrived.
                    if (2 == pageCount) {
                        break;
                    }
                    pageCount += 2;
                    handleCategoryResponse(resp);
                }
                break;
            }

            // Shows a toast, stops both spinners and falls back to the empty layout whatever was
            // shown before.
            case 1879048194:
                Toast.makeText(getActivity(), "获取分类信息失败", Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
                emptyRefreshLayout.setRefreshing(false);
                // Resets pageCount and empties the merge buffer so the next round starts afresh.
                pageCount = 0;
                if (loadedCategories != null) {
                    loadedCategories.clear();
                }
                switchRefreshLayout(false);
                break;

            // Flattens each entry's categoryInfoList and keeps children with isleaf 0. Example:
            // two entries with children [0, 1] and [0] give a grid of two. Only the grid's spinner
            // is stopped, and pageCount, the buffer and the broadcast are not touched.
            case 285212673:
                refreshLayout.setRefreshing(false);
                List<SboCategoryInfo> categoryList = (List<SboCategoryInfo>) message.obj;
                List<SboCategoryInfo> categoryInfos = new ArrayList<>();
                for (int i = 0; i < categoryList.size(); i++) {
                    SboCategoryInfo sboCategoryInfo = categoryList.get(i);
                    List<SboCategoryInfo> list = sboCategoryInfo.categoryInfoList;
                    for (int j = 0; j < list.size(); j++) {
                        SboCategoryInfo info = list.get(j);
                        if (info.isleaf == 0) {
                            categoryInfos.add(info);
                        }
                    }
                }
                if (categoryInfos != null && categoryInfos.size() > 0) {
                    switchRefreshLayout(true);
                    categoryAdapter.setCategories(categoryInfos);
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    switchRefreshLayout(false);
                }
                break;
            default:
                super.handleMessage(message);
                break;
        }

    }


    @Override
    public void onHiddenChanged(boolean state) {
        super.onHiddenChanged(state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void setUserVisibleHint(boolean state) {
        if (state && categoryAdapter != null) {
            requestCategories();
        }
        super.setUserVisibleHint(state);
    }

    @Override
    public void onRefresh() {
        pageCount = 0;
        if (loadedCategories != null) {
            loadedCategories.clear();
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getContext(), R.string.error_can_not_access_network, Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
            return;
        }
        mallRepository.refreshCategories();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
