/*
 * Forwards a carrier lookup to the shared ApiClient and relays the result to listeners as a posted
 * Message.
 */
package com.raltetec.globalcard.moudle.account.presenter.impl;

import android.os.Message;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.requestentity.QueryCarrierInput;
import com.raltetec.globalcard.apigw.response.QueryCarrierResp;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.account.presenter.CarrierQuery;

import okhttp3.Call;

public class CarrierQueryImpl extends ObserverBase implements CarrierQuery {


    @Override
    public void queryCarrier(QueryCarrierInput queryCarrierInput) {
        // Each call starts an independent request, and nothing is cached between calls.
        ApiClient.getInstance().queryCarrier(queryCarrierInput, new ApiCallback<QueryCarrierResp>() {
            @Override
            public void onSuccess(QueryCarrierResp queryCarrierResp, String id) {
                // The success message carries the whole QueryCarrierResp in obj for listeners to
                // read.
                Message message = new Message();
                message.what = 318767120;//查询运营商成功
                message.obj = queryCarrierResp;
                postMessage(message);
            }

            @Override
            public void onError(Call call, Exception e, String id) {
                // Only what is set here, so obj stays null and no error detail reaches listeners.
                Message message = new Message();
                message.what = 318767121;//查询运营商失败
                postMessage(message);
            }
        });
    }
}
