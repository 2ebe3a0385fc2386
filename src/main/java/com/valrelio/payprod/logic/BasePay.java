/*
 * Common base for the payment channels. It holds the launching Activity, the parsed order and the
 * caller's Callback, and declares the lifecycle hooks that PaymentActivity forwards to the current
 * instance.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;

import com.valrelio.payprod.entity.PayEntity;

public abstract class BasePay {
  protected Activity mActivity;
  protected PayEntity mBody;
  protected Callback mCallbak;

  public BasePay(Activity context, PayEntity payEntity, Callback callback) {
    mActivity = context;
    mBody = payEntity;
    mCallbak = callback;
  }

  public abstract boolean checkSupport(Activity activity);

  public abstract void onDestroy();

  public abstract void onCreate(PaymentActivity activity);

  public abstract void onCancel();

  public abstract void pay();

  public Callback getCallbak() {
    return mCallbak;
  }
}
