/*
 * Runs start-up work in the background: it makes sure a device open ID exists, then requests the
 * user's profile and refreshes mall categories. onCreate looks up the access-token, user-info and
 * category services from the module registry, and onHandleIntent uses them on the IntentService
 * worker thread. A successful profile response is stored in the user session, announced on the
 * message bus and then followed by access-token requests, so tokens are fetched only after user
 * info arrives.
 */
package com.raltetec.globalcard.moudle.init;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.requestentity.GetAccessTokenInput;
import com.raltetec.globalcard.apigw.requestentity.GetUserInfoInput;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.bus.MessageBus;
import com.raltetec.globalcard.base2.BaseModule;
import com.raltetec.globalcard.base2.ModuleRegistry;
import com.raltetec.globalcard.moudle.MyApplication;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.mall.category.CategoryContract;
import com.raltetec.globalcard.moudle.startup.logic.AccessTokenService;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.SdCardStore;
import com.raltetec.globalcard.util.UserSessionManager;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;

public class InitService extends IntentService {
    private AccessTokenService accessTokenService;

    private MainView userInfoService;

    private CategoryContract mallService;

    public InitService() {
        super("InitService");
    }

    /**
     * Users with userStatus 1 are identified by their full phone number with account type 104, and
     * everyone else by the open ID with type 103. The language comes from the app locale's
     * currency numeric code: 156 gives "0", 344 gives "1", and any other value gives "2". The
     * result arrives asynchronously through the callback.
     */
    private void fetchUserInfo(String openId) {
        GetUserInfoInput request = new GetUserInfoInput();
        request.versionFlag = "1";//默认是1
        // userStatus 1: 普通用户
        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
            request.accountName = UserSessionManager.getInstance().getFullPhone();
            request.accountType = 104; //帐号类型 103:游客访问  104:普通用户 后台标识是手机号的时候accountType传104
        } else {
            request.accountName = openId;
            request.accountType = 103;//游客访问
        }


        int localeCode = LocaleUtils.getCurrencyNumeric(MyApplication.getAppContext());
        if (localeCode == 156) {
            request.language = "0";
        } else if (localeCode == 344) {
            request.language = "1";
        } else {
            request.language = "2";
        }

        ApiClient.getInstance().getUserInfo(request, new ApiCallback<UserInfoResp>() {

            @Override
            public void onSuccess(UserInfoResp resp, String requestId) {
                // The session is updated (himsi, then merge, then save) before the broadcast, so
                // listeners see the new user info.
                UserSessionManager.getInstance().setHimsi(resp.himsi);
                UserSessionManager.getInstance().mergeUserInfo(resp);
                UserSessionManager.getInstance().saveUserInfo(resp);
                MessageBus.getInstance().broadcast(268435457);

                // Tokens are requested only from here, after the session holds the latest
                // userStatus.
                fetchAccessTokens();
            }

            @Override
            public void onFailure(Call call, Exception e, String requestId) {

            }
        });
    }

    /**
     * A guest token is always requested (appID "109", type 103, the open ID). For userStatus 1,
     * the same request object is switched to type 104 with the full phone number and sent again,
     * so logged-in users trigger two requests.
     */
    private void fetchAccessTokens() {
        String openId = UserSessionManager.getInstance().getOpenId();

        GetAccessTokenInput request = new GetAccessTokenInput();
        request.appID = "109";
        request.type = 103;//游客访问类型
        request.id = openId;
        accessTokenService.fetchAccessToken(true, request);

        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
            request.type = 104;
            request.id = UserSessionManager.getInstance().getFullPhone();
            accessTokenService.fetchAccessToken(true, request);
        }
    }

    /**
     * A random UUID with its hyphens removed: the 36-character form becomes 32 hex characters.
     */
    private String generateUuid() {
        UUID uuid = UUID.randomUUID();//获取UUID
        String id = uuid.toString();
        id = id.replace("-", "");

        return id;
    }

    /**
     * Every branch leaves an open ID in the session. If reading the stored file fails, a fresh
     * UUID is kept in the session only and not written to the file. An empty file gets a new UUID
     * written into it, and a missing file is created and filled. Write errors are only logged, and
     * the session still keeps the new ID.
     */
    public void initDeviceId() {
        boolean idFileExists = SdCardStore.isFileExist();
        if (idFileExists) {
            String openId = null;
            try {
                openId = SdCardStore.readContent();
            } catch (IOException e) {
                e.printStackTrace();
                openId = generateUuid();
                UserSessionManager.getInstance().setOpenId(openId);
            }
            if (!TextUtils.isEmpty(openId)) {
                UserSessionManager.getInstance().setOpenId(openId);
            } else {
                //create and write results to external storage;
                String newOpenId = generateUuid();
                UserSessionManager.getInstance().setOpenId(newOpenId);
                try {
                    SdCardStore.writeContent(newOpenId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String oid = generateUuid();
            UserSessionManager.getInstance().setOpenId(oid);
            try {
                SdCardStore.createGlobalFile();
                SdCardStore.writeContent(oid);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        BaseModule baseModule = ModuleRegistry.getInstance(getApplicationContext());
        accessTokenService = (AccessTokenService) baseModule.getService(AccessTokenService.class);
        userInfoService = (MainView) baseModule.getService(MainView.class);
        mallService = (CategoryContract) baseModule.getService(CategoryContract.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent skips all work.
        if (null != intent) {
            String openId = UserSessionManager.getInstance().getOpenId();
            // An ID is generated only when the session has none, and it is read back because
            // initDeviceId leaves its result in the session.
            if (TextUtils.isEmpty(openId)) {
                initDeviceId();
                openId = UserSessionManager.getInstance().getOpenId();
            }

            fetchUserInfo(openId);
            // Category sync starts right after the user-info request is sent, without waiting for
            // its callback.
            mallService.syncCategories();
        }
    }
}
