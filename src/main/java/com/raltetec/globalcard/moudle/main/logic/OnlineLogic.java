/*
 * Finds the device's location from the session hImsi, then chains network calls to decide which
 * data-bundle result to report. loadLocation stores the location in UserSessionManager and, when
 * it has a country code, asks for active bundles. If there are none, querySubscribed looks for a
 * subscribed bundle with remaining amount and fetches its detail. If that also finds nothing,
 * loadBundleList fetches the bundles for the MCC. Results go out through postMessage with a
 * payload or broadcast with only a code. Request failures broadcast 805306372, except a
 * ServerException coded 499999 from the location call.
 */
package com.raltetec.globalcard.moudle.main.logic;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.entity.DataBundle;
import com.raltetec.globalcard.apigw.entity.UserDateBundle;
import com.raltetec.globalcard.apigw.exception.ServerException;
import com.raltetec.globalcard.apigw.requestentity.GetActiveDataBundleListInput;
import com.raltetec.globalcard.apigw.requestentity.GetDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.GetSubedUserDataBundleInput;
import com.raltetec.globalcard.apigw.response.DataBundleResp;
import com.raltetec.globalcard.apigw.response.GetActiveDataBundleListResp;
import com.raltetec.globalcard.apigw.response.GetSubedUserDataBundleResp;
import com.raltetec.globalcard.apigw.response.HIMSILocationResp;
import com.raltetec.globalcard.base.BaseApplication;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.main.model.TabLoader;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.Logger;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Implements TabLoader, so load() is the entry point that starts the whole chain.
 */
public class OnlineLogic extends ObserverBase implements TabLoader {

    /**
     * Without a stored hImsi, nothing is requested and no message is sent.
     */
    @Override
    public void load() {
        if (!TextUtils.isEmpty(UserSessionManager.getInstance().getHimsi())) {
            String imsi = UserSessionManager.getInstance().getHimsi();

            Logger.log("GetOnlineLogic", "start get tab data");

            this.loadLocation(imsi);

        }
    }

    /**
     * A missing location or empty MCC broadcasts 805306371 without making any request.
     */
    private void querySubscribed(final HIMSILocationResp locationResp) {
        if (locationResp == null
                || StringUtils.isEmpty(locationResp.mobileCountryCode)) {
            broadcast(805306371);
            return;
        }

        GetSubedUserDataBundleInput input = new GetSubedUserDataBundleInput();
        input.accessToken = UserSessionManager.getInstance().getLoginToken();
        input.hImsi = UserSessionManager.getInstance().getHimsi();
        input.mcc = locationResp.mobileCountryCode;
        // Only the first 50 subscribed bundles are requested.
        input.beginIndex = 0;
        input.count = 50;

        ApiClient.getInstance().getSubedUserDataBundle(input,
                new ApiCallback<GetSubedUserDataBundleResp>() {

                    @Override
                    public void onFailure(Call call,
                                         Exception exception, String message) {
                        broadcast(805306372);

                    }

                    @Override
                    public void onSuccess(GetSubedUserDataBundleResp result,
                                        String message) {
                        if (result != null && result.userDataBundles != null
                                && result.userDataBundles.size() > 0) {
                            List<UserDateBundle> userDateBundleList = result.userDataBundles;
                            UserDateBundle tempBundle = null;
                            // Stops at the first bundle with a positive remaining amount; e.g.
                            // amounts [0, 0, 30] pick the third. If none qualifies, tempBundle
                            // ends as the last element and fails the check below.
                            for (int i = 0; i < userDateBundleList.size(); i++) {
                                tempBundle = userDateBundleList.get(i);
                                if (tempBundle != null
                                        && tempBundle.remainAmount > 0) {
                                    break;
                                }
                            }
                            // 如果有剩余流量的流量包，查询详情
                            if (tempBundle != null && tempBundle.remainAmount > 0
                                    && StringUtils.isNotEmpty(tempBundle.dataBundleId)) {
                                queryBundleDetail(tempBundle.dataBundleId);
                                return;
                            }

                        }

                        // Reached when there are no subscribed bundles, none with a remaining
                        // amount, or the chosen one has an empty id.
                        loadBundleList(locationResp);
                    }
                });

    }

    /**
     * Only the first bundle in the response is posted as 805306373. An empty response falls back
     * to loadBundleList, using the location that loadLocation stored in the session.
     */
    private void queryBundleDetail(String bundleId) {
        GetDataBundleInput input = new GetDataBundleInput();
        input.accessToken = UserSessionManager.getInstance()
                .getLoginToken();
        input.count = 50;
        input.beginIndex = 0;
        input.dataBundleId = bundleId;
        // Locale fields are filled into the request from context before it is sent.
        LocaleUtils.setInputLocale(context, input);

        ApiClient.getInstance().getDataBundle(
                input, new ApiCallback<DataBundleResp>() {

                    @Override
                    public void onFailure(Call call,
                                         Exception exception, String message) {
                        broadcast(805306372);

                    }

                    @Override
                    public void onSuccess(DataBundleResp result,
                                        String message) {
                        if (result != null && result.dataBundles != null
                                && result.dataBundles.size() > 0) {
                            DataBundle bundle = result.dataBundles
                                    .get(0);

                            Message msg = new Message();
                            msg.what = 805306373;
                            msg.obj = bundle;
                            postMessage(msg);

                        } else {
                            HIMSILocationResp locationResp = UserSessionManager
                                    .getInstance().getHimsiLocation();

                            loadBundleList(locationResp);

                        }

                    }
                });
    }

    /**
     * locationResp must be non-null, because its mobileCountryCode is read directly. This request
     * asks for status 1, while loadActiveBundles asks for status 2.
     */
    public void loadBundleList(final HIMSILocationResp locationResp) {
        // 获取商品列表
        GetDataBundleInput input = new GetDataBundleInput();
        input.accessToken = UserSessionManager.getInstance().getLoginToken();
        input.mcc = locationResp.mobileCountryCode;
        input.count = 50;
        input.status = 1;

        LocaleUtils.setInputLocale(context, input);
        // The currency list is created only if setInputLocale left it null, so an existing list
        // gets the numeric currency code appended as a string.
        if (input.currency == null) {
            input.currency = new ArrayList<String>();
        }

        input.currency.add(""
                + LocaleUtils.getCurrencyNumeric(BaseApplication.getInstance()));

        Log.d("GetOnlineLogic", "getDataBundleList");
        ApiClient.getInstance().getDataBundle(input,
                new ApiCallback<DataBundleResp>() {

                    @Override
                    public void onFailure(Call call, Exception exception, String message) {
                        broadcast(805306372);
                    }

                    @Override
                    public void onSuccess(DataBundleResp resp, String message) {
                        // A null response or null bundle list sends no message at all. An empty
                        // list broadcasts 805306371, and a non-empty one posts the whole response
                        // as 805306370.
                        if (resp != null && resp.dataBundles != null) {
                            if (resp.dataBundles.size() > 0) {
                                Message msg = new Message();
                                msg.what = 805306370;
                                msg.obj = resp;
                                postMessage(msg);

                            } else {
                                broadcast(805306371);
                            }
                        }
                    }
                });
    }

    /**
     * The session token from the base class goes into the request map alongside the given imsi.
     */
    public void loadLocation(final String imsi) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("accessToken", getSessionToken());
        map.put("imsi", imsi);
        ApiClient.getInstance().getHimsiTermState(map,
                new ApiCallback<HIMSILocationResp>() {
                    @Override
                    public void onSuccess(HIMSILocationResp resp, String message) {
                        // The location is stored before the branch, so a null response also clears
                        // any previous location.
                        UserSessionManager.getInstance().setHimsiLocation(resp);
                        if (resp == null) {
                            // 查询location失败
                            broadcast(805306372);
                        } else {
                            if (resp != null
                                    && StringUtils.isEmpty(resp.mobileCountryCode)) {
                                broadcast(805306371);

                            } else {
                                // 加载当前区域数据包列表
                                loadActiveBundles(imsi, resp);

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception exception,
                                         String message) {
                        // Any failure clears the stored location, so later screens see no
                        // location.
                        UserSessionManager.getInstance().setHimsiLocation(null);
                        if (exception instanceof ServerException) {
                            // Only code "499999" is reported like a location without a country
                            // code; other server errors count as failures.
                            if (((ServerException) exception).code
                                    .equals("499999")) {
                                broadcast(805306371);
                            } else {
                                broadcast(805306372);
                            }

                        } else {
                            broadcast(805306372);
                        }
                    }

                });

    }

    /**
     * Asks for up to 50 status-2 bundles in the location's MCC. A non-empty list is posted whole
     * as 805306369; otherwise the chain continues to querySubscribed with the same location.
     */
    public void loadActiveBundles(final String hImsi,
                                  final HIMSILocationResp location) {
        GetActiveDataBundleListInput input = new GetActiveDataBundleListInput();

        input.mcc = location.mobileCountryCode;
        input.status = 2;
        input.hImsi = hImsi;
        input.count = 50;

        input.accessToken = UserSessionManager.getInstance().getLoginToken();
        ApiClient.getInstance().getActiveDataBundleList(input,
                new ApiCallback<GetActiveDataBundleListResp>() {

                    @Override
                    public void onFailure(Call call,
                                         Exception exception, String message) {
                        broadcast(805306372);

                    }

                    @Override
                    public void onSuccess(GetActiveDataBundleListResp resp,
                                        String message) {
                        if (resp != null && resp.activeDataBundleList != null
                                && resp.activeDataBundleList.size() > 0) {

                            Message msg = new Message();
                            msg.what = 805306369;
                            msg.obj = resp;
                            postMessage(msg);

                        } else {
                            querySubscribed(location);
                        }

                    }
                });
    }

}
