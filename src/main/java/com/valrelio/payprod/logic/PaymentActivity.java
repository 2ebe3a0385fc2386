/*
 * Transit screen for WeChat and UnionPay that works through the static PaySdk.mPay. onCreate hands
 * this activity to that instance, a back press forwards a cancel, and for UnionPay the activity
 * result becomes a Callback call. WeChat is started only when the launching Intent carries the
 * WECHAT_TYPE extra.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrelio.payprod.PaySdk;

/**
 * 微信、银联支付中转Activity
 */

public class PaymentActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (isWeChatPay()) {
      PaySdk.mPay.onCreate(this);
    } else if (isUnionPay()) {
      PaySdk.mPay.onCreate(this);
    }
  }

  @Override
  public void onBackPressed() {
    if (PaySdk.mPay != null) {
      PaySdk.mPay.onCancel();
    }
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void handleResult(Intent data) {
    if (PaySdk.mPay != null) {
      if (data == null) {
        PaySdk.mPay.getCallbak().onError(String.valueOf(65540), "支付失败");
        return;
      }
      // The pay_result extra is matched case-insensitively against success, fail and cancel; any
      // other value produces no callback at all.
      String result = data.getExtras().getString("pay_result");
      if (result.equalsIgnoreCase("success")) {
        PaySdk.mPay.getCallbak().onSuccess();
      } else if (result.equalsIgnoreCase("fail")) {
        PaySdk.mPay.getCallbak().onError(String.valueOf(65540), "支付失败");
      } else if (result.equalsIgnoreCase("cancel")) {
        PaySdk.mPay.getCallbak().onCancel();
      }
    }
  }

  /**
   * 是否微信支付
   */
  private boolean isWeChatPay() {
    return PaySdk.mPay != null && PaySdk.mPay instanceof WeChatPay && getIntent().hasExtra(
        "WECHAT_TYPE");
  }

  /**
   * 是否银联支付
   */
  private boolean isUnionPay() {
    return PaySdk.mPay != null && PaySdk.mPay instanceof UnionPay;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the UnionPay result is handled here. requestCode and resultCode are not inspected; the
    // outcome comes solely from the Intent data.
    if (isUnionPay()) {
      handleResult(data);
    }
  }
}
