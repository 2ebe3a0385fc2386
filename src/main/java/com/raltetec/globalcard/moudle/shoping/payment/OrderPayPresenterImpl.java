/*
 * Places an order in two chained server calls and turns the payment response into an XML string.
 * prepareOrder fills CreateOrderInput with the session token, the account identity and an ext map
 * of currency and channel, stores the payment type, and calls createOrder. When creation succeeds,
 * submitAndPay builds a SubmitAndPayOrderInput from the new order ID and the stored type. It posts
 * 536870915 with the response on success; a failure in either step posts 536870916.
 * buildPaymentXml is called separately on a CommitAndPayResp and consumes entries from its ext
 * map.
 */
package com.raltetec.globalcard.moudle.shoping.payment;

import android.os.Message;
import android.text.TextUtils;

import com.raltetec.globalcard.apigw.ApiCallback;
import com.raltetec.globalcard.apigw.api.ApiClient;
import com.raltetec.globalcard.apigw.requestentity.CreateOrderInput;
import com.raltetec.globalcard.apigw.requestentity.SubmitAndPayOrderInput;
import com.raltetec.globalcard.apigw.response.CommitAndPayResp;
import com.raltetec.globalcard.apigw.response.CreateOrderResp;
import com.raltetec.globalcard.base.BaseApplication;
import com.raltetec.globalcard.base2.ObserverBase;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.NetworkUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

/**
 * <p>订单提交支付具体实现类</p>
 */
public class OrderPayPresenterImpl extends ObserverBase implements OrderPayPresenter {

    /**
     * Set by prepareOrder and read by submitAndPay once creation succeeds; each prepareOrder call
     * replaces it.
     */
    private String paymentType;

    /**
     * 创建订单
     *
     * @param createOrderInput 创建订单的入参
     */
    private void createOrder(final CreateOrderInput createOrderInput) {

        // 实现订单创建请求业务
        ApiClient.getInstance().createOrder(createOrderInput, new ApiCallback<CreateOrderResp>() {
            @Override
            public void onSuccess(CreateOrderResp result, String id) {

                // 处理结果
                submitAndPay(result);
            }

            @Override
            public void onFailure(Call call, Exception e, String id) {
                Message message = new Message();
                // Checks the exception text for error codes. Text containing 427705 or 427601 sets
                // obj to "427705", and text containing 427706 sets "427706", overriding the first.
                // Any other failure posts with a null obj.
                if (e.toString().contains("427705")||e.toString().contains("427601")) {
                    message.obj = "427705";
                }
                if (e.toString().contains("427706")){
                    message.obj = "427706";
                }
                message.what = 536870916;
                postMessage(message);
            }
        });
    }

    /**
     * 订单提交与支付
     *
     * @param createOrderResp 创建订单的流程完成返回的数据
     */
    private void submitAndPay(CreateOrderResp createOrderResp) {

        Map<String, String> params = new HashMap<String, String>();
        // access token
        String accessToken = getAccessToken();
        params.put("accessToken", accessToken);
        // the ID of order
        params.put("orderId", createOrderResp.orderID);
        // client IP
        params.put("clientIP", NetworkUtils.getClientIp());
        // app id of wechat
        params.put("weiXinAppId", "YOUR_WEIXIN_APP_ID");
        // the type of payment
        params.put("paymentType", paymentType);

        // Fills the request; weiXinAppId is set only for the WEIXIN-APP payment type.
        SubmitAndPayOrderInput input = new SubmitAndPayOrderInput();
        input.accessToken = accessToken;
        input.orderId = createOrderResp.orderID;
        input.clientIP = NetworkUtils.getClientIp();
        if ("WEIXIN-APP".equals(paymentType)) {
            input.weiXinAppId = "YOUR_WEIXIN_APP_ID";
        }
        input.paymentType = paymentType;

        // Same identity rule as prepareOrder: userStatus 1 uses the full phone with account type
        // 104, and any other status uses the openId with type 103.
        if(UserSessionManager.getInstance().getUserInfo().userStatus == 1){
            input.accountName = UserSessionManager.getInstance().getFullPhone();
            input.accountType = 104;
        }else{
            input.accountName = UserSessionManager.getInstance().getOpenId();
            input.accountType = 103;
        }

        // 实现订单提交与支付业务
        ApiClient.getInstance().submitAndPayOrder(input, new ApiCallback<CommitAndPayResp>() {
            @Override
            public void onSuccess(CommitAndPayResp result, String id) {

                // 处理结果
                Message message = new Message();
                // Carries the whole CommitAndPayResp, which a receiver can pass to
                // buildPaymentXml.
                message.what = 536870915;
                message.obj = result;

                postMessage(message);
            }

            @Override
            public void onFailure(Call call, Exception e, String id) {
                // 处理结果
                Message message = new Message();
                // No obj is set, so this failure looks the same as a create failure whose
                // exception text matched no known code.
                message.what = 536870916;
                postMessage(message);
            }
        });
    }

    /**
     * <p>获取AccessToken</p>
     *
     * @return 登录令牌
     */
    private String getAccessToken() {
        return UserSessionManager.getInstance().getLoginToken();
    }

    /**
     * <p>获取用户ID</p>
     *
     * @return 用户ID
     */
    private String getOrderUserId() {
        // Defaults to the openId and switches to the full phone when userStatus is 1.
        String openId = UserSessionManager.getInstance().getOpenId();
        if(UserSessionManager.getInstance().getUserInfo().userStatus == 1){
            openId = UserSessionManager.getInstance().getFullPhone();
        }
        return openId;
    }

    @Override
    public String buildPaymentXml(CommitAndPayResp commitAndPayResp, String paymentType) {

        // A null response, or an ext map that is null or empty, yields "".
        if (commitAndPayResp == null) {
            return "";
        }

        Map<String, String> extParamsMap = commitAndPayResp.ext;
        if (extParamsMap == null || extParamsMap.isEmpty()) {
            return "";
        }

        // 构建支付参数
        StringBuffer xmlBuffer = new StringBuffer();

        Map<String, String> paymentParamsMap = null;

        // Builds the XML header and a Body element with OrderNo, PayURL, ResultCode, ResultDesc,
        // PaymentType and a CDATA Parameters element.
        xmlBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<Body>");

        // OrderNo
        String orderNo = extParamsMap.get("paymentID");
        // When ext has no paymentID or an empty one, the order number falls back to the response's
        // orderID.
        if (TextUtils.isEmpty(orderNo)) {
            orderNo = commitAndPayResp.orderID;
        }
        xmlBuffer.append("<OrderNo>").append(orderNo).append("</OrderNo>");
        // This removes the key from the response's own ext map. A second call on the same response
        // therefore finds no paymentID and uses orderID.
        extParamsMap.remove("paymentID");

        // PayURL
        String payUrl = extParamsMap.get("payURL");
        xmlBuffer.append("<PayURL>").append(payUrl).append("</PayURL>");
        extParamsMap.remove("payURL");

        // ResultCode
        String resultCode = extParamsMap.get("resultCode");
        if (TextUtils.isEmpty(resultCode)) {
            // When resultCode is missing or empty, this fixed code is used instead.
            resultCode = "014A17";
        }
        xmlBuffer.append("<ResultCode>").append(resultCode).append("</ResultCode>");
        extParamsMap.remove("resultCode");

        // ResultDesc
        String resultDesc = extParamsMap.get("resultDesc");
        if (TextUtils.isEmpty(resultDesc)) {
            resultDesc = "等待支付";
        }
        xmlBuffer.append("<ResultDesc>").append(resultDesc).append("</ResultDesc>");
        extParamsMap.remove("resultDesc");

        // PaymentType
        xmlBuffer.append("<PaymentType>").append(paymentType).append("</PaymentType>");
        // PaymentType is written from the argument, not from ext, and ext's own paymentType entry
        // is removed.
        extParamsMap.remove("paymentType");

        // Parameters
        paymentParamsMap = new HashMap<String, String>();
        // Each payment type copies its own key set; WEIXIN-APP reads ext's "pkg" but writes it as
        // "package".
        if ("ALIPAY-MOBILE".equals(paymentType)) {
            paymentParamsMap.put("_input_charset", extParamsMap.get("_input_charset"));
            paymentParamsMap.put("body", extParamsMap.get("body"));
            paymentParamsMap.put("notify_url", extParamsMap.get("notify_url"));
            paymentParamsMap.put("out_trade_no", extParamsMap.get("out_trade_no"));
            paymentParamsMap.put("partner", extParamsMap.get("partner"));
            paymentParamsMap.put("payment_type", extParamsMap.get("payment_type"));
            paymentParamsMap.put("seller_id", extParamsMap.get("seller_id"));
            paymentParamsMap.put("service", extParamsMap.get("service"));
            paymentParamsMap.put("subject", extParamsMap.get("subject"));
            paymentParamsMap.put("total_fee", extParamsMap.get("total_fee"));
            paymentParamsMap.put("sign", extParamsMap.get("sign"));
            paymentParamsMap.put("sign_type", extParamsMap.get("sign_type"));
        } else if ("WEIXIN-APP".equals(paymentType)) {
            paymentParamsMap.put("appid", extParamsMap.get("appid"));
            paymentParamsMap.put("noncestr", extParamsMap.get("noncestr"));
            paymentParamsMap.put("package", extParamsMap.get("pkg"));
            paymentParamsMap.put("partnerid", extParamsMap.get("partnerid"));
            paymentParamsMap.put("prepayid", extParamsMap.get("prepayid"));
            paymentParamsMap.put("sign", extParamsMap.get("sign"));
            paymentParamsMap.put("timestamp", extParamsMap.get("timestamp"));
        } else if ("UNIONPAY-APP".equals(paymentType)) {
            paymentParamsMap.put("tn", extParamsMap.get("tn"));
        }
        xmlBuffer.append("<Parameters>").append("<![CDATA[");
        Set<Map.Entry<String, String>> entrySet = paymentParamsMap.entrySet();
        String key = null;
        String value = null;
        // Writes each pair as key=value& in HashMap iteration order, which is not the order the
        // keys were put. For UNIONPAY-APP the output is tn=value& before the trailing ampersand is
        // removed.
        for (Map.Entry<String, String> entry : entrySet) {
            key = entry.getKey();
            value = entry.getValue();
            xmlBuffer.append(key).append("=").append(value).append("&");
        }
        // Removes the trailing ampersand left by the last pair.
        xmlBuffer.deleteCharAt(xmlBuffer.lastIndexOf("&"));
        xmlBuffer.append("]]>").append("</Parameters>").append("</Body>");

        return xmlBuffer.toString();
    }

    @Override
    public void prepareOrder(CreateOrderInput input, String paymentType) {

        // Fills in the token and the order user ID from the current session before the identity
        // fields are set.
        input.accessToken = getAccessToken();
        input.orderUserId = getOrderUserId();
        // When userStatus is 1 and a himsi is stored, the address is cleared before the order is
        // created.
        if(UserSessionManager.getInstance().getUserInfo().userStatus == 1){
            String himsi = UserSessionManager.getInstance().getHimsi();
            if(StringUtils.isNotEmpty(himsi)){
                input.address = null;
            }
            input.accountName = UserSessionManager.getInstance().getFullPhone();
            input.accountType = 104;
        }else{
            input.accountName = UserSessionManager.getInstance().getOpenId();
            input.accountType = 103;
        }

        //构建ext注入currency
        Map<String, String> ext = new HashMap<String, String>();
        // Replaces any ext already on the input; the currency is the locale's numeric code written
        // as a string.
        ext.put("currency", "" + LocaleUtils.getCurrencyNumeric(BaseApplication.getInstance()));
        ext.put("channelType", "102");
        input.ext = ext;
        createOrder(input);
        this.paymentType = paymentType;
    }
}
