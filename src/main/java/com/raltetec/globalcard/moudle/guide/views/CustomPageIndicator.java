/*
 * Horizontal row of page dots for the guide screens. Callers set the page count, both drawables
 * and the margin, then call buildIndicators; the setters alone change nothing on screen.
 * setPageSelectedIndex then moves the highlight as pages change.
 */
package com.raltetec.globalcard.moudle.guide.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 引导页圆点指示器: 每页一个点, 选中页显示 selectedDrawable。
 */
public class CustomPageIndicator extends LinearLayout {
    /**
     * Read only by buildIndicators; zero or less builds no dots.
     */
    private int pageCount;
    private int pageMargin;
    private Drawable selectedDrawable;
    private Drawable unSelectedDrawable;

    public CustomPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setSelectedDrawable(Drawable drawable) {
        this.selectedDrawable = drawable;
    }

    public void setUnSelectedDrawable(Drawable drawable) {
        this.unSelectedDrawable = drawable;
    }

    /** Gap in px between two dots. */
    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
    }

    /**
     * Rebuilds from scratch, so calling it again after changing the count leaves no extra dots.
     */
    public void buildIndicators() {
        removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // No margin before the first dot, so the row is not shifted right.
            params.leftMargin = i == 0 ? 0 : pageMargin;
            addView(dot, params);
        }
        // After a rebuild, the first dot is highlighted.
        setPageSelectedIndex(0);
    }

    /**
     * An index outside the dot range gives every dot the unselected drawable; a null drawable
     * leaves the dot blank.
     */
    public void setPageSelectedIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            Drawable dot = i == index ? selectedDrawable : unSelectedDrawable;
            // Each dot gets its own copy: one drawable cannot belong to several views.
            ((ImageView) getChildAt(i)).setImageDrawable(dot == null ? null : dot.getConstantState().newDrawable());
        }
    }
}
