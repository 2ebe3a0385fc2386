/*
 * Dialog that shows one bound card's number and offers edit, switch, delete and cancel. The host
 * must set the card and whichever listeners it needs before the view is created. Each tap hands
 * the stored card to the matching listener, and cancel dismisses the dialog. All of this state
 * lives only in plain fields, so every new instance needs it set again.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.TempCard;

/**
 * Menu of one bound card: edit its remark, switch to it, or delete it. The menu stays open until
 * the caller dismisses it or the user cancels.
 */
public class CardMenuFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Each action has its own interface, so a host can register any subset. A row whose listener
     * was never set does nothing when tapped.
     */
    public interface OnMenuEditListener {
        void onEdit(TempCard card);
    }

    public interface OnMenuSwitchListener {
        void onSwitch(TempCard card);
    }

    public interface OnMenuDeleteListener {
        void onDelete(TempCard card);
    }

    private TempCard card;
    private OnMenuEditListener editListener;
    private OnMenuSwitchListener switchListener;
    private OnMenuDeleteListener deleteListener;

    /**
     * Call this before the view is created. With no card, the number label keeps its layout text,
     * and the listeners receive null.
     */
    public void setCard(TempCard card) {
        this.card = card;
    }

    public void setOnMenuEditListener(OnMenuEditListener listener) {
        this.editListener = listener;
    }

    public void setOnMenuSwitchListener(OnMenuSwitchListener listener) {
        this.switchListener = listener;
    }

    public void setOnMenuDeleteListener(OnMenuDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_menu, container, false);
        // The label text is the localized prefix followed by the card's ICCID.
        if (card != null) {
            ((TextView) view.findViewById(R.id.tv_menu_card_no)).setText(getString(R.string.internet_card_number) + card.getICCID());
        }
        view.findViewById(R.id.tv_menu_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_switch).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_delete).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Edit, switch and delete leave the dialog open, so
        // the host closes it after acting.
        switch (v.getId()) {
            case R.id.tv_menu_edit:
                if (editListener != null) {
                    editListener.onEdit(card);
                }
                break;
            case R.id.tv_menu_switch:
                if (switchListener != null) {
                    switchListener.onSwitch(card);
                }
                break;
            case R.id.tv_menu_delete:
                if (deleteListener != null) {
                    deleteListener.onDelete(card);
                }
                break;
            case R.id.tv_menu_cancel:
                dismiss();
                break;
        }
    }
}
