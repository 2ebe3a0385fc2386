// Stand-in for the UnionPay SDK's UPPayAssistEx (com.unionpay), which no registry serves. It holds
// only the member the app calls. It never pays: startPay hands the calling activity an activity
// result whose pay_result is "cancel", unless a test's own call to answerWith sets another answer.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    private static String answer = "cancel";

    // Called by tests only
    public static void answerWith(String payResult) {
        answer = payResult;
    }

    /**
     * The spId, sysProvider, tn and mode arguments are ignored here, whereas the real call passes
     * them to the UnionPay payment plugin it launches.
     */
    public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
        final Intent data = new Intent().putExtra("pay_result", answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, 10, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return 0;
    }
}
