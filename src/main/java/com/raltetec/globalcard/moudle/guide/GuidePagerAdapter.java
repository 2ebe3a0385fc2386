/*
 * Supplies a fixed list of already-inflated page views to a ViewPager. instantiateItem attaches
 * the view at a position to the container and returns that same view as the page key, destroyItem
 * detaches it, and isViewFromObject matches the two by identity.
 */
package com.raltetec.globalcard.moudle.guide;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

    /**
     * 图片列表
     */
    private List<View> pages;

    /**
     * 构造
     *
     * @param pages 内容
     */
    public GuidePagerAdapter (List<View> pages) {
        this.pages = pages;
    }

    /**
     * 获取指定页面的View
     *
     * @param position 指定页面下标
     *
     * @return 指定页面View
     */
    public View getPageView(int position) {
        // A null list or an out-of-range position gives null instead of throwing.
        if (null != pages && position >= 0 && position < pages.size()) {
            return pages.get(position);
        }

        return null;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(getPageView(position));
        return getPageView(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return null == pages ? 0 : pages.size();
    }
}
