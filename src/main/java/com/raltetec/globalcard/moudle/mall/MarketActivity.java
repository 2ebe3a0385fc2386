/*
 * Shows a list of data bundles for the category id passed in the "objectId" extra and opens the
 * detail screen of the bundle the user taps. onCreate sets up the list and its adapter, then
 * starts the query through DataBundActivity.loadBundles with the MainView logic that initLogics
 * stored. The reply arrives later in onMessage, which shows the empty view and fills the adapter.
 */
package com.raltetec.globalcard.moudle.mall;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.response.DataBundleResp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.moudle.getonline.activity.DataBundInfoActivity;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.mall.adapter.MarketRecordAdapter;

/**
 * Marketing bundles of the category whose id a home banner carries in "objectId". A tap opens the
 * bundle's detail as a banner purchase, which asks for login first.
 */
public class MarketActivity extends BaseActivity {

    private ListView listView;
    private MarketRecordAdapter adapter;
    private MainView bundlePresenter;

    @Override
    protected void initLogics() {
        // The logic object is kept in a field because onCreate hands it to loadBundles as the
        // channel for the query.
        bundlePresenter = (MainView) getLogic(MainView.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_bund);
        setBackButtonVisible(true);
        setTextById(R.id.tv_title, getString(R.string.data_bund_title));
        listView = (ListView) findViewById(R.id.lv_data_bund);
        adapter = new MarketRecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's item is cast to DataBundle. DataBundActivity.chinaMcc derives
                // one argument of the detail intent from it, and "isFromBanner" tells the detail
                // screen where the tap came from.
                DataBundle bundle = (DataBundle) adapter.getItem(position);
                startActivity(DataBundInfoActivity.newBundleIntent(MarketActivity.this, bundle, "",
                        DataBundActivity.chinaMcc(bundle), "isFromBanner"));
            }
        });
        // orderBy 1 keeps these replies apart from DataBundActivity's.
        DataBundActivity.loadBundles(this, bundlePresenter, 1, null, getIntent().getStringExtra("objectId"), null);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Both reply codes attach tv_no_data as the list's empty view. After either reply, a list
        // with no rows shows that view; before any reply, nothing is shown.
        if (msg.what == 268435577 || msg.what == 268435469) {
            listView.setEmptyView(findViewById(R.id.tv_no_data));
        }
        // Only a 268435577 reply whose response and bundle list are both non-null replaces the
        // adapter data. Any other reply leaves the rows already shown.
        if (msg.what == 268435577 && msg.obj != null && ((DataBundleResp) msg.obj).dataBundles != null) {
            adapter.setData(((DataBundleResp) msg.obj).dataBundles);
        }
    }
}
