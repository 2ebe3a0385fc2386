/*
 * Runs a login that spans an account-name profile (type 103) and a phone profile (type 104),
 * keeping results in UserSessionManager and in instance fields that later calls read. loadUserInfo
 * with a name fetches that profile and reads an account into the user fields. A type 103 token
 * fetch then saves the token and snapshots the stored profile. authAccount signs in by phone and
 * reads the card fields, and its type 104 token fetch runs checkBinding. authAndBind is a shorter
 * phone path with no binding check, and most failures post one shared code carrying errorMessage.
 */
package com.raltetec.globalcard.moudle.account.presenter.impl;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.entity.AccountInfo;
import com.raltetec.globalcard.apigw.entity.IdentityInfo;
import com.raltetec.globalcard.apigw.requestentity.AuthInput;
import com.raltetec.globalcard.apigw.requestentity.BindAccountInput;
import com.raltetec.globalcard.apigw.requestentity.GetAccessTokenInput;
import com.raltetec.globalcard.apigw.requestentity.GetUserInfoInput;
import com.raltetec.globalcard.apigw.requestentity.UnBindHIMSIInput;
import com.raltetec.globalcard.apigw.response.AccessTokenResp;
import com.raltetec.globalcard.apigw.response.CommonResp;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.moudle.MyApplication;
import com.raltetec.globalcard.moudle.account.presenter.LoginPresenter;
import com.raltetec.globalcard.util.DateUtils;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import okhttp3.Call;

public class LoginPresenterImpl extends ObserverBase implements LoginPresenter {
    /**
     * Filled by loadAccountFromIdentity(true) during loadUserInfo and read by checkBinding and the
     * user branch of bindAccount.
     */
    private String userAccountName;
    private String userVerifyCode;
    /**
     * Filled by loadAccountFromIdentity(false) during authAccount; cardAccountName is compared
     * with userAccountName in checkBinding.
     */
    private String cardAccountName;
    private String cardVerifyCode;
    /**
     * Profile snapshot taken from saved prefs after a successful type 103 token fetch; it is null
     * until then, and restoreUserInfo does nothing while it is null.
     */
    private UserInfoResp userInfo;

    /**
     * Name passed to the last loadUserInfo, possibly empty; bindCard and the card branch of
     * bindAccount reuse it.
     */
    private String accountName;

    /**
     * Starts as the session uuid token in loadUserInfo and is replaced by the fetched token once
     * the type 103 fetch succeeds.
     */
    private String accessToken;
    /**
     * Goes into obj of the failure messages posted here, sent as an empty string while it is null.
     */
    private String errorMessage;

    /**
     * With userAccount true, binds userAccountName as type 104 under the session login token and
     * full phone. Otherwise it binds cardAccountName as type 103 under accessToken and
     * accountName. Both branches read fields that earlier calls filled.
     */
    private void bindAccount(final boolean userAccount) {
        String loginToken = UserSessionManager.getInstance().getLoginToken();
        final BindAccountInput input = new BindAccountInput();
        if(userAccount){
            input.accessToken = loginToken;
            input.accountType = 104;
            input.accountName = UserSessionManager.getInstance().getFullPhone();
            input.iccid = userAccountName;
            input.accessCode = userVerifyCode;
        }else{
            input.accessToken = accessToken;
            input.accountType = 103;
            input.accountName = accountName;
            input.iccid = cardAccountName;
            input.accessCode = cardVerifyCode;
        }

        ApiClient.getInstance().bindAccount(input, new ApiCallback<CommonResp>() {
            @Override
            public void onSuccess(CommonResp commonResp, String id) {
                // After a type 104 bind, the session profile takes himsi and identityInfoList from
                // the userInfo snapshot and is saved again, so that snapshot must already exist.
                if(userAccount){
                    UserInfoResp infoResp = UserSessionManager.getInstance().getUserInfo();
                    infoResp.himsi = userInfo.himsi;
                    infoResp.identityInfoList = userInfo.identityInfoList;
                    UserSessionManager.getInstance().saveUserInfo(infoResp);
                }
                broadcast(318767111);//绑定成功
            }

            @Override
            public void onError(Call call, Exception e, String id) {
                Message message = Message.obtain();
                message.what = 318767112;//失败
                message.obj=errorMessage==null?"":errorMessage;
                postMessage(message);
                // The snapshot is restored only when the session profile's userStatus is 104; any
                // other status keeps the current profile.
                if(UserSessionManager.getInstance().getUserInfo().userStatus == 104){
                    restoreUserInfo();
                }
            }
        });
    }

    /**
     * Picks the bind from the two names. User "A" with an empty card name binds the user side, and
     * "A" with "B" binds the card side. "A" with "A", or an empty user name, sends nothing and
     * reports 318767111 at once.
     */
    private void checkBinding() {
        if (!TextUtils.isEmpty(userAccountName) && TextUtils.isEmpty(cardAccountName)) {
            bindAccount(true);
        } else if (!TextUtils.isEmpty(userAccountName) && !TextUtils.isEmpty(cardAccountName) && !userAccountName.equals(cardAccountName)) {
            bindAccount(false);
        } else {
            broadcast(318767111);
        }
    }

    /**
     * Unbinds himsi for the session openId as type 103 using the login token. Success is silent,
     * while failure posts the shared failure code and may restore the snapshot.
     */
    private void unbindHimsi(){
        UnBindHIMSIInput input = new UnBindHIMSIInput();
        input.accessToken = currentAccessToken();
        input.accountName = UserSessionManager.getInstance().getOpenId();
        input.accountType = 103;
        ApiClient.getInstance().unbindHimsi(input, new ApiCallback<CommonResp>() {
            @Override
            public void onSuccess(CommonResp commonResp, String id) {

            }

            @Override
            public void onError(Call call, Exception e, String id) {
                Message message = Message.obtain();
                message.what = 318767112;
                message.obj = errorMessage == null?"":errorMessage;
                postMessage(message);
                if(UserSessionManager.getInstance().getUserInfo().userStatus == 104){
                    restoreUserInfo();
                }
            }
        });
    }

    private  String currentAccessToken() {
        return UserSessionManager.getInstance().getLoginToken();
    }

    //用缓存的用户信息恢复会话中的用户信息
    private void restoreUserInfo(){
        if(userInfo != null){
            UserSessionManager.getInstance().saveUserInfo(userInfo);
        }
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void queryUserInfo(String phoneCode, String phone) {
        final GetUserInfoInput input = new GetUserInfoInput();
        input.versionFlag = "1";
        // A leading plus is dropped before the phone is appended, so "+1" and "5550100" give
        // "15550100"; phoneCode must not be null.
        input.accountName = (phoneCode.startsWith("+")?phoneCode.substring(1):phoneCode) + phone;
        input.accountType = 104;

        // This method asks getCurrencyNumeric, where the other methods ask
        // getLocaleCurrencyNumeric; the result maps to language the same way.
        int localeCurrencyNumeric = LocaleUtils.getCurrencyNumeric(MyApplication.getAppContext());
        if(localeCurrencyNumeric == 156){
            input.language = "0";
        }else if(localeCurrencyNumeric == 344){
            input.language ="1";
        }else{
            input.language ="2";
        }
        ApiClient.getInstance().getUserInfo(input, new ApiCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp userInfoResp, String id) {
                // When isBJMobilePhoneNum is "1", a stored non-empty himsi starts unbindHimsi.
                // 318767118 is still posted at once without waiting, so an unbind failure code can
                // follow it. Any other value posts 318767119.
                if(TextUtils.equals(userInfoResp.isBJMobilePhoneNum,"1")){
                    if(UserSessionManager.getInstance().getHimsi()!=null&&!"".equals(UserSessionManager.getInstance().getHimsi())){
                       unbindHimsi();
                    }
                    Message message = Message.obtain();
                    message.what = 318767118;
                    postMessage(message);
                }else{
                    Message message = Message.obtain();
                    message.what = 318767119;
                    postMessage(message);
                }
            }

            @Override
            public void onError(Call call, Exception e, String id) {
                Message message = Message.obtain();
                message.what = 318767112;
                message.obj = errorMessage == null?"":errorMessage;
                postMessage(message);
            }
        });
    }
    @Override
    public void authAccount(final String phoneCode, final String phone, final String password) {
        final AuthInput input = new AuthInput();
        input.accountName = (phoneCode.startsWith("+")?phoneCode.substring(1):phoneCode) + phone;
        input.password = password;
        input.accountType = 104;
        ApiClient.getInstance().authenticate(input, new ApiCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp userInfoResp, String id) {
                // The response is given userStatus 1 and the entered phone details before merging
                // and saving, so the session holds them for the steps that follow.
                userInfoResp.userStatus = 1;
                userInfoResp.phone = phone;
                userInfoResp.phoneCode = phoneCode;
                userInfoResp.phonePwd = password;
                if(!TextUtils.isEmpty(userInfoResp.himsi)){
                    UserSessionManager.getInstance().setHimsi(userInfoResp.himsi);
                }
                UserSessionManager.getInstance().mergeUserInfo(userInfoResp);
                UserSessionManager.getInstance().saveUserInfo(userInfoResp);
                // Reads the card fields from the profile just saved. The empty id then makes
                // fetchAccessToken use the full phone as type 104, which leads to checkBinding.
                loadAccountFromIdentity(false);
                fetchAccessToken("");
            }

            @Override
            public void onError(Call call, Exception e, String id) {
                Message message = Message.obtain();
                message.what = 318767112;
                // Failure text containing "427504" posts that string instead of errorMessage, so
                // listeners can tell that case apart.
                message.obj=e.toString().contains("427504")?"427504":(errorMessage==null?"":errorMessage);
                postMessage(message);
            }
        });
    }

    @Override
    public void loadUserInfo(final String accountName,final boolean rememberPwd) {
        final GetUserInfoInput input = new GetUserInfoInput();
        input.versionFlag = "1";
        // Both fields are set before the request, so later binds see them even if this request
        // fails.
        this.accountName = accountName;
        this.accessToken = UserSessionManager.getInstance().getUuidToken();

        // An empty name falls back to the session full phone as type 104. That path skips the
        // identity read and ends in checkBinding through fetchAccessToken.
        if(!TextUtils.isEmpty(accountName)){
            input.accountName = accountName;
            input.accountType = 103;
        }else{
            input.accountName=UserSessionManager.getInstance().getFullPhone();
            input.accountType= 104;

        }
        int localeCurrencyNumeric = LocaleUtils.getLocaleCurrencyNumeric(MyApplication.getAppContext());
        if(localeCurrencyNumeric == 156){
            input.language = "0";
        }else if(localeCurrencyNumeric == 344){
            input.language ="1";
        }else{
            input.language ="2";
        }

        ApiClient.getInstance().getUserInfo(input, new ApiCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp userInfoResp, String id) {

                UserSessionManager.getInstance().setHimsi(userInfoResp.himsi);
                UserSessionManager.getInstance().mergeUserInfo(userInfoResp);
                UserSessionManager.getInstance().saveUserInfo(userInfoResp);
                UserSessionManager.getInstance().setRememberPwd(rememberPwd);
                if(input.accountType == 103){
                    loadAccountFromIdentity(true);
                }
                fetchAccessToken(accountName);
            }

            @Override
            public void onError(Call call, Exception e, String id) {
                Message message = Message.obtain();
                message.what = 318767112;
                message.obj = errorMessage == null?"":errorMessage;
                postMessage(message);
            }
        });
    }



    /**
     * Clears the chosen side's name first, so an early return leaves it empty rather than stale.
     */
    public void loadAccountFromIdentity(boolean userAccount) {
        if(userAccount){
            userAccountName = "";
            userVerifyCode = "";
        }else{
            cardAccountName = "";
        }

        UserInfoResp infoResp = UserSessionManager.getInstance().getUserInfo();
        String himsi = UserSessionManager.getInstance().getHimsi();
        // Stops when there is no profile, no stored himsi, or an empty identity list; only the
        // first identity is ever examined.
        if (infoResp == null || TextUtils.isEmpty(himsi)
                || infoResp.identityInfoList == null || infoResp.identityInfoList.size() <= 0) {
            return;
        }

        IdentityInfo identityInfo = infoResp.identityInfoList.get(0);
        if (identityInfo != null && identityInfo.accountInfoList != null && identityInfo.accountInfoList.size() > 0) {
            AccountInfo account = identityInfo.accountInfoList.get(0);
            // A null first account skips the whole step, even if a later entry has type 102.
            if (account != null) {
                //优先取类型为102的账号
                if (account.accountType != 102) {
                    // The scan starts after the first entry and takes the first type 102 match.
                    // With types [101, 103, 102] the third entry wins; with [103, 101] the first
                    // is kept.
                    for (int i = 1; i < identityInfo.accountInfoList.size(); i++) {
                        AccountInfo temp = identityInfo.accountInfoList.get(i);
                        if (temp != null && temp.accountType == 102) {
                            account = temp;
                            break;
                        }
                    }
                }

                if(userAccount){
                    userAccountName = account.accountName;
                    userVerifyCode = (String) account.ext.get("verifyCode");
                }else{
                    cardAccountName = account.accountName;
                    cardVerifyCode = (String) account.ext.get("verifyCode");
                }
            }
        }
    }

    /**
     * Requests a token under app id "109", sending a non-empty id as type 103 and otherwise the
     * session full phone as type 104. For type 103 it stores the uuid token, updates accessToken,
     * snapshots the profile and posts 318767117. For type 104 it stores the phone token and runs
     * checkBinding.
     */
    public void fetchAccessToken(String id) {
        final GetAccessTokenInput input = new GetAccessTokenInput();
        input.appID = "109";
        if (!TextUtils.isEmpty(id)) {
            input.id = id;
            input.type = 103;
        } else {
            input.id = UserSessionManager.getInstance().getFullPhone();
            input.type = 104;
        }

        ApiClient.getInstance().getAccessToken(input, new ApiCallback<AccessTokenResp>() {
            @Override
            public void onSuccess(AccessTokenResp accessTokenResp, String id) {
                // A null response posts nothing, so listeners get neither success nor failure.
                if (accessTokenResp != null) {
                    String currentDate = DateUtils.currentDateTime();
                    if (input.type == 103) {
                        UserSessionManager.getInstance().setUuidToken(accessTokenResp.accessToken);
                        accessToken = accessTokenResp.accessToken;
                        userInfo = UserSessionManager.getInstance().loadUserInfoFromPrefs();
                        Message message = Message.obtain();
                        message.what = 318767117;
                        postMessage(message);
                    } else {
                        UserSessionManager.getInstance().setPhoneToken(accessTokenResp.accessToken);
                        checkBinding();
                    }

                    UserSessionManager.getInstance().setLastRefreshTime(currentDate);
                }
            }

            @Override
            public void onError(Call call, Exception e, String id) {
                Message message = Message.obtain();
                message.what = 318767112;
                message.obj = errorMessage == null?"":errorMessage;
                postMessage(message);
                // Only a type 104 failure restores the snapshot; a type 103 failure leaves the
                // profile that loadUserInfo saved.
                if(input.type == 104){
                    restoreUserInfo();
                }
            }
        });
    }


    /**
     * Binds the given iccid and access code as type 103, using the accessToken and accountName
     * left by the last loadUserInfo.
     */
    @Override
    public void bindCard(String iccid, String accessCode) {
        final BindAccountInput input = new BindAccountInput();
        input.accessToken = accessToken;
        input.accountType = 103;
        input.accountName = accountName;
        input.iccid = iccid;
        input.accessCode = accessCode;

        ApiClient.getInstance().bindAccount(input, new ApiCallback<CommonResp>() {
            @Override
            public void onSuccess(CommonResp commonResp, String id) {
            }

            @Override
            public void onError(Call call, Exception e, String id) {
                e.toString();
                Log.d("ex",""+e.toString());
                Log.d("ex",""+e);
                Log.d("ex",""+e);
            }
        });
    }

    @Override
    public void authAndBind(final String phoneCode,final String phone, final String password) {
        final AuthInput input = new AuthInput();
        input.accountName = (phoneCode.startsWith("+")?phoneCode.substring(1):phoneCode) + phone;
        input.password = password;
        input.accountType = 104;
        ApiClient.getInstance().authenticate(input, new ApiCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp userInfoResp, String id) {
                userInfoResp.userStatus = 1;
                userInfoResp.phone = phone;
                userInfoResp.phoneCode = phoneCode;
                userInfoResp.phonePwd = password;
                // Unlike authAccount, the response is forced to isBJMobilePhoneNum "1" and no
                // identity read happens. The token is fetched for the stripped account name rather
                // than the session full phone.
                userInfoResp.isBJMobilePhoneNum = "1";
                if(!TextUtils.isEmpty(userInfoResp.himsi)){
                    UserSessionManager.getInstance().setHimsi(userInfoResp.himsi);
                }
                UserSessionManager.getInstance().mergeUserInfo(userInfoResp);
                UserSessionManager.getInstance().saveUserInfo(userInfoResp);
                fetchUserAccessToken(input.accountName);
            }

            @Override
            public void onError(Call call, Exception e, String id) {

                Message message = Message.obtain();
                message.what =318767112;
                message.obj = errorMessage == null?"":errorMessage;
                postMessage(message);
            }
        });
    }

    /**
     * Always requests type 104 for the given id. On success it records the refresh time, stores
     * the phone token and reports 318767111 directly, with no binding step; a null response posts
     * nothing.
     */
    public void fetchUserAccessToken(String id) {
        final GetAccessTokenInput input = new GetAccessTokenInput();
        input.appID = "109";
        input.id = id;
        input.type = 104;
        ApiClient.getInstance().getAccessToken(input, new ApiCallback<AccessTokenResp>() {
            @Override
            public void onSuccess(AccessTokenResp accessTokenResp, String id) {
                if (accessTokenResp != null) {
                    String currentDate = DateUtils.currentDateTime();
                    UserSessionManager.getInstance().setLastRefreshTime(currentDate);
                    UserSessionManager.getInstance().setPhoneToken(accessTokenResp.accessToken);
                    broadcast(318767111);
                }
            }

            @Override
            public void onError(Call call, Exception e, String id) {

                Message message = Message.obtain();
                message.what = 318767112;
                message.obj = errorMessage == null?"":errorMessage;
                postMessage(message);
                // Every failure here restores the snapshot, which does nothing if no type 103
                // fetch has run on this instance.
                restoreUserInfo();
            }
        });
    }
}
