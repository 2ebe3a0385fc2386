package com.raltetec.globalcard.moudle.setting.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class CachingPagerAdapter <T> extends PagerAdapter {
    public SparseArray<T> items = new SparseArray();
    private T currentItem;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // currentItem takes whatever restoreItem returns, which may be null when nothing is cached
        // for position.
        this.currentItem = this.restoreItem(container, position);
    }

    public abstract T createItem(ViewGroup container, int position);

    public abstract T restoreItem(ViewGroup container, int position);

    public T getCurrentItem() {
        return this.currentItem;
    }

    public boolean hasItem(int position) {
        return this.items.get(position) != null;
    }
}
