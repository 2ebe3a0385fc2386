/*
 * Starts a UnionPay payment by opening PaymentActivity, which calls back into onCreate. onCreate
 * takes the transaction number from Parameters and starts the UnionPay plugin in a mode chosen
 * from PayConfig.sandboxMode. The activity is held weakly and is finished in onDestroy.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;
import android.content.Intent;

import com.valrelio.payprod.config.PayConfig;
import com.valrelio.payprod.util.Logger;
import com.valrelio.payprod.entity.PayEntity;
import com.unionpay.UPPayAssistEx;

import java.lang.ref.WeakReference;

public class UnionPay extends BasePay {

  private String payMode; // 由沙箱开关决定："01" 或 "00"
  private WeakReference<PaymentActivity> activityRef;

  public UnionPay(Activity acvitity, PayEntity payEntity, Callback callbak) {
    super(acvitity,payEntity, callbak);
    // The flag is read only here, so changing it later affects only instances created afterwards.
    payMode = PayConfig.sandboxMode ? "01" : "00";
  }

  @Override
  public boolean checkSupport(Activity activity) {
    return true;
  }

  @Override
  public void onDestroy() {
    if (activityRef != null && activityRef.get() != null) {
      activityRef.get().finish();
    }
    activityRef = null;
  }

  @Override
  public void onCancel() {
    if (mCallbak != null) {
      mCallbak.onCancel();
    }
  }

  @Override
  public void onCreate(PaymentActivity activity) {
    // Drops the first three characters of Parameters, so "tn=123" leaves "123", which is trimmed
    // before it is passed on.
    String tn = mBody.getParameters().substring(3);
    Logger.log("tn>>>" + tn);

    activityRef = new WeakReference<>(activity);
    UPPayAssistEx.startPay(activity, null, null, tn.trim(), payMode);
  }

  @Override
  public void pay() {

    Intent intent = new Intent(mActivity, PaymentActivity.class);
    mActivity.startActivity(intent);
  }
}
