/*
 * Shows messages through one shared Toast, created on the first call and only given new text
 * afterwards, so repeated calls reuse it rather than building new ones.
 */
package com.raltetec.globalcard.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;

    public static void showToast(Context context, int resId, int length) {
        //复用同一个Toast,防止多次反复弹出
        if (toast == null) {
            toast = Toast.makeText(context, resId, length);
        } else {
            // Later calls change only the text; the context and length passed after the first call
            // are ignored.
            toast.setText(resId);
        }
        if (toast != null) {
            toast.show();
        }
    }
}
