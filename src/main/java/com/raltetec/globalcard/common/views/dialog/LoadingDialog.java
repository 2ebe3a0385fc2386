/*
 * Spinner dialog in the shared CustomDialog style; a touch outside does not close it, but the back
 * key still can because it stays cancelable.
 */
package com.raltetec.globalcard.common.views.dialog;

import android.app.Dialog;
import android.content.Context;

import com.raltetec.globalcard.R;

/**
 * 加载中对话框 (转圈)。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
