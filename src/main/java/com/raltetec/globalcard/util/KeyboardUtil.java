/*
 * Closes an activity's soft keyboard through the InputMethodManager, using the window token of the
 * focused view.
 */
package com.raltetec.globalcard.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class KeyboardUtil {

    /**
     * Hides the soft keyboard from the view that has focus; does nothing when none has.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 set no implicit-only limit, so the keyboard hides even when it was opened
            // explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
