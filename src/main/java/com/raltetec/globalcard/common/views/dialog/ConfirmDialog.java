/*
 * Two-button prompt shown before a purchase when no card is bound. The constructor fills in the
 * message and both button labels, so callers only attach a listener. onClick passes the tapped
 * button on to that listener.
 */
package com.raltetec.globalcard.common.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltetec.globalcard.R;

/**
 * 购买前未绑卡的提示: 确定去绑卡, 取消继续购买。
 * Either button calls the listener first and then closes the dialog.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * May stay null; the dialog then just closes on either button.
     */
    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_message)).setText(R.string.dialog_bind_card_first);
        Button confirm = (Button) findViewById(R.id.dialog_confirm);
        Button cancel = (Button) findViewById(R.id.dialog_cancel);
        confirm.setText(R.string.dialog_bind_card);
        cancel.setText(R.string.dialog_buy_anyway);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Only the confirm id is tested, so any other clicked view, in practice the cancel
            // button, reports onCancel.
            if (v.getId() == R.id.dialog_confirm) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
        // Runs whether or not a listener is set, so every tap closes the dialog.
        dismiss();
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }
}
