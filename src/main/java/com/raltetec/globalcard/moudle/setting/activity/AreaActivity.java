/*
 * Shows a read-only list built from the AreaInfo passed in the intent extra "areaInfo". Each
 * article becomes a title row (view type 0), followed in order by one content row (view type 1)
 * for each of its nodes. onCreate finds the RecyclerView, flattens the data into areaItems, and
 * then hands that list to a new AreaAdapter with a LinearLayoutManager.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.AreaInfo;
import com.raltetec.globalcard.apigw.entity.AreaNode;
import com.raltetec.globalcard.apigw.entity.Article;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.moudle.setting.adapter.AreaAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用区域
 *
 */
public class AreaActivity extends BaseActivity {

    private AreaInfo areaInfo;
    private RecyclerView recyclerView;
    /**
     * Flat list of title and content rows in display order, filled by buildItems.
     */
    private ArrayList<AreaAdapter.AreaItem> areaItems;
    private AreaAdapter areaAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        this.setBackButtonVisible(true);
        areaInfo = (AreaInfo) getIntent().getSerializableExtra("areaInfo");
        // The view lookup and item list must exist before initRecyclerView creates and
        // attaches the adapter.
        bindViews();
        buildItems();
        initRecyclerView();
    }

    /**
     * This screen registers no logic objects.
     */
    @Override
    protected void initLogics() {

    }

    private void initRecyclerView() {
        areaAdapter = new AreaAdapter(areaItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(areaAdapter);
    }

    /**
     * Example: article A with two nodes and article B with none gives [A title, A content, A
     * content, B title]. Null or empty article and node lists add no rows.
     */
    private void buildItems(){
        if (areaInfo != null){
            areaItems = new ArrayList<>();
            List<Article> articleList = areaInfo.getArticle();
            if (articleList != null && articleList.size() > 0){
                for (int i = 0; i < articleList.size(); i++){
                    AreaAdapter.AreaItem titleItem = new AreaAdapter.AreaItem();
                    titleItem.title = articleList.get(i).getSubtitle();
                    titleItem.viewType = 0;
                    areaItems.add(titleItem);
                    List<AreaNode> nodeList = articleList.get(i).getNode();
                    if (nodeList != null && nodeList.size() > 0){
                        for (int j = 0; j < nodeList.size(); j++){
                            AreaAdapter.AreaItem contentItem = new AreaAdapter.AreaItem();
                            contentItem.content = nodeList.get(j).getContent();
                            contentItem.viewType = 1;
                            areaItems.add(contentItem);
                        }
                    }

                }
            }
        }
    }

    private void bindViews(){
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_area);
    }
}
