/*
 * Sends the order and bundle queries through ApiClient and turns each asynchronous reply into a
 * bus event. Every call returns at once when its send flag is false. Otherwise it applies the
 * device locale to the input, sends the request, and either posts the response under a code chosen
 * by the paging flag or broadcasts a failure code. The unused and used queries share
 * querySubedBundles and differ only in the codes they pass.
 */
package com.raltetec.globalcard.moudle.setting.logic.impl;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.requestentity.GetActiveDataBundleListInput;
import com.raltetec.globalcard.apigw.requestentity.GetSubedUserDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.QueryOrdersInput;
import com.raltetec.globalcard.apigw.response.GetActiveDataBundleListResp;
import com.raltetec.globalcard.apigw.response.GetSubedUserDataBundleResp;
import com.raltetec.globalcard.apigw.response.QueryOrdersResp;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.setting.logic.BundleDataManager;
import com.raltetec.globalcard.util.LocaleUtils;

import okhttp3.Call;

/**
 * Sends the order and bundle queries with the device language and posts each reply under the
 * code the screens wait for. The unused and used tabs ask the same endpoint; each screen filters
 * the bundles itself.
 */
public class BundleDataManagerImpl extends ObserverBase implements BundleDataManager {

    @Override
    public void queryOrders(boolean send, QueryOrdersInput input, final boolean loadMore) {
        if (!send) {
            return;
        }
        // The locale is applied to the input before it is handed to ApiClient, so it goes out with
        // this request.
        LocaleUtils.setInputLocale(context, input);
        ApiClient.getInstance().queryOrders(input, new ApiCallback<QueryOrdersResp>() {
            @Override
            public void onSuccess(QueryOrdersResp result, String id) {
                // loadMore only picks the code. The response object is posted unchanged in both
                // cases.
                postEvent(loadMore ? 1342177282 : 1342177281, result);
            }

            @Override
            public void onFailure(Call call, Exception e, String id) {
                // A failure carries only the code, with no exception or payload, so listeners
                // can't tell why it failed.
                broadcast(1342177283);
            }
        });
    }

    @Override
    public void getActiveDataBundleList(boolean send, GetActiveDataBundleListInput input, final boolean firstPage) {
        if (!send) {
            return;
        }
        LocaleUtils.setInputLocale(context, input);
        ApiClient.getInstance().getActiveDataBundleList(input, new ApiCallback<GetActiveDataBundleListResp>() {
            @Override
            public void onSuccess(GetActiveDataBundleListResp result, String id) {
                // firstPage true posts 1073741825 and false posts 1073741827. Failure uses
                // 1073741826 for either page.
                postEvent(firstPage ? 1073741825 : 1073741827, result);
            }

            @Override
            public void onFailure(Call call, Exception e, String id) {
                broadcast(1073741826);
            }
        });
    }

    @Override
    public void getUnusedDataBundles(boolean send, GetSubedUserDataBundleInput input, boolean firstPage) {
        if (send) {
            // firstPage picks 1073741834 or 1073741836; failure is always 1073741835.
            querySubedBundles(input, firstPage ? 1073741834 : 1073741836, 1073741835);
        }
    }

    @Override
    public void getUsedDataBundles(boolean send, GetSubedUserDataBundleInput input, boolean firstPage) {
        if (send) {
            // firstPage picks 1073741828 or 1073741830; failure is always 1073741829.
            querySubedBundles(input, firstPage ? 1073741828 : 1073741830, 1073741829);
        }
    }

    /**
     * The codes are final so the anonymous callback can capture them. The request sent is the same
     * for both tabs.
     */
    private void querySubedBundles(GetSubedUserDataBundleInput input, final int okCode, final int failCode) {
        LocaleUtils.setInputLocale(context, input);
        ApiClient.getInstance().getSubedUserDataBundle(input, new ApiCallback<GetSubedUserDataBundleResp>() {
            @Override
            public void onSuccess(GetSubedUserDataBundleResp result, String id) {
                postEvent(okCode, result);
            }

            @Override
            public void onFailure(Call call, Exception e, String id) {
                broadcast(failCode);
            }
        });
    }
}
