/*
 * Lists the data bundles offered for the current location in a ListView that has a header (card
 * number and location name) and a footer row. Bundle lists arrive three ways: a DataBundleResp in
 * the arguments at start, the MainView reply to a pull-to-refresh through onMessage, and
 * updateBundles called by other code. Each path replaces dataBundles, drops the entries whose
 * status is not 1, and passes the list to DataBundleAdapter. Tapping a bundle opens its detail
 * screen; tapping the footer switches the bottom navigation to its third tab.
 */
package com.raltetec.globalcard.moudle.main;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.entity.NetCapability;
import com.raltetec.globalcard.apigw.response.DataBundleResp;
import com.raltetec.globalcard.apigw.response.HIMSILocationResp;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.moudle.getonline.activity.DataBundInfoActivity;
import com.raltetec.globalcard.moudle.main.adapter.DataBundleAdapter;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.main.model.TabLoader;
import com.raltetec.globalcard.util.MccLocation;
import com.raltetec.globalcard.util.NetworkUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 流量包
 */
public class DataBundleFragment extends BaseFragment {

    private ListView listView;
    private DataBundleAdapter adapter;

    private TabLoader infoPresenter;


    private MainView dataPresenter;

    private TextView locationText;

    private SwipeRefreshLayout refreshLayout;

    private TextView cardNoText;

    /**
     * Shared with the click listener, which maps list positions onto it; each new response
     * replaces the reference instead of copying into it.
     */
    List<DataBundle> dataBundles = new ArrayList<>();

    @Override
    protected void initLogics() {
        dataPresenter = getLogic(MainView.class);
        infoPresenter = getLogic(TabLoader.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_bund, container, false);
        context = rootView.getContext();
        setTextById(R.id.tv_title, getString(R.string.internet_title));
        setBackButtonVisible(false);
        //listview初始化
        initListView(rootView);
        initRefresh(rootView);
        // Must run after initListView, which finds locationText in the header; with no stored
        // location the text stays as laid out.
        HIMSILocationResp location = UserSessionManager.getInstance().getHimsiLocation();
        if (location != null) {
            locationText.setText(MccLocation.getMccName(location.mobileCountryCode));
        }
        return rootView;
    }

    /**
     * 下拉刷新
     */
    private void initRefresh(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        //设置刷新图标
        refreshLayout.setRefreshing(false);
        //设置刷新时动画的颜色，可以设置4个
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network connection, the spinner is stopped at once and no request is
                // sent.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    //网络异常
                    Toast.makeText(getActivity(), R.string.error_can_not_access_network, Toast.LENGTH_SHORT).show();
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshData();
                }
            }
        });
    }

    /**
     * 刷新
     */
    private void refreshData() {
        // 刷新数据
        // 将是否显示刷新图标设置为true
        refreshLayout.setRefreshing(true);
        // The request is keyed by the stored MCC; the reply arrives in onMessage, which stops the
        // spinner.
        HIMSILocationResp himsiLocationResp = UserSessionManager.getInstance().getHimsiLocation();
        if (himsiLocationResp != null) {
            String mobileCountryCode = himsiLocationResp.mobileCountryCode;
            dataPresenter.getDataBundlesByMcc(mobileCountryCode);
        }
    }

    /**
     * listview初始化
     */
    private void initListView(View rootView) {
        //加载头部
        View headerView = View.inflate(context, R.layout.fragment_data_bund_head, null);
        // The card number line is filled only when the session yields a non-empty account name.
        cardNoText = (TextView) headerView.findViewById(R.id.tv_internet_cardno);
        UserInfoResp userInfoResp = UserSessionManager.getInstance().getUserInfo();
        String account = UserSessionManager.getInstance().getAccountName(userInfoResp);
        if (StringUtils.isNotEmpty(account)) {
            cardNoText.setText(getActivity().getResources().getString(R.string.internet_card_number) + account);
        }
        initLocationView(headerView);
        //加载尾部
        View footerView = View.inflate(context, R.layout.fragment_data_bund_foot, null);
        // Header and footer are added before setAdapter, so positions run 0 for the header, 1 to n
        // for the bundles, and n+1 for the footer.
        listView = (ListView) rootView.findViewById(R.id.fg_data_laction_listview);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        adapter = new DataBundleAdapter(getActivity());
        adapter.setBundles(dataBundles);
        listView.setAdapter(adapter);
        //跳转套餐详情页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Example with 3 bundles: position 2 opens dataBundles.get(1), and position 4 is the
            // footer, which checks the third radio button (index 2). The detail screen opens only
            // when a non-empty himsi is stored.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //listview严格布局，id严格为item的位置+1,尾布局大于list的大小
                if (position != 0) {

                    if (dataBundles != null && position == (dataBundles.size() + 1)) {
                        //切换到底部导航栏的第三个标签
                        RadioGroup radioGroup = (RadioGroup) getActivity().findViewById(R.id.menu_rg_navigate_bar);
                        RadioButton card = (RadioButton) radioGroup.getChildAt(2);
                        card.setChecked(true);
                    } else if (dataBundles != null && position >= 0 && position <= dataBundles.size()) {
                        //流量包详情
                        DataBundle dataBundle = dataBundles.get(position - 1);

                        if (!TextUtils.isEmpty(UserSessionManager.getInstance().getHimsi())) {
                            openBundleDetail(dataBundle);
                        }

                    }
                }
            }
        });

    }



    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        switch (message.what) {
            case 1610612737:
                refreshLayout.setRefreshing(false);
                // This message carries a DataBundleResp; a null one keeps the current list.
                DataBundleResp resp = (DataBundleResp) message.obj;
                if (resp != null) {
                    this.dataBundles = resp.dataBundles;
                    filterActiveBundles();
                    this.adapter.setBundles(this.dataBundles);
                }
                break;
            // This reply only stops the spinner and keeps the list that is already shown.
            case 1610612738:
                refreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    /**
     * Takes the same steps as the onMessage path plus an explicit notifyDataSetChanged; a null
     * response changes nothing.
     */
    public void updateBundles(DataBundleResp dataBundleResp) {
        if (dataBundleResp != null) {
            this.dataBundles = dataBundleResp.dataBundles;
            filterActiveBundles();
            this.adapter.setBundles(this.dataBundles);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("DataBundlFragment", "onResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter exists and is handed the list the arguments
        // bring.
        loadArguments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Reads a DataBundleResp stored under "args"; if the arguments or that value are missing, the
     * initial empty list stays.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (getArguments() != null) {
            DataBundleResp resp = bundle.getParcelable("args");
            if (resp != null) {
                this.dataBundles = resp.dataBundles;
                filterActiveBundles();
                adapter.setBundles(this.dataBundles);
            }
        }
    }


    // 只保留状态为1的流量包
    private void filterActiveBundles() {
        // Removes entries in place through the iterator, so the list from the response is changed
        // itself. Example: statuses 1, 0, 1 leave two bundles.
        if (dataBundles != null && dataBundles.size() > 0) {
            Iterator<DataBundle> it = dataBundles.iterator();
            while (it.hasNext()) {
                DataBundle dataBundle = it.next();
                if (dataBundle.status != 1) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 跳转套餐详情
     */
    private void openBundleDetail(DataBundle dataBundle) {
        HIMSILocationResp mccResp = UserSessionManager.getInstance().getHimsiLocation();
        // The last argument is always empty; each MCC argument is an empty string when no pool
        // entry has 460 or no location is stored.
        String cmccMcc = isChinaMobileBundle(dataBundle) ? "460" : "";
        String localMcc = mccResp == null ? "" :  mccResp.mobileCountryCode;

        startActivity(DataBundInfoActivity.newBundleIntent(getActivity(), dataBundle, localMcc, cmccMcc, ""));
    }

    /**
     * 卡池中是否包含MCC为460的网络
     */
    private boolean isChinaMobileBundle(DataBundle dataBundle) {
        if (dataBundle != null && dataBundle.cardPools != null) {
            // Looks up the pool list that cardPools holds under the bundle's own id and returns
            // true if any entry has mcc "460"; a null bundle, null pools, or a null or empty list
            // give false.
            List<NetCapability> config = dataBundle.cardPools.get(dataBundle.id);
            if (config != null && config.size() > 0) {
                boolean cmcc = false;
                for (int i = 0; i < config.size(); i++) {
                    if ("460".equals(config.get(i).mcc)) {
                        cmcc = true;
                    }
                }
                return cmcc;
            }
        }
        return false;
    }

    /**
     * Called from initListView with the header view, so locationText lives inside the list header.
     */
    private void initLocationView(View view) {
        locationText = (TextView) view.findViewById(R.id.fg_data_laction);
        TextView textView = (TextView) view.findViewById(R.id.data_bund_prompt);
        textView.setText(getString(R.string.available_databund));
    }

}
