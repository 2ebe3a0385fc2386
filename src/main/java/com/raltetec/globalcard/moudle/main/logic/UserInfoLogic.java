/*
 * Sends the main screen's account and data-bundle requests through ApiClient and turns most
 * callbacks into a numeric code, passed on through the inherited postMessage, broadcast or
 * postEvent. Shared state lives in the UserSessionManager singleton. The stored userStatus decides
 * whether a request names the account by full phone number with type 104 or by open id with type
 * 103. A successful getUserInfo stores the himsi that activateDataBundle, setServiceUsageMode and
 * cancelCard later read, and a successful unbind clears it.
 */
package com.raltetec.globalcard.moudle.main.logic;

import android.os.Message;
import android.util.Log;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.entity.UserInfo;
import com.raltetec.globalcard.apigw.exception.ServerException;
import com.raltetec.globalcard.apigw.requestentity.ActiveDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.BindAccountInput;
import com.raltetec.globalcard.apigw.requestentity.CancelHLRInput;
import com.raltetec.globalcard.apigw.requestentity.GetDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.GetSubscribedDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.GetUserInfoInput;
import com.raltetec.globalcard.apigw.requestentity.ModifyBFMHImsiSignInput;
import com.raltetec.globalcard.apigw.requestentity.SetUserInfoInput;
import com.raltetec.globalcard.apigw.requestentity.UnBindHIMSIInput;
import com.raltetec.globalcard.apigw.response.ActiveDataBundleResp;
import com.raltetec.globalcard.apigw.response.CommonResp;
import com.raltetec.globalcard.apigw.response.DataBundleResp;
import com.raltetec.globalcard.apigw.response.GetSubscribedDataBundleResp;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base.BaseApplication;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.MyApplication;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;

import okhttp3.Call;

public class UserInfoLogic extends ObserverBase implements MainView {

    /**
     * Log tag used by getDataBundlesByMcc; getDataBundleById logs under its own literal tag
     * instead.
     */
    String tag = "UserInfoLogic";

    private String getAccessToken() {
        return UserSessionManager.getInstance().getLoginToken();
    }

    /**
     * Returns the identifier that matches the account type callers pick: the open id by default,
     * replaced by the full phone number when userStatus is 1. It therefore pairs with type 104 in
     * that case and with 103 otherwise.
     */
    private String getAccountName() {
        String openId = UserSessionManager.getInstance().getOpenId();
        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
            openId = UserSessionManager.getInstance().getFullPhone();
        }
        return openId;
    }

    /**
     * Unbinds the himsi of the open-id account (type 103) whatever the userStatus; unbindHimsi
     * uses it as the second request for phone users. On success it clears the stored himsi. It
     * posts no message on either outcome, so callers learn only the result of the phone-account
     * request.
     */
    private void unbindOpenIdHimsi()
    {
        UnBindHIMSIInput input = new UnBindHIMSIInput();
        input.accessToken = getAccessToken();
        input.accountName = UserSessionManager.getInstance().getOpenId();
        input.accountType = 103;

        ApiClient.getInstance().unbindHimsi(input, new ApiCallback<CommonResp>() {
            @Override
            public void onSuccess(CommonResp t, String traceId) {
                UserSessionManager.getInstance().setHimsi("");
            }

            @Override
            public void onFailure(Call call, Exception e, String traceId) {
            }
        });
    }

    @Override
    public void unbindHimsi() {
        UnBindHIMSIInput unbindHIMSIInput = new UnBindHIMSIInput();
        unbindHIMSIInput.accessToken = getAccessToken();
        unbindHIMSIInput.accountName = getAccountName();

        // With userStatus 1, two unbind requests go out: this one with the phone number and type
        // 104, and the one from unbindOpenIdHimsi() with the open id and type 103.
        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1)
        {
            unbindHIMSIInput.accountType = 104;
            unbindOpenIdHimsi();
        }
        else
        {
            unbindHIMSIInput.accountType = 103;
        }
        // Only this request's outcome is reported. On success the stored himsi is cleared here
        // whether or not the open-id unbind has succeeded, and the message is posted before that
        // clearing runs.
        ApiClient.getInstance().unbindHimsi(unbindHIMSIInput, new ApiCallback<CommonResp>() {
            @Override
            public void onSuccess(CommonResp t, String traceId) {
                Message msg = new Message();
                msg.what = 268435488;
                postMessage(msg);
                UserSessionManager.getInstance().setHimsi("");
            }

            @Override
            public void onFailure(Call call, Exception e, String traceId) {
                Message msg = new Message();
                msg.what = 268435489;
                postMessage(msg);
            }
        });

    }

    /**
     * Fetches the profile of the account chosen by userStatus. The caller's type is echoed in arg1
     * on both success and failure, so the receiver can tell which request a reply belongs to.
     */
    @Override
    public void getUserInfo(final int type) {

        GetUserInfoInput request = new GetUserInfoInput();
        request.versionFlag = "1";
        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
            request.accountName = UserSessionManager.getInstance().getFullPhone();
            request.accountType = 104;
        } else {
            request.accountName = UserSessionManager.getInstance().getOpenId();
            request.accountType = 103;
        }
        // Any currency other than the two matched below falls through to language "2".
        int localeCurrencyNumeric = LocaleUtils.getLocaleCurrencyNumeric(MyApplication.getInstance());
        // ISO 4217 numeric codes: 156 = CNY, 344 = HKD
        if (localeCurrencyNumeric == 156) {
            request.language = "0";
        } else if (localeCurrencyNumeric == 344) {
            request.language = "1";
        } else {
            request.language = "2";
        }

        ApiClient.getInstance().getUserInfo(request, new ApiCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp t, String traceId) {
                // The session is updated first (himsi, then the merged and saved profile), so
                // whoever handles the posted message reads the new values from UserSessionManager;
                // the response itself also travels in obj.
                UserSessionManager.getInstance().setHimsi(t.himsi);
                UserSessionManager.getInstance().mergeUserInfo(t);
                UserSessionManager.getInstance().saveUserInfo(t);
                Message msg = new Message();
                msg.what = 268435457;
                msg.obj = t;
                msg.arg1 = type;
                postMessage(msg);
            }

            @Override
            public void onFailure(Call call, Exception e, String traceId) {
                Message msg = new Message();
                // The failure message carries only the echoed type, with no response or exception
                // attached.
                msg.what = -2147483645;
                msg.arg1 = type;
                postMessage(msg);
            }
        });
    }

    /**
     * Runs only when isMoreData is true; otherwise no request is sent and nothing is posted. The
     * success code depends on orderBy and isFirstEnter: orderBy 1 with isFirstEnter true posts
     * 268435577 and with false posts 268435578, while any other orderBy, say 0, posts 268435468 on
     * first entry or 268435576 after it. All failures share one code.
     */
    @Override
    public void loadDataBundles(final int orderBy, boolean isMoreData, GetDataBundleInput dataBundleInput, final boolean isFirstEnter) {

        if (isMoreData) {

            if (dataBundleInput != null) {

                if (dataBundleInput.currency == null) {
                    dataBundleInput.currency = new ArrayList<String>();
                }
                // The device's currency code is appended to the caller's own list, so passing the
                // same input object again adds one more entry per call; a null input skips this
                // step and is sent as is.
                dataBundleInput.currency.add("" + LocaleUtils.getCurrencyNumeric(BaseApplication.getInstance()));

            }

            ApiClient.getInstance().getDataBundle(dataBundleInput, new ApiCallback<DataBundleResp>() {
                @Override
                public void onSuccess(DataBundleResp t, String traceId) {
                    Message msg = new Message();

                    if (orderBy == 1) {
                        if (isFirstEnter) {

                            msg.what = 268435577;
                        } else {
                            msg.what = 268435578;
                        }

                    } else {
                        if (isFirstEnter) {
                            msg.what = 268435468;
                        } else {
                            msg.what = 268435576;
                        }

                    }
                    msg.obj = t;
                    postMessage(msg);
                }

                @Override
                public void onFailure(Call call, Exception e, String traceId) {
                    Message msg = new Message();
                    msg.what = 268435469;
                    postMessage(msg);
                }
            });
        }
    }

    /**
     * Sends the whole new profile for the account chosen by userStatus and reports the outcome
     * with broadcast codes rather than a Message; the session's copy of the user info is not
     * changed here.
     */
    @Override
    public void setUserInfo(UserInfo newUserInfo) {
        SetUserInfoInput setUserInfoInput = new SetUserInfoInput();
        setUserInfoInput.accessToken = getAccessToken();
        setUserInfoInput.accountName = getAccountName();

        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1)
        {
            setUserInfoInput.accountType = 104;
        }
        else
        {
            setUserInfoInput.accountType = 103;
        }

        setUserInfoInput.appID = "YOUR_APP_ID";
        setUserInfoInput.userInfo = newUserInfo;
        ApiClient.getInstance().setUserInfo(setUserInfoInput, new ApiCallback<CommonResp>() {
            @Override
            public void onSuccess(CommonResp t, String traceId) {

                // 修改用户信息的成功
                broadcast(-2147483647);
            }

            @Override
            public void onFailure(Call call, Exception e, String traceId) {

                // 修改用户信息失败
                broadcast(-2147483646);
            }
        });
    }

    /**
     * Sends the caller-built input unchanged. On failure obj carries the server's error code only
     * when the exception is a ServerException; for any other failure obj stays null.
     */
    @Override
    public void bindAccount(BindAccountInput bindAccountInput) {
        ApiClient.getInstance().bindAccount(bindAccountInput, new ApiCallback<CommonResp>() {
            @Override
            public void onSuccess(CommonResp t, String traceId) {
                Message msg = new Message();
                msg.what = 268435472;
                postMessage(msg);
            }

            @Override
            public void onFailure(Call call, Exception e, String traceId) {
                Message msg = new Message();
                msg.what = 268435473;
                if (e instanceof ServerException) {
                    msg.obj = ((ServerException) e).code;
                }
                postMessage(msg);
            }
        });
    }

    /**
     * Looks up one bundle by id among the first 50 bundles with status 1, starting at index 0, and
     * unlike getDataBundlesByMcc adds no currency. A null response or null list ends silently, and
     * an empty list posts the no-data code with the string "NODATA" in obj.
     */
    @Override
    public void getDataBundleById(String dataBundleId) {
        final GetDataBundleInput getDataBundleInput = new GetDataBundleInput();
        getDataBundleInput.accessToken = UserSessionManager.getInstance().getLoginToken();
        getDataBundleInput.count = 50;
        getDataBundleInput.status = 1;
        getDataBundleInput.beginIndex = 0;
        getDataBundleInput.dataBundleId = dataBundleId;
        LocaleUtils.setInputLocale(context, getDataBundleInput);
        Log.d("getDataBundleById:", "getDataBundleList");
        ApiClient.getInstance().getDataBundle(getDataBundleInput, new ApiCallback<DataBundleResp>() {
            @Override
            public void onSuccess(DataBundleResp t, String traceId) {
                if (t == null || t.dataBundles == null) {
                    return;
                }
                Message msg = new Message();
                if (t.dataBundles.size() > 0) {
                    msg.what = -1879048191;
                    msg.obj = t;
                    postMessage(msg);
                } else {
                    msg.what = -1879048190;
                    msg.obj = "NODATA";
                    postMessage(msg);
                }
            }

            @Override
            public void onFailure(Call call, Exception e, String traceId) {
                broadcast(-1879048190);
            }
        });
    }

    /**
     * Activates a bundle for the given mcc on the himsi held in the session, which getUserInfo
     * fills on success. Failure handling matches bindAccount: obj holds the ServerException code
     * or stays null.
     */
    @Override
    public void activateDataBundle(String dataBundleId, String mcc) {
        ActiveDataBundleInput activeDataBundleInput = new ActiveDataBundleInput();
        activeDataBundleInput.accessToken = getSessionToken();
        activeDataBundleInput.hImsi = UserSessionManager.getInstance().getHimsi();
        activeDataBundleInput.dataBundleId = dataBundleId;
        activeDataBundleInput.mcc = mcc;
        ApiClient.getInstance().activeDataBundle(activeDataBundleInput, new ApiCallback<ActiveDataBundleResp>() {
            @Override
            public void onSuccess(ActiveDataBundleResp t, String traceId) {
                Message msg = new Message();
                msg.what = -1610612735;
                msg.obj = t;
                postMessage(msg);
            }

            @Override
            public void onFailure(Call call, Exception e, String traceId) {
                Message msg = new Message();
                msg.what = -1610612734;
                if (e instanceof ServerException) {
                    msg.obj = ((ServerException) e).code;
                }
                postMessage(msg);
            }
        });
    }

    /**
     * Switches the service usage mode of the stored himsi: checked true sends 1 and false sends 0.
     * Success echoes the requested boolean as the event payload, and failure passes the exception
     * itself instead of a code.
     */
    @Override
    public void setServiceUsageMode(final boolean checked) {
        ModifyBFMHImsiSignInput modifyBFMHImsiSignInput = new ModifyBFMHImsiSignInput();
        modifyBFMHImsiSignInput.accessToken = getSessionToken();
        modifyBFMHImsiSignInput.hImsi = UserSessionManager.getInstance().getHimsi();
        modifyBFMHImsiSignInput.serviceUsageMode = checked ? 1 : 0;
        ApiClient.getInstance().modifyBfmhImsiSign(modifyBFMHImsiSignInput, new ApiCallback<CommonResp>() {
            @Override
            public void onSuccess(CommonResp t, String traceId) {
                postEvent(-1610612733, Boolean.valueOf(checked));
            }

            @Override
            public void onFailure(Call call, Exception e, String traceId) {
                postEvent(-1610612732, e);
            }
        });
    }

    /**
     * Like loadDataBundles, does nothing unless isMoreData is true; the input is sent unchanged
     * and the response goes out in obj on success.
     */
    @Override
    public void loadSubscribed(boolean isMoreData, GetSubscribedDataBundleInput subscribedDataBundleInput) {
        if (isMoreData) {
            ApiClient.getInstance().getSubscribedDataBundle(subscribedDataBundleInput, new ApiCallback<GetSubscribedDataBundleResp>() {
                @Override
                public void onSuccess(GetSubscribedDataBundleResp t, String traceId) {
                    Message msg = new Message();
                    msg.what = 268435460;
                    msg.obj = t;
                    postMessage(msg);
                }

                @Override
                public void onFailure(Call call, Exception e, String traceId) {
                    Message msg = new Message();
                    msg.what = 268435495;
                    postMessage(msg);
                }
            });
        }
    }

    /**
     * Three outcomes share the failure code: a failed request, a success callback with a null
     * response, and an exception thrown by the cancelCard call itself, which the catch turns into
     * the same broadcast. Only a non-null response broadcasts the success code.
     */
    @Override
    public void cancelCard() {
        CancelHLRInput cancelHLRInput = new CancelHLRInput();
        cancelHLRInput.hImsi = UserSessionManager.getInstance().getHimsi();
        cancelHLRInput.accessToken = getSessionToken();
        try {
            ApiClient.getInstance().cancelCard(cancelHLRInput, new ApiCallback<CommonResp>() {
                @Override
                public void onSuccess(CommonResp o, String traceId) {
                    if (o == null) {
                        broadcast(-2147483644);
                    } else {
                        broadcast(-2147483643);
                    }
                }

                @Override
                public void onFailure(Call call, Exception e, String traceId) {
                    broadcast(-2147483644);
                }
            });
        } catch (Exception ee) {
            broadcast(-2147483644);
        }
    }

    /**
     * Fetches up to 50 bundles with status 1 for one mcc, limited to the device's currency and
     * tagged with the locale. A null response or null list posts and broadcasts nothing; a
     * non-empty list is posted with the response in obj.
     */
    @Override
    public void getDataBundlesByMcc(String mcc) {
        GetDataBundleInput getDataBundleInput = new GetDataBundleInput();
        getDataBundleInput.accessToken = UserSessionManager.getInstance().getLoginToken();
        getDataBundleInput.mcc = mcc;
        getDataBundleInput.count = 50;
        getDataBundleInput.status = 1;

        if (getDataBundleInput.currency == null) {
            getDataBundleInput.currency = new ArrayList<String>();
        }
        getDataBundleInput.currency.add("" + LocaleUtils.getCurrencyNumeric(BaseApplication.getInstance()));
        LocaleUtils.setInputLocale(context, getDataBundleInput);
        Log.d(tag, "getDataBundleList");
        ApiClient.getInstance().getDataBundle(getDataBundleInput, new ApiCallback<DataBundleResp>() {
            @Override
            public void onSuccess(DataBundleResp t, String traceId) {
                if (t == null || t.dataBundles == null) {
                    return;
                }

                if (t.dataBundles.size() > 0) {
                    Message msg = new Message();
                    msg.what = 1610612737;
                    msg.obj = t;
                    postMessage(msg);
                } else {
                    // An empty result and a failure are broadcast with different codes, unlike
                    // getDataBundleById, where both share one code.
                    broadcast(805306371);
                }
            }

            @Override
            public void onFailure(Call call, Exception e, String traceId) {
                broadcast(1610612738);
            }
        });
    }
}
