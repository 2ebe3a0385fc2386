/*
 * Probes for the product video by fetching raw bytes through ApiClient, then broadcasts one of two
 * codes depending only on whether the fetch succeeded.
 */
package com.raltetec.globalcard.moudle.setting.logic.impl;

import com.raltetec.globalcard.apigw.DataCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.setting.logic.ProductIntroducePresenter;

import okhttp3.Call;

/**
 * Shows the player only when the product video can be fetched.
 */
public class ProductIntroducePresenterImpl extends ObserverBase implements ProductIntroducePresenter {

    @Override
    public void loadVideoInfo() {
        ApiClient.getInstance().fetchGlobalDataSim(null, new DataCallback() {
            @Override
            public void onSuccess(byte[] result, String id) {
                // The bytes are not read; reaching success is all that decides the code.
                broadcast(268435507);
            }

            @Override
            public void onFailure(Call call, Exception e, String id) {
                broadcast(268435508);
            }
        });
    }
}
