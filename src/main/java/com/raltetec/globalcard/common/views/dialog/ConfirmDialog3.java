/*
 * Confirm dialog whose layout can also show an input box for editing a card note. Callers set the
 * title, message and visibilities, seed the box with setInputText and read it back with
 * getInputText. The confirm and cancel buttons report to the OnConfirmListener and then close the
 * dialog.
 */
package com.raltetec.globalcard.common.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltetec.globalcard.R;

/**
 * 确认对话框, 可显示一个输入框 (修改卡备注)。
 * Either button calls the listener first and then closes the dialog.
 */
public class ConfirmDialog3 extends Dialog implements View.OnClickListener {

    /**
     * Declares onCancel before onConfirm, the reverse order of the other confirm dialogs'
     * listeners.
     */
    public interface OnConfirmListener {
        void onCancel();

        void onConfirm();
    }

    private final TextView titleText;
    private final TextView messageText;
    private final EditText inputText;
    private OnConfirmListener listener;

    public ConfirmDialog3(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_confirm);
        titleText = (TextView) findViewById(R.id.dialog_title);
        messageText = (TextView) findViewById(R.id.dialog_message);
        // Expects dialog_confirm to include a dialog_input EditText; whether it is visible depends
        // on the layout until setInputVisibility is called.
        inputText = (EditText) findViewById(R.id.dialog_input);
        findViewById(R.id.dialog_confirm).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, a tap only closes the dialog.
        if (listener != null) {
            if (v.getId() == R.id.dialog_confirm) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
        dismiss();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setMessageText(String message) {
        messageText.setText(message);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setMessageVisibility(int visibility) {
        messageText.setVisibility(visibility);
    }

    public void setInputVisibility(int visibility) {
        inputText.setVisibility(visibility);
    }

    public void setInputText(String text) {
        inputText.setText(text);
        // Places the cursor after the seeded text so typing appends to it.
        inputText.setSelection(inputText.getText().length());
    }

    /**
     * Can be read inside onConfirm, which runs before dismiss, and returns the box's current text.
     */
    public String getInputText() {
        return inputText.getText().toString();
    }
}
