/*
 * Flow layout that turns strings into tappable TextView tags and wraps them into rows. addTags
 * appends children, and each child's click reports its child index and Tag to the listener.
 * onMeasure and onLayout run the same wrap walk: the first finds the total height, the second
 * places children. Both walks must use the same rule, or tags end up outside the measured height.
 */
package com.raltetec.globalcard.common.views.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltetec.globalcard.R;

/**
 * 流式标签布局 (搜索历史): 标签从左到右排列, 放不下时换行。
 */
public class TagView extends ViewGroup {
    private OnTagClickListener listener;
    /**
     * 8dp converted to pixels; on a density-2 screen that is 16 px. It serves as both the
     * horizontal and the vertical gap.
     */
    private final int spacing;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void removeAllTags() {
        removeAllViews();
    }

    public void addTags(String[] texts) {
        for (String text : texts) {
            final Tag tag = new Tag(text);
            // The child count before adding, so positions continue across several addTags calls
            // and start again from 0 only after removeAllTags.
            final int position = getChildCount();
            TextView view = new TextView(getContext());
            view.setText(text);
            view.setBackgroundResource(R.drawable.tag_bg);
            // Horizontal padding of two gaps and vertical padding of half a gap; at 16 px spacing
            // that is 32 px and 8 px.
            view.setPadding(spacing * 2, spacing / 2, spacing * 2, spacing / 2);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(position, tag);
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width left for tags once padding is removed.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 test keeps a tag wider than the row from wrapping forever; it sits alone
            // on its own row. With width 300, spacing 16 and tags 120 wide: the first ends at x
            // 136, the second fits (256 ≤ 300) and ends at 272, and the third would reach 392, so
            // it wraps.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            // The gap is added after every tag, so x can run past width before the next wrap test.
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Adds no gap below the last row; with no children the height is just the padding.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        // Always takes the full width offered; only the height adapts to the content.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // Same wrap rule as onMeasure, applied to the measured widths, so both passes place
            // tags on the same rows.
            if (x > 0 && x + w > width) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + w, getPaddingTop() + y + child.getMeasuredHeight());
            x += w + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
