/*
 * General confirm dialog inflated from a layout, dialog_confirm by default, that must hold a
 * title, a message and two buttons. Callers set the texts and a DialogListener through the
 * setters. onClick routes the tapped button to that listener. Several setters are aliases that
 * write the same view, so whichever is called last wins.
 */
package com.raltetec.globalcard.common.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltetec.globalcard.R;

/**
 * 通用确认对话框: 标题、内容、取消和确定按钮。
 * Either button calls the listener first and then closes the dialog.
 */
public class ConfirmDialog2 extends Dialog implements View.OnClickListener {

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Root of the inflated layout, kept so callers can reach extra views through getView.
     */
    private final View view;
    private final TextView titleText;
    private final TextView messageText;
    private final Button confirmButton;
    private final Button cancelButton;
    private DialogListener listener;

    public ConfirmDialog2(Context context) {
        this(context, R.layout.dialog_confirm);
    }

    /**
     * layoutRes must contain dialog_title, dialog_message, dialog_confirm and dialog_cancel; if a
     * button id is missing, findViewById returns null and the setOnClickListener call throws.
     */
    public ConfirmDialog2(Context context, int layoutRes) {
        super(context, R.style.CustomDialog);
        // Inflated without a parent, so the root's own layout_ attributes are not applied.
        view = LayoutInflater.from(context).inflate(layoutRes, null);
        setContentView(view);
        titleText = (TextView) view.findViewById(R.id.dialog_title);
        messageText = (TextView) view.findViewById(R.id.dialog_message);
        confirmButton = (Button) view.findViewById(R.id.dialog_confirm);
        cancelButton = (Button) view.findViewById(R.id.dialog_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Compares the view by reference rather than by id, so a confirm button is recognised
            // even when a custom layout reuses ids.
            if (v == confirmButton) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
        dismiss();
    }

    public View getView() {
        return view;
    }

    /**
     * Same field as setListener; the two are interchangeable.
     */
    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the layout's own title view instead of the window title that Dialog.setTitle would
     * normally set.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * setMessage, setMessageText, setContentText and setContent all write the same message view.
     */
    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setMessageText(String message) {
        messageText.setText(message);
    }

    public void setContentText(String message) {
        messageText.setText(message);
    }

    public void setContent(String message) {
        messageText.setText(message);
    }

    /**
     * setPositiveText and setConfirmText both label the confirm button.
     */
    public void setPositiveText(String text) {
        confirmButton.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setNegativeText(String text) {
        cancelButton.setText(text);
    }
}
