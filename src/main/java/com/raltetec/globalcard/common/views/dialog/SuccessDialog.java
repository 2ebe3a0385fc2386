/*
 * Payment-success dialog that shows a title and a formatted order number, with one button that
 * closes it and then reports onViewOrders.
 */
package com.raltetec.globalcard.common.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raltetec.globalcard.R;

/**
 * 支付成功对话框: 商品标题、订单号和"查看订单"按钮。
 */
public class SuccessDialog extends Dialog {

    public interface DialogListener {
        void onViewOrders();
    }

    private DialogListener listener;

    public SuccessDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_success);
        // Dismisses first, so the dialog is already closed when the listener navigates away.
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed here: the callers only open My Orders and finish.
                dismiss();
                if (listener != null) {
                    listener.onViewOrders();
                }
            }
        });
    }

    /**
     * The title goes in as given; orderId fills the dialog_order_number format string.
     */
    public void setContent(String title, String orderId) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message))
                .setText(getContext().getString(R.string.dialog_order_number, orderId));
    }

    /**
     * Optional; when null, the button only closes the dialog.
     */
    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }
}
