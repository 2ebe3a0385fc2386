/*
 * Base pager adapter that keeps a position-indexed cache of page objects in items and remembers
 * the primary page. setPrimaryItem calls restoreItem for that position before storing the object
 * as current, so subclasses can bring a cached page into the container as it is shown.
 */
package com.raltetec.globalcard.moudle.setting.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class CachingPagerAdapter <T> extends PagerAdapter {
    public SparseArray<T> items = new SparseArray();
    private T currentItem;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // restoreItem adds the page if it is still cached; the current item is the page shown.
        this.restoreItem(container, position);
        this.currentItem = (T) object;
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
