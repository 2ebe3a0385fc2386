/*
 * Maps each gateway operation to a fixed endpoint URL and forwards the call to one RequestSender
 * owned by a lazily created singleton. Each operation method has the same shape: it calls send
 * with its URL, the caller's input and the caller's callback, and returns nothing, so results can
 * reach the caller only through that callback. Most URLs share one host, but queryCarriers and
 * fetchGlobalDataSim use a different one, and fetchGlobalDataSim takes a DataCallback instead of
 * an ApiCallback. Four methods take typed request entities, three of them with a typed callback,
 * while the rest accept any Object as input.
 */
package com.raltetec.globalcard.apigw.api;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.DataCallback;
import com.raltetec.globalcard.apigw.RequestSender;
import com.raltetec.globalcard.apigw.requestentity.ActiveDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.GetSubscribedDataBundleInput;
import com.raltetec.globalcard.apigw.requestentity.HandleCategoryInfoInput;
import com.raltetec.globalcard.apigw.requestentity.ModifyBFMHImsiSignInput;
import com.raltetec.globalcard.apigw.response.CommonResp;
import com.raltetec.globalcard.apigw.response.GetSubscribedDataBundleResp;
import com.raltetec.globalcard.apigw.response.QueryCategoryInfoResp;

public class ApiClient {

    /**
     * Created along with the client and used for every call, so all code that goes through
     * getInstance shares this one sender.
     */
    private final RequestSender client = new RequestSender();

    /**
     * Null until the first getInstance call, then kept for the life of the class.
     */
    private static ApiClient instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private ApiClient() {
    }

    /**
     * Creates the client on the first call and returns that same object on every later call.
     */
    public static ApiClient getInstance() {
        if (null == instance) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * 激活数据套餐
     */
    public void activeDataBundle(ActiveDataBundleInput input, ApiCallback callback) {
        // The input is typed but the callback is raw, so this signature does not fix the response
        // type.
        client.send("https://api.simgateway.example/aep/APP_activeDataBundle_SBO/v1", input, callback);
    }

    /**
     * 获取已订阅的数据套餐
     */
    public void getSubscribedDataBundle(GetSubscribedDataBundleInput input, ApiCallback<GetSubscribedDataBundleResp> callback) {
        // The callback's type argument names the response class the caller expects from this
        // endpoint.
        client.send("https://api.simgateway.example/aep/app_getSubscribedDataBundle_SBO/v1", input, callback);
    }

    /**
     * 获取类别信息
     */
    public void handleCategoryInfo(HandleCategoryInfoInput input, ApiCallback<QueryCategoryInfoResp> callback) {
        client.send("https://api.simgateway.example/aep/app_handleCategoryInfo_SBO/v1", input, callback);
    }

    public void modifyBfmhImsiSign(ModifyBFMHImsiSignInput input, ApiCallback<CommonResp> callback) {
        client.send("https://api.simgateway.example/aep/APP_modifyBFMHImsiSign_SBO/v1", input, callback);
    }

    /**
     * 获取accessToken
     */
    public void getAccessToken(Object input, ApiCallback callback) {
        // Any Object is accepted and nothing here checks its shape, so the caller must build the
        // body this endpoint expects.
        client.send("https://api.simgateway.example/aep/APP_getAccessToken_SBO/v1", input, callback);
    }

    /**
     * A DataCallback is passed instead of an ApiCallback, and the path ends in a media file name
     * rather than a versioned operation path. The reply is handled by whatever RequestSender does
     * for that callback type.
     */
    public void fetchGlobalDataSim(Object input, DataCallback callback) {
        client.send("https://portal.simgateway.example/global/GlobalDataSim.mp4", input, callback);
    }

    /**
     * Returns the same sender instance this client uses, not a copy, so callers reach the object
     * that every request goes through.
     */
    public RequestSender getClient() {
        return client;
    }

    /**
     * 生成订单
     */
    public void submitAndPayOrder(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_submitAndPayOrder_SBO/v1", input, callback);
    }

    /**
     * 创建订单
     */
    public void createOrder(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_createOrder_SBO/v1", input, callback);
    }

    /**
     * 查询数据套餐
     */
    public void getDataBundle(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/app_getDataBundle_SBO/v1", input, callback);
    }

    public void getActiveDataBundleList(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_getActiveDataBundleList_SBO/v1", input, callback);
    }

    /**
     * 查询已订制的数据套餐
     */
    public void getSubedUserDataBundle(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_getSubedUserDataBundle_SBO/v1", input, callback);
    }

    /**
     * 查询用户信息
     */
    public void getUserInfo(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_getUserInfo_SBO/v1", input, callback);
    }

    /**
     * 获取卡片状态
     */
    public void getHimsiTermState(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_HIMSI_TERMSTATE_SBO/v1", input, callback);
    }

    /**
     * 查询商品信息
     */
    public void queryItemsByPartnerId(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_queryItemsByPartnerID_SBO/v1", input, callback);
    }

    /**
     * 查询订单
     */
    public void queryOrders(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_queryOrders_SBO/v1", input, callback);
    }

    /**
     * 更新用户信息
     */
    public void setUserInfo(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_setUserInfo_SBO/v1", input, callback);
    }

    /**
     * 卡片解绑
     */
    public void unbindHimsi(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_unbindHimsi_SBO/v1", input, callback);
    }

    /**
     * 绑定用户与卡片关系
     */
    public void bindAccount(Object input, ApiCallback callback) {
        // The explicit port 443 is the https default, so these ported URLs address the same port
        // as the unported ones on that host.
        client.send("https://api.simgateway.example:443/aep/app_bindAccount_SBO/v1", input, callback);
    }

    public void cancelCard(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example:443/aep/APP_CANCELC_SBO/v1", input, callback);
    }

    /**
     * 运营商查询
     */
    public void queryCarriers(Object input, ApiCallback callback){
        // Goes to the second host with an unversioned path, unlike queryCarrier further down,
        // which uses the main host.
        client.send("https://portal.simgateway.example/aep/carriy/query",input,callback);
    }

    /**
     * 获取验证码
     */
    public void getVerificationCode(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example:443/aep/APP_getVerificationCode_SBO/v1", input, callback);
    }

    /**
     * 注册
     */
    public void register(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example:443/aep/APP_register_SBO/v1", input, callback);
    }

    /**
     * 登录
     */
    public void authenticate(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example:443/aep/APP_authenticate_SBO/v1", input, callback);
    }

    /**
     * 忘记密码，重置密码
     */
    public void resetPassword(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example:443/aep/APP_resetPassword_SBO/v1", input, callback);
    }

    /**
     * 修改密码
     */
    public void modifyPassword(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example:443/aep/APP_modifyPassword_SBO/v1", input, callback);
    }

    /**
     * 用于检测最新版本，获取升级信息
     */
    public void checkVersion(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_versionCheck_SBO/v1", input, callback);
    }

    public void manageRelationship(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example:443/aep/APP_relationshipManage_SBO/v1", input, callback);
    }

    /**
     * 查询参数
     */
    public void queryParams(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_queryParams_SBO/v1", input, callback);
    }

    /**
     * 获取运营商信息
     */
    public void queryCarrier(Object input, ApiCallback callback) {
        client.send("https://api.simgateway.example/aep/APP_queryCarrier_SBO/v1", input, callback);
    }
}
