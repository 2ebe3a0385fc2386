/*
 * Waits for the user to retry after a connection failure: the root view's tap handler starts a
 * user-info reload and shows a loading dialog, and handleMessage closes that dialog when either of
 * two presenter reply codes arrives. The dialog is created on the first tap and reused afterwards.
 */
package com.raltetec.globalcard.moudle.main;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.BaseFragment;
import com.raltetec.globalcard.common.click.SingleClickListener;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.moudle.main.model.MainView;

/**
 * Shown when the device is offline. A tap anywhere on the root view shows a loading dialog and
 * asks the presenter to reload the user info.
 */
public class OnlineErrorFragment extends BaseFragment {
    private MainView mainPresenter;
    private LoadingDialog loadingDialog;

    @Override
    protected void initPresenter() {
        mainPresenter = getLogic(MainView.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_online_error, container, false);
        setTextById(R.id.tv_title, getString(R.string.internet_title));
        setBackVisible(false);
        rootView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity());
                }
                // The dialog is shown only if it is not already up and the fragment is not busy,
                // but the reload is requested on every tap.
                if (loadingDialog != null && !loadingDialog.isShowing() && !isBusy()) {
                    loadingDialog.show();
                }
                mainPresenter.getUserInfo(1);
            }
        });
        return rootView;
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Both reply codes close the dialog; all other messages go to the base class.
            case -2147483645:
            case 805306372:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes a still-open dialog before the view it belongs to is torn down.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

}
