/*
 * Sends the product query and reports its outcome as messages. queryProductInfo sets the numeric
 * currency on the given LangInfo and calls queryItemsByPartnerId. On success it posts 536870913
 * with the response; on failure it posts 536870914 with no payload. ProductCardActivity.onMessage
 * handles both codes.
 */
package com.raltetec.globalcard.moudle.shoping.payment;

import android.os.Message;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.response.QueryItemsByPartnerIDResp;
import com.raltetec.globalcard.base.BaseApplication;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.util.LocaleUtils;

import okhttp3.Call;

/**
 * <p>查询产品</p>
 */
public class ProductQueryPresenter extends ObserverBase implements ProductQueryView {

    @Override
    public void queryProductInfo(LangInfo langInfo) {

        // A null langInfo is passed to the request without a currency.
        if (langInfo != null) {
            langInfo.currency = "" + LocaleUtils.getCurrencyNumeric(BaseApplication.getInstance());
        }

        ApiClient.getInstance().queryItemsByPartnerId(langInfo, new ApiCallback<QueryItemsByPartnerIDResp>() {
            @Override
            public void onSuccess(QueryItemsByPartnerIDResp resp, String responseId) {
                Message msg = new Message();
                msg.what = 536870913;
                msg.obj = resp;

                postMessage(msg);
            }

            @Override
            public void onFailure(Call call, Exception e, String responseId) {
                Message msg = new Message();
                msg.what = 536870914;
                postMessage(msg);
            }
        });
    }
}
