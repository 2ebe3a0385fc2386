/*
 * Sends a WeChat payment request built from the key=value pairs in Parameters. onCreate registers
 * an IWXAPI under the appid. It stops with an error callback if the appid is missing, WeChat is
 * not installed, or the supported API level is below a fixed threshold; otherwise it calls
 * sendPayRequest. checkSupport reuses the registered api, and onDestroy detaches it.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;

import com.valrelio.payprod.util.Logger;
import com.valrelio.payprod.entity.PayEntity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class WeChatPay extends BasePay {
  IWXAPI api = null;

  WeakReference activityRef;

  public WeChatPay(Activity acvitity, PayEntity payEntity, Callback callbak) {
    super(acvitity, payEntity, callbak);
  }

  private void clearActivityRef() {
    if (activityRef != null) {
      activityRef.clear();
    }
  }

  /**
   * Does nothing until onCreate has set api. Every request field is read from mBody through
   * getParam, which splits Parameters on first use.
   */
  public void sendPayRequest(PayEntity entity) {
    if (api != null) {
      PayReq req = new PayReq();
      req.appId = mBody.getParam("appid");
      req.partnerId = mBody.getParam("partnerid");
      req.prepayId = mBody.getParam("prepayid");
      req.packageValue = mBody.getParam("package");
      req.nonceStr = mBody.getParam("noncestr");
      req.timeStamp = mBody.getParam("timestamp");
      req.sign = mBody.getParam("sign");
      Logger.log("appid=" + mBody.getParam("appid"));
      Logger.log("partnerid=" + mBody.getParam("partnerid"));
      Logger.log("prepay_id=" + mBody.getParam("prepayid"));
      Logger.log("packageValue=" + mBody.getParam("package"));
      Logger.log("nonce_str=" + mBody.getParam("noncestr"));
      Logger.log("timestamp=" + mBody.getParam("timestamp"));
      Logger.log("sign=" + mBody.getParam("sign"));
      Logger.log("调起微信支付?");
      api.sendReq(req);
    }
  }

  @Override
  public boolean checkSupport(Activity activity) {
    // Uses the registered api when there is one, otherwise a temporary api created without an app
    // id. It compares against the same threshold that onCreate checks.
    IWXAPI api = null;
    boolean sIsWXAppInstalledAndSupported;
    if (this.api != null) {
      sIsWXAppInstalledAndSupported = this.api.getWXAppSupportAPI() >= 0x22000001;
    } else {
      api = WXAPIFactory.createWXAPI(activity, null);
      sIsWXAppInstalledAndSupported = api.getWXAppSupportAPI() >= 0x22000001;
    }
    return sIsWXAppInstalledAndSupported;
  }

  @Override
  public void onDestroy() {
    if (api != null) {
      api.detach();
      api = null;
    }
  }

  @Override
  public void onCreate(PaymentActivity activity) {
    Logger.log("onCreate() call.");
    String wxAppId = mBody.getParam("appid");
    // Each failure path reports its own code through the Callback, clears the weak activity
    // reference, and returns before any request is sent.
    if (wxAppId == null || wxAppId.length() <= 0) {
      mCallbak.onError(String.valueOf(65539), "参数不全");
      Logger.log("wxAppId is null");
      clearActivityRef();
      return;
    }
    api = WXAPIFactory.createWXAPI(mActivity, wxAppId);
    api.registerApp(wxAppId);

    if (!api.isWXAppInstalled()) {
      Logger.log("Wechat not install.");
      mCallbak.onError(String.valueOf(65537), "没有相应的支付软件");
      clearActivityRef();
      return;
    }

    if (api.getWXAppSupportAPI() < 0x22000001) {
      Logger.log("Wechat unsupport pay.");
      mCallbak.onError(String.valueOf(65538), "没有支付环境");
      clearActivityRef();
      return;
    }
    sendPayRequest(mBody);
  }

  @Override
  public void onCancel() {
    if (mCallbak != null) {
      mCallbak.onCancel();
    }
  }

  @Override
  public void pay() {
    onCreate(new PaymentActivity());
  }
}
