/*
 * Lists regions and their carriers from a carrier query sent on create, with the index from
 * Utils.getCurrencyIndex as its language. A success reply with regions is flattened into one list:
 * a header row (type 0) per region in a fixed region order, each followed by that region's
 * carriers (type 1, with country and APN) sorted by CarrierComparator. A reply with no regions
 * shows the no-data layout, and tapping it sends the query again; a failure reply only closes the
 * loading dialog.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.Carrier;
import com.raltetec.globalcard.apigw.entity.State;
import com.raltetec.globalcard.apigw.requestentity.QueryCarrierInput;
import com.raltetec.globalcard.apigw.response.QueryCarrierResp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.account.presenter.CarrierQuery;
import com.raltetec.globalcard.moudle.setting.adapter.OperatorAdapter;
import com.raltetec.globalcard.util.CarrierComparator;
import com.raltetec.globalcard.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperatorsActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private OperatorAdapter carrierAdapter;
    /**
     * The flattened rows the adapter shows; rebuilt from scratch on each success reply.
     */
    private ArrayList<OperatorAdapter.OperatorInfo> items;
    private CarrierQuery carrierQuery;
    /**
     * Created on the first request and reused afterwards.
     */
    private LoadingDialog loadingDialog;
    private RelativeLayout emptyLayout;

    // 用CarrierComparator排序，空列表返回null
    private List<Carrier> sortCarriers(List<Carrier> list) {
        // Sorts the given list in place, so the reply's own carrier list is reordered; a null or
        // empty list comes back as null, which buildItems skips.
        List<Carrier> carrierList = list;
        if (carrierList != null && carrierList.size() != 0) {
            Collections.sort(carrierList, new CarrierComparator());
        } else {
            carrierList = null;
        }
        return carrierList;
    }

    private void showCarriers(QueryCarrierResp resp) {
        // Each call replaces the adapter with one over freshly built rows.
        items = buildItems(resp);
        carrierAdapter = new OperatorAdapter(items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setAdapter(carrierAdapter);
    }

    private ArrayList<OperatorAdapter.OperatorInfo> buildItems(QueryCarrierResp resp) {
        // Resets the field as well as returning it; with no regions the result is an empty list,
        // and a region with no carriers still gets its header row.
        items = new ArrayList<>();
        if (resp != null && resp.stateList != null && resp.stateList.size() > 0) {
            List<State> stateList = orderStates(resp.stateList);
            if (stateList != null && stateList.size() > 0) {
                for (int i = 0; i < stateList.size(); i++) {
                    OperatorAdapter.OperatorInfo info = new OperatorAdapter.OperatorInfo();
                    // operatorName holds the region name on header rows and the carrier name on
                    // carrier rows.
                    info.operatorName = stateList.get(i).states;
                    info.type = 0;
                    items.add(info);
                    List<Carrier> carriers = sortCarriers(stateList.get(i).carrierList);
                    if (carriers != null && carriers.size() > 0) {
                        for (int k = 0; k < carriers.size(); k++) {
                            OperatorAdapter.OperatorInfo carrierInfo = new OperatorAdapter.OperatorInfo();
                            carrierInfo.operatorName = carriers.get(k).carrier;
                            carrierInfo.type = 1;
                            carrierInfo.country = carriers.get(k).country;
                            carrierInfo.apn = carriers.get(k).APN;
                            items.add(carrierInfo);
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Copies the list, then gives each known region a fixed slot, 0 to 5, matching simplified,
     * traditional or English names, and sorts the copy by slot, where an unknown name counts its
     * original index. With exactly the six regions in any order, the result is the fixed order.
     * For [Europe, Arctic, Asia, Oceania] the keys are 2, 1, 1 and 5, giving [Arctic, Asia,
     * Europe, Oceania]: no region is dropped or repeated.
     */
    private List<State> orderStates(List<State> list) {
        // Only this copy is sorted; the input list keeps its order, which the comparator reads
        // through indexOf.
        List<State> stateList = new ArrayList<>();
        //初始化
        for (int i = 0; i < list.size(); i++) {
            stateList.add(list.get(i));
        }
        // Keys are the State objects themselves, so lookups rely on State's equals and hashCode; a
        // region matching none of the six name groups gets no entry.
        final Map<State, Integer> slots = new HashMap<>();
        for (int j = 0; j < list.size(); j++) {
            if ("港澳台".equals(list.get(j).states) || "港澳臺".equals(list.get(j).states) || "Hong Kong, Macao, Taiwan".equals(list.get(j).states)) {
                //港澳台 放第一位
                slots.put(list.get(j), 0);
            } else if ("亚洲".equals(list.get(j).states) || "亞洲".equals(list.get(j).states) || "Asia".equals(list.get(j).states)) {
                //亚洲 放第二位
                slots.put(list.get(j), 1);
            } else if ("欧洲".equals(list.get(j).states) || "歐洲".equals(list.get(j).states) || "Europe".equals(list.get(j).states)) {
                //欧洲 放第三位
                slots.put(list.get(j), 2);
            } else if ("美洲".equals(list.get(j).states) || "America".equals(list.get(j).states)) {
                //美洲 放第四位
                slots.put(list.get(j), 3);
            } else if ("非洲".equals(list.get(j).states) || "Africa".equals(list.get(j).states)) {
                //非洲 放第五位
                slots.put(list.get(j), 4);
            } else if ("大洋洲".equals(list.get(j).states) || "Oceania".equals(list.get(j).states)) {
                //大洋洲 放第六位
                slots.put(list.get(j), 5);
            }
        }
        // The sort is stable, so equal keys keep the reply's order.
        Collections.sort(stateList, new Comparator<State>() {
            @Override
            public int compare(State a, State b) {
                // Keys are slots 0 to 5 or list indexes, all small and non-negative, so the
                // subtraction cannot overflow; indexOf finds each element because the copy holds
                // the same objects.
                return (slots.containsKey(a) ? slots.get(a) : list.indexOf(a)) - (slots.containsKey(b) ? slots.get(b) : list.indexOf(b));
            }
        });
        return stateList;
    }

    private void dismissLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void requestCarriers() {
        QueryCarrierInput input = new QueryCarrierInput();
        // The int index is sent as its decimal string.
        input.language = Utils.getCurrencyIndex(this) + "";
        carrierQuery.queryCarrier(input);
        // The query starts before the dialog is shown; the dialog is shown only when not already
        // visible, so a retry tap does not open a second one.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_operators);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_no_data);
        // The no-data layout doubles as a retry button; onClick sends the query again.
        emptyLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operators);
        setTextById(R.id.tv_title, getString(R.string.title_operators));
        setBackButtonVisible(true);
        initViews();
        requestCarriers();
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        switch (message.what) {
            // Success reply: regions present show the list and hide the no-data layout; a null
            // reply or no regions show the no-data layout instead.
            case 318767120:
                dismissLoading();
                QueryCarrierResp resp = (QueryCarrierResp) message.obj;
                if (resp != null && resp.stateList != null && resp.stateList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    showCarriers(resp);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            // Failure reply: the dialog closes but neither view changes visibility, so the screen
            // keeps its previous state.
            case 318767121:
                dismissLoading();
                break;
            default:
                break;

        }
    }

    @Override
    protected void initLogics() {
        carrierQuery = (CarrierQuery) getLogic(CarrierQuery.class);
    }

    private class DividerItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Leaves a 2-pixel gap under every row and nothing on other sides; onDraw adds no
            // drawing of its own.
            outRect.set(0, 0, 0, 2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_no_data: {
                requestCarriers();
                break;
            }
        }
    }
}
