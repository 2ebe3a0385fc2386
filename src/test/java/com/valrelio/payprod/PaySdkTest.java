/*
 * Calls PaySdk.pay with pay content XML for each payment type and checks two things: the handler
 * it picks, read from PaySdk.mPay, and the single answer the Callback gets. Every Callback call
 * appends a word to answers, and awaitAnswer runs the main looper until something arrives.
 * UnionPay's answer comes only once the test builds the PaymentActivity that pay started. The
 * After method sets the PayTask and UPPayAssistEx answers back to cancelled, which the first
 * Alipay and UnionPay payments in each test expect.
 */
package com.valrelio.payprod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;
import com.valrelio.payprod.logic.AliPay;
import com.valrelio.payprod.logic.Callback;
import com.valrelio.payprod.logic.PaymentActivity;
import com.valrelio.payprod.logic.UnionPay;
import com.valrelio.payprod.logic.WeChatPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {

    /**
     * Synchronized because a callback may be made off the test thread while awaitAnswer reads the
     * list.
     */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    private final Callback callback = new Callback() {
        @Override
        public void onSuccess() {
            answers.add("success");
        }

        @Override
        public void onError(String code, String msg) {
            answers.add("error " + code);
        }

        @Override
        public void onCancel() {
            answers.add("cancel");
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void unpaidAgain() {
        PayTask.answerWith("resultStatus={6001};memo={cancelled};result={}");
        UPPayAssistEx.answerWith("cancel");
    }

    // The pay content in the form OrderPayPresenterImpl.buildPaymentXml writes it
    private static String xml(String paymentType, String parameters) {
        // The parameters sit in CDATA, so the & between key=value pairs needs no XML escaping.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Body><OrderNo>P1</OrderNo><PayURL>null</PayURL>"
                + "<ResultCode>014A17</ResultCode><ResultDesc>wait</ResultDesc><PaymentType>" + paymentType
                + "</PaymentType><Parameters><![CDATA[" + parameters + "]]></Parameters></Body>";
    }

    private List<String> awaitAnswer() throws InterruptedException {
        // Tries up to 500 rounds of 10 ms, about five seconds, and returns an empty list on
        // timeout, so the assertion fails instead of hanging.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answers;
    }

    @Test
    public void alipayReportsWhatPayTaskAnswers() throws Exception {
        PaySdk.pay(activity, xml("ALIPAY-MOBILE", "partner=p1&total_fee=1"), callback);
        assertTrue(PaySdk.mPay instanceof AliPay);
        assertEquals(Arrays.asList("cancel"), awaitAnswer());

        answers.clear();
        PayTask.answerWith("resultStatus={9000};memo={};result={ok}");
        PaySdk.pay(activity, xml("ALIPAY-MOBILE", "partner=p1&total_fee=1"), callback);
        assertEquals(Arrays.asList("success"), awaitAnswer());

        answers.clear();
        // A failing status is passed on as the error code, so 4000 here gives "error 4000".
        PayTask.answerWith("resultStatus={4000};memo={system error};result={}");
        PaySdk.pay(activity, xml("ALIPAY-MOBILE", "partner=p1&total_fee=1"), callback);
        assertEquals(Arrays.asList("error 4000"), awaitAnswer());
    }

    @Test
    public void unionPayReportsThePayResultHandedToPaymentActivity() throws Exception {
        PaySdk.pay(activity, xml("UNIONPAY-APP", "tn=123"), callback);
        assertTrue(PaySdk.mPay instanceof UnionPay);
        // UnionPay does not answer by itself: pay starts PaymentActivity, and creating that
        // activity from the started intent is what delivers the result.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(PaymentActivity.class, started).create();
        assertEquals(Arrays.asList("cancel"), awaitAnswer());

        answers.clear();
        UPPayAssistEx.answerWith("success");
        PaySdk.pay(activity, xml("UNIONPAY-APP", "tn=123"), callback);
        Robolectric.buildActivity(PaymentActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        assertEquals(Arrays.asList("success"), awaitAnswer());
    }

    @Test
    public void weChatReportsThatNoWeChatIsInstalled() {
        PaySdk.pay(activity, xml("WEIXIN-APP", "appid=wx1&partnerid=2&prepayid=3&package=Sign&noncestr=n&timestamp=1&sign=s"), callback);
        assertTrue(PaySdk.mPay instanceof WeChatPay);
        // Read without awaitAnswer, so the error must already be recorded when pay returns.
        assertEquals(Arrays.asList("error 65537"), answers);
    }

    /**
     * A payment type with no handler must make pay throw NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void anUnknownPaymentTypeIsRefused() {
        PaySdk.pay(activity, xml("PayDollar", "a=1"), callback);
    }
}
