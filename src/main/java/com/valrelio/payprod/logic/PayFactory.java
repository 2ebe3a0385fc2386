/*
 * Picks the channel implementation from the order's PaymentType using exact, case-sensitive
 * matches. Any other value, including null, returns null, so callers must check the result before
 * using it.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;

import com.valrelio.payprod.entity.PayEntity;

public class PayFactory {

  public static BasePay createPay(Activity activity, PayEntity payEntity, Callback callback) {
    BasePay basePay = null;

    String paymentType = payEntity.getPaymentType();
    if ("ALIPAY-MOBILE".equals(paymentType)) {
      basePay = new AliPay(activity, payEntity, callback);
    } else if ("UNIONPAY-APP".equals(paymentType)) {
      basePay = new UnionPay(activity, payEntity, callback);
    } else if ("WEIXIN-APP".equals(paymentType)) {
      basePay = new WeChatPay(activity, payEntity, callback);
    }
    return basePay;
  }
}
