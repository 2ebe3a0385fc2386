// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. It holds only
// the members the app calls. It never pays: pay answers resultStatus 6001 (the user cancelled),
// unless a test's own call to answerWith sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String answer = "resultStatus={6001};memo={cancelled};result={}";

    public PayTask(Activity activity) {
    }

    // Called by tests only
    public static void answerWith(String result) {
        answer = result;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Returns the stored answer; the real SDK first runs a payment.
        return answer;
    }
}
