/*
 * An edit text that centres its left drawable and hint while it is unfocused and empty, and calls
 * a search listener when Enter is released. onFocusChange stores focus in a flag that onDraw reads
 * to choose between normal and centred drawing. onKey records whether the last key was Enter, and
 * that flag stops focus changes from touching the drawing state. The view registers itself as both
 * its focus and key listener in initListeners.
 */
package com.raltetec.globalcard.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 继承AppCompatEditText, 未获得焦点时图标和提示文字居中显示, 按下回车键时触发搜索回调。
 */

public class IconCenterEditText extends AppCompatEditText implements View.OnFocusChangeListener, View.OnKeyListener {

    private static final String TAG = IconCenterEditText.class.getSimpleName();
    /**
     * Read by onDraw and updated only while the text is empty, so a field that loses focus with
     * text in it keeps drawing uncentred.
     */
    private boolean focused = false;
    /**
     * Overwritten by every key event; while it is true after Enter, focus changes leave the
     * drawing state alone.
     */
    private boolean enterPressed = false;
    private OnSearchClickListener searchClickListener;

    public IconCenterEditText(Context context) {
        this(context, null);
        initListeners();
    }

    public IconCenterEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        initListeners();
    }

    public IconCenterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    private void initListeners() {
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (focused) {
            //focused state
            super.onDraw(canvas);
        } else {
            // Centring needs a left drawable; without one the unfocused view draws normally.
            if (getCompoundDrawables() != null
                    && getCompoundDrawables()[0] != null) {
                Drawable leftDrawable = getCompoundDrawables()[0];
                // With no hint, only the drawable is centred.
                float textWidth = getHint() == null ? 0 : getPaint().measureText(getHint().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = leftDrawable.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // The canvas shifts by half the width left after padding, e.g. width 400, padding
                // 20 per side, hint 120 px, drawable 24, drawable padding 8 gives bodyWidth 152
                // and a shift of (400 - 152 - 40) / 2 = 104.
                canvas.translate((getWidth() - bodyWidth - getPaddingLeft()
                        - getPaddingRight()) / 2, 0);
            }
            super.onDraw(canvas);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!enterPressed) {
            if (TextUtils.isEmpty(this.getText().toString())) {
                this.focused = hasFocus;
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Any key other than Enter clears the flag again.
        this.enterPressed = keyCode == KeyEvent.KEYCODE_ENTER;
        if (this.enterPressed) {
            // Only ACTION_UP fires the callback, so one Enter press calls the listener once rather
            // than on both down and up.
            if (null != searchClickListener && event.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                this.searchClickListener.onSearchClick(v);
            }
        }
        // Returning false lets the key event carry on to the default handling of the text view.
        return false;
    }

    /**
     * 输入法 事件监听
     *
     * @param listener
     */
    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.searchClickListener = listener;
    }

    /**
     * 输入法 事件监听
     */
    public interface OnSearchClickListener {
        void onSearchClick(View v);
    }
}
