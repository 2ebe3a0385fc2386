/*
 * Points the list adapter library's load-more footer at the view_load_more layout and its three
 * child views for the loading, failed and ended states.
 */
package com.raltetec.globalcard.common.views;

import com.raltetec.globalcard.R;

/**
 * 列表底部"加载更多"视图。
 */
public class LoadMoreView extends com.chad.library.adapter.base.loadmore.LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_end;
    }
}
