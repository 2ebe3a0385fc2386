/*
 * Callback for a tapped tag in TagView, given the tag and its position.
 */
package com.raltetec.globalcard.common.views.tagview;

/**
 * 标签点击; position 是标签在 addTags 数组中的下标。
 */
public interface OnTagClickListener {
    void onTagClick(int position, Tag tag);
}
