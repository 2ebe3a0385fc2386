/*
 * A ViewPager that, during a swipe, has a CachingPagerAdapter restore the page being swiped toward
 * once enough of it shows, so that page can be built late. setAdapter keeps the adapter only when
 * it is a CachingPagerAdapter, and onPageScrolled wraps restoreItem in startUpdate and
 * finishUpdate before the normal scroll handling. The threshold comes from the LazyViewPager
 * styleable, or 0.5 by default.
 */
package com.raltetec.globalcard.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.moudle.setting.adapter.CachingPagerAdapter;

/**
 * 可监听滑动offset,进行懒加载初始化数据的 {@link ViewPager}
 */
public class LazyViewPager extends ViewPager {
    private CachingPagerAdapter lazyAdapter;
    /**
     * 初始化ITEM offset,默认是0.5
     */
    private float initLazyItemOffset = 0.5f;


    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray defs = context.obtainStyledAttributes(attrs, R.styleable.LazyViewPager);
        // Reads index 0 of the styleable; a value outside (0, 1] is rejected by the setter and 0.5
        // stays.
        setInitLazyItemOffset(defs.getFloat(0, 0.5f));
        defs.recycle();
    }

    /**
     * 滑动时回调
     *
     * @param position
     * @param offset
     * @param offsetPixels
     */
    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (lazyAdapter != null) {
            int index = position;
            // position is the left page of the visible pair, so when it equals the current item
            // the swipe moves forward toward position + 1.
            if (getCurrentItem() == index) {//滑向下一页
                index = position + 1;
                // With threshold 0.5 and current page 2, page 3 is restored once offset reaches
                // 0.5, that is once half of it shows.
                if (offset >= initLazyItemOffset) {
                    // hasItem keeps the pager from restoring past the last page.
                    if (lazyAdapter.hasItem(index)) {
                        lazyAdapter.startUpdate(this);
                        lazyAdapter.restoreItem(this, index);
                        lazyAdapter.finishUpdate(this);
                    }
                }
            } else if (getCurrentItem() > index) {//滑向上一页
                // Going back, the incoming page is position itself and its visible share is 1 -
                // offset, e.g. offset 0.3 shows 70% and passes 0.5.
                if (1 - offset >= initLazyItemOffset) {
                    if (lazyAdapter.hasItem(index)) {
                        lazyAdapter.startUpdate(this);
                        lazyAdapter.restoreItem(this, index);
                        lazyAdapter.finishUpdate(this);
                    }
                }
            }
        }
        // The restore runs on each scroll frame past the threshold, and always before the
        // superclass handles the scroll.
        super.onPageScrolled(position, offset, offsetPixels);
    }


    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        lazyAdapter = adapter != null && adapter instanceof CachingPagerAdapter ? (CachingPagerAdapter) adapter : null;
    }

    /**
     * 设置 初始化ITEM offset
     *
     * @param initLazyItemOffset
     */
    public void setInitLazyItemOffset(float initLazyItemOffset) {
        // Zero, negative values and values above 1 leave the current threshold unchanged.
        if (initLazyItemOffset > 0 && initLazyItemOffset <= 1) {
            this.initLazyItemOffset = initLazyItemOffset;
        }
    }
}
