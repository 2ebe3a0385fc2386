/*
 * Shows the user's saved addresses in a list, keeping only entries that have a phone country code
 * and a country of Hong Kong or mainland China. onCreate builds the adapter and views, then, if
 * the network is up, shows a loading dialog and asks the presenter for user info. The reply
 * arrives in onMessage, which filters the list, fills the adapter, closes the dialog and switches
 * between the list and the empty view. Tapping an entry or the new-address button opens
 * MyAddressInfoActivity, and onActivityResult writes the returned address back into the adapter.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.Address;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.setting.adapter.AddressAdapter;
import com.raltetec.globalcard.util.NetworkUtils;
import com.raltetec.globalcard.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initLogics through getLogic, and used only in onCreate to request the user info.
     */
    private MainView presenter;
    private AddressAdapter adapter;

    /**
     * Toggled together with noAddressView by updateEmptyView, so exactly one of the two is visible
     * after it runs.
     */
    private View contentView;
    private View noAddressView;

    LoadingDialog loadingDialog;

    private Button newAddressButton;

    /**
     * 判断国家是否为香港
     * */
    private boolean isHongKong(String country) {
        // Matches the exact English text or any country containing the Chinese name, so "中国香港"
        // counts as Hong Kong as well.
        if ((country != null && "Hong Kong".equals(country))||country.contains("香港")) {
            return true;
        }
        return false;
    }

    /**
     * 判断国家是否为中国内地
     * */
    private boolean isMainlandChina(String country) {
        // Only exact matches count here, so "Mainland China " with a trailing space is rejected
        // and filtered out.
        if ((country != null && "中国内地".equals(country))||"中國內地".equals(country)||"Mainland China".equals(country)) {
            return true;
        }
        return false;
    }

    private void bindViews() {
        noAddressView = findViewById(R.id.no_address_layout);
        newAddressButton = (Button) findViewById(R.id.new_address_btn);
        newAddressButton.setOnClickListener(this);
    }


    private void showLoadingDialog() {
        // The dialog is created once and reused, and the isShowing check stops a second call from
        // showing it again.
        if (loadingDialog==null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog!=null&&!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void initAddressList() {
        ListView addressListView = (ListView) findViewById(R.id.lv_address);
        adapter = new AddressAdapter(this);
        addressListView.setAdapter(adapter);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Address address = (Address) adapter.getItem(position);
                // The list position goes to the detail screen so its result can be written back to
                // the same index.
                Intent intent = MyAddressInfoActivity.createIntentWithAddressAndPosition(MyAddressActivity.this, address, position);
                startActivityForResult(intent, 1001);
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        int what = msg.what;
        switch (what){
            case 268435457: {
                // This reply carries a UserInfoResp, and the filter below removes entries from
                // info.address in place before the list goes to the adapter.
                UserInfoResp info = (UserInfoResp) msg.obj;
                if (info!=null) {
                    List<Address> list = info.address;
                    if (list!=null&& list.size()>0) {
                        // 只保留有电话国家码且国家为香港或中国内地的地址
                        for(int i =0;i<list.size();i++){
                            if((!StringUtils.isEmpty(list.get(i).consigneeTelephoneCountry)&&!StringUtils.isEmpty(list.get(i).country))){
                                if(isHongKong(list.get(i).country)||isMainlandChina(list.get(i).country)){
                                    continue;
                                }else{
                                    list.remove(i);
                                    // Stepping back keeps the next entry from being skipped.
                                    // Example: with [HK, US, Mainland], index 1 is removed, i
                                    // drops to 0, and the loop moves to index 1, which now holds
                                    // Mainland.
                                    i--;
                                }
                            }else{
                                list.remove(i);
                                i--;
                            }
                        }
                    }
                    // If filtering leaves nothing, the adapter keeps whatever it held, and
                    // updateEmptyView decides visibility from that.
                    if (list!=null&& list.size()>0) {
                        adapter.setAddresses(list);
                    }
                }
                // The dialog is dismissed even when info is null, so it never stays up after the
                // reply.
                if (loadingDialog!=null&&loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                updateEmptyView();
            }
            break;
            case -2147483645: {
                if (loadingDialog!=null&&loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(this, R.string.query_error_tip, Toast.LENGTH_SHORT).show();
                break;
            }
            // This case only shows a toast and leaves the loading dialog as it is.
            case -2147483646:
                Toast.makeText(this, R.string.save_error_tip, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void initLogics() {
        presenter = (MainView) getLogic(MainView.class);
    }

    public void updateEmptyView() {
        // Any exception here is swallowed, leaving both views with their previous visibility.
        try {
            List<Address> list = adapter.getAddresses();
            if (list == null || list.size() <= 0) {
                contentView.setVisibility(View.GONE);
                noAddressView.setVisibility(View.VISIBLE);
            } else {
                Address first = list.get(0);
                // A single entry with no address text is treated the same as an empty list.
                if(list.size() == 1 &&  (first == null || TextUtils.isEmpty(first.address))){
                    contentView.setVisibility(View.GONE);
                    noAddressView.setVisibility(View.VISIBLE);
                }else{
                    contentView.setVisibility(View.VISIBLE);
                    noAddressView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==  1001 && resultCode ==  RESULT_OK) {
            try {
                if (data!=null) {
                    // A missing extra defaults to -1, which falls into the branch that replaces
                    // the whole list.
                    int position = data.getIntExtra("POSITION", -1);
                    Address resultAddress = data.getParcelableExtra("RESULT_ADDRESS");
                    List<Address> addresses = adapter.getAddresses();
                    if (addresses==null) {
                        // A fresh list lets a first address be stored when the adapter has none
                        // yet.
                        addresses = new ArrayList<>();
                    }
                    // An edited entry is replaced at its position. A new address (no position)
                    // replaces the whole list, so afterwards the adapter holds exactly one entry.
                    if (position >= 0 && position < addresses.size()) {
                        addresses.set(position, resultAddress);
                    } else {
                        addresses.clear();
                        addresses.add(resultAddress);
                    }
                    adapter.setAddresses(addresses);
                }
                updateEmptyView();
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.new_address_btn:
                // This shares request code 1001 with item taps, and onActivityResult tells the two
                // apart only by the POSITION extra.
                startActivityForResult(MyAddressInfoActivity.createIntent(this), 1001);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addres);
        setTextById(R.id.tv_title, getString(R.string.title_address_list));
        setBackButtonVisible(true);
        contentView = findViewById(R.id.content_view);
        // The adapter and both views must be set up before loading starts, because the reply
        // handler and updateEmptyView use them.
        initAddressList();
        bindViews();
        // Without a network no request is sent and updateEmptyView is not called, so both views
        // keep their layout visibility.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.error_can_not_access_network, Toast.LENGTH_SHORT).show();
        }else{
            showLoadingDialog();
            presenter.getUserInfo(0);

        }

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down so its window is not leaked.
        if (loadingDialog!=null&&loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
