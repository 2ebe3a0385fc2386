/*
 * Button-less message dialog in the CustomDialog style; callers set the text and must dismiss it
 * themselves.
 */
package com.raltetec.globalcard.common.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.raltetec.globalcard.R;

/**
 * 提示信息对话框 (绑卡/切换卡成功), 无按钮; 由调用方关闭。
 */
public class MessageDialog extends Dialog {
    private final TextView messageText;

    public MessageDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_message);
        messageText = (TextView) findViewById(R.id.dialog_message);
    }

    /**
     * setMessage and setMessageText both write the same message view.
     */
    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setMessageText(String message) {
        messageText.setText(message);
    }
}
