/*
 * Immutable holder for the text of one tag.
 */
package com.raltetec.globalcard.common.views.tagview;

/**
 * TagView 中的一个标签。
 */
public class Tag {
    public final String text;

    public Tag(String text) {
        this.text = text;
    }
}
