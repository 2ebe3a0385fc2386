/*
 * Sends the country-code query and posts the outcome on the bus. On success the
 * QueryCountryCodeRsp is posted under 301989889; on failure 301989890 is posted with a null
 * payload.
 */
package com.raltetec.globalcard.moudle.setting.logic.impl;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.requestentity.GetCountryCodeInput;
import com.raltetec.globalcard.apigw.response.QueryCountryCodeRsp;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.setting.logic.CountryCodePresenter;

import okhttp3.Call;

/**
 * Loads the country-code list (hot countries and all countries) and answers on the bus.
 */
public class CountryCodePresenterImpl extends ObserverBase implements CountryCodePresenter {

    @Override
    public void queryCountryCodes(GetCountryCodeInput input) {
        // The input goes out unchanged; unlike the bundle queries, no locale is applied here.
        ApiClient.getInstance().queryCarriers(input, new ApiCallback<QueryCountryCodeRsp>() {
            @Override
            public void onSuccess(QueryCountryCodeRsp rsp, String id) {
                postEvent(301989889, rsp);//查询国家码成功
            }

            @Override
            public void onFailure(Call call, Exception e, String id) {
                postEvent(301989890, null);//查询国家码失败
            }
        });
    }
}
