/*
 * Screen listing data bundles in a MealAdapter-backed ListView. onCreate reads the mcc, name,
 * objectId and bundles extras, resolves an MCC from the name when none is given, and sets the
 * title. It then either shows the bundles it was handed or asks the MainView presenter for a first
 * page. The presenter's answer comes back through onMessage, which fills the adapter and turns on
 * the empty notice. chinaMcc and loadBundles are static and package-visible, so other code in the
 * package can reuse them.
 */
package com.raltetec.globalcard.moudle.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.entity.NetCapability;
import com.raltetec.globalcard.apigw.requestentity.GetDataBundleInput;
import com.raltetec.globalcard.apigw.response.DataBundleResp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.moudle.getonline.activity.DataBundInfoActivity;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.mall.adapter.MealAdapter;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.MccLocation;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bundle list of one country (by MCC, or by the localized name in "name"), of the bundles named
 * "name" when it names no country, or of one category ("objectId"). Bundles handed in by the
 * caller are shown as they are; otherwise the first page is loaded through
 * MainView.loadDataBundles. A tap opens the bundle's detail.
 */
public class DataBundActivity extends BaseActivity {

    /**
     * Taken from the extra or resolved from the name; passed to the detail page as "" when null.
     */
    private String mcc;
    private ListView listView;
    private MealAdapter adapter;
    private MainView bundlePresenter;

    public static Intent createIntent(Context context, String mcc) {
        Intent intent = new Intent(context, DataBundActivity.class);
        intent.putExtra("mcc", mcc);
        return intent;
    }

    /**
     * Carrying bundles makes onCreate show them and skip the network load.
     */
    public static Intent createIntentWithBundles(Activity activity, String mcc, ArrayList<DataBundle> bundles) {
        return createIntent(activity, mcc).putParcelableArrayListExtra("bundles", bundles);
    }

    /**
     * "460" when the bundle's card pool holds a network with MCC 460 (the detail page then applies
     * its China rules), "" otherwise.
     */
    static String chinaMcc(DataBundle bundle) {
        // cardPools is keyed by bundle id; a null map or no entry for this id gives "".
        List<NetCapability> pool = bundle.cardPools == null ? null : bundle.cardPools.get(bundle.id);
        if (pool != null) {
            for (NetCapability capability : pool) {
                if ("460".equals(capability.mcc)) {
                    return "460";
                }
            }
        }
        return "";
    }

    /**
     * Loads the first page of status-1 bundles of a country, a category or a bundle name. The
     * reply comes back as 268435468 (orderBy 0) or 268435577 (orderBy 1), a failure as 268435469.
     */
    static void loadBundles(Context context, MainView presenter, int orderBy, String mcc, String categoryId,
                            String bundleName) {
        GetDataBundleInput input = new GetDataBundleInput();
        // Sends the current login token from the session store.
        input.accessToken = UserSessionManager.getInstance().getLoginToken();
        input.status = 1;
        // Page size of the first request.
        input.count = 50;
        input.mcc = mcc;
        input.categoryId = categoryId;
        input.dataBundleName = bundleName;
        // Adds the device locale to the request.
        LocaleUtils.setInputLocale(context, input);
        presenter.loadDataBundles(orderBy, true, input, true);
    }

    @Override
    protected void initLogics() {
        // Supplies the presenter that loadBundles uses in onCreate.
        bundlePresenter = (MainView) getLogic(MainView.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_bund);
        setBackButtonVisible(true);
        Intent intent = getIntent();
        mcc = intent.getStringExtra("mcc");
        String name = intent.getStringExtra("name");
        // A name is resolved only when no MCC was passed; when it names no country, mcc may stay
        // empty and the name is used as a bundle name below.
        if (TextUtils.isEmpty(mcc) && !TextUtils.isEmpty(name)) {
            mcc = MccLocation.getMccCode(name.trim());
        }
        // The title prefers the given name, then the country name for the MCC, then the default
        // title.
        setTextById(R.id.tv_title, !TextUtils.isEmpty(name) ? name
                : !TextUtils.isEmpty(mcc) ? MccLocation.getMccName(mcc) : getString(R.string.data_bund_title));

        listView = (ListView) findViewById(R.id.lv_data_bund);
        adapter = new MealAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks come only from rows the adapter holds, so the cast matches its data.
                DataBundle bundle = (DataBundle) adapter.getItem(position);
                startActivity(DataBundInfoActivity.newBundleIntent(DataBundActivity.this, bundle,
                        mcc == null ? "" : mcc, chinaMcc(bundle), ""));
            }
        });

        ArrayList<DataBundle> bundles = intent.getParcelableArrayListExtra("bundles");
        String objectId = intent.getStringExtra("objectId");
        // Loads only when no bundles were handed in and there is at least one criterion. With mcc
        // "460" and a name, the request carries mcc 460 and no bundle name; with no mcc it carries
        // the name. objectId is always passed along.
        if (bundles == null && (!TextUtils.isEmpty(mcc) || !TextUtils.isEmpty(objectId) || !TextUtils.isEmpty(name))) {
            boolean country = !TextUtils.isEmpty(mcc);
            loadBundles(this, bundlePresenter, 0, country ? mcc : null, objectId, country ? null : name);
        } else {
            // Nothing is loading in this branch, so the empty notice can be attached at once.
            if (bundles != null) {
                adapter.setData(bundles);
            }
            listView.setEmptyView(findViewById(R.id.tv_no_data));
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // The empty notice is shown only once an answer is in.
        if (msg.what == 268435468 || msg.what == 268435469) {
            listView.setEmptyView(findViewById(R.id.tv_no_data));
        }
        // Only the orderBy-0 reply fills the list, matching the 0 passed in onCreate; a reply with
        // null dataBundles leaves the current rows in place.
        if (msg.what == 268435468 && msg.obj != null && ((DataBundleResp) msg.obj).dataBundles != null) {
            adapter.setData(((DataBundleResp) msg.obj).dataBundles);
        }
    }
}
