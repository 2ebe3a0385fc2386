/*
 * Runs an Alipay payment. pay() passes the Parameters string to the Alipay SDK's PayTask on a new
 * worker thread. The blocking result comes back as a Message to a Handler, which parses the
 * semicolon-separated reply and maps its resultStatus to the caller's Callback. Status 9000 and
 * 8000 report success, 6001 reports cancel, and any other value reports an error with the memo
 * text. An empty reply reports a parameter error.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.valrelio.payprod.util.Logger;
import com.valrelio.payprod.entity.PayEntity;

public class AliPay extends BasePay {
  /**
   * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
   * AliPay, and every Callback call runs on that thread.
   */
  Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      String result = (String) msg.obj;
      if (TextUtils.isEmpty(result)) {
        mCallbak.onError(String.valueOf(65539), "参数不全");
        return;
      }
      PayResult payResult = new PayResult(result);
      String resultInfo = payResult.getResult();
      String resultStatus = payResult.getResultStatus();
      // resultStatus 为“9000”代表支付成功
      if (TextUtils.equals(resultStatus, "9000")) {
        mCallbak.onSuccess();
      } else if (TextUtils.equals(resultStatus, "8000")) {
        // “8000”同样按成功回调
        mCallbak.onSuccess();
      } else if (TextUtils.equals(resultStatus, "6001")) {
        mCallbak.onCancel();
      } else {
        // 其他值按支付失败处理
        mCallbak.onError(payResult.getResultStatus(), payResult.getMemo());
      }
    }
  };

  public AliPay(Activity acvitity, PayEntity payEntity, Callback callbak) {
    super(acvitity, payEntity, callbak);
  }

  @Override
  public boolean checkSupport(Activity activity) {
    return true;
  }

  @Override
  public void onDestroy() {
    if (handler != null) {
      handler.removeMessages(1);
      handler = null;
    }
  }

  @Override
  public void onCreate(PaymentActivity activity) {

  }

  @Override
  public void onCancel() {

  }

  @Override
  public void pay() {
    final Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        // 构造PayTask 对象
        Logger.log("支付宝>>>"+mBody.getParameters());
        PayTask alipay = new PayTask(mActivity);
        // 调用支付接口，获取支付结果
        String result = alipay.pay(mBody.getParameters(), true);

        // The worker thread reads the handler field here; onDestroy sets that field to null, so it
        // must not run before the SDK returns.
        Message msg = handler.obtainMessage();
        msg.obj = result;
        msg.sendToTarget();
      }
    };
    // 在子线程中调用支付
    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

  /**
   * 支付宝支付结果解析
   */
  public class PayResult {
    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {

      if (TextUtils.isEmpty(rawResult)) {
        return;
      }

      // A raw reply such as resultStatus={9000};memo={x};result={y} is split on ';', and each part
      // is matched by the prefix it starts with.
      String[] resultParams = rawResult.split(";");
      for (String resultParam : resultParams) {
        if (resultParam.startsWith("resultStatus")) {
          resultStatus = extracted(resultParam, "resultStatus");
        }
        if (resultParam.startsWith("result")) {
          result = extracted(resultParam, "result");
        }
        if (resultParam.startsWith("memo")) {
          memo = extracted(resultParam, "memo");
        }
      }
    }

    /**
     * Returns the text between "name={" and the last '}' of the part, so "memo={ok}" gives "ok".
     */
    private String extracted(String resultParam, String resultStatus) {
      String tag = resultStatus + "={";
      int start = resultParam.indexOf(tag);
      int last = resultParam.lastIndexOf("}");
      return resultParam.substring(start + tag.length(), last);
    }

    @Override
    public String toString() {
      return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
      return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
      return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
      return result;
    }
  }
}
