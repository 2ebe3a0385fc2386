/*
 * Starts a payment from an order reply in XML. The XML becomes a PayEntity, PayFactory picks a
 * BasePay for it, and that object is kept in the static mPay before its pay() runs. The callback
 * goes to the chosen payment, and a later pay call replaces mPay.
 */
package com.valrelio.payprod;

import android.app.Activity;

import com.valrelio.payprod.entity.PayEntity;
import com.valrelio.payprod.logic.BasePay;
import com.valrelio.payprod.logic.Callback;
import com.valrelio.payprod.logic.PayFactory;
import com.valrelio.payprod.util.Logger;
import com.valrelio.payprod.util.Preconditions;

/**
 * 支付入口：解析下单返回的XML，按PaymentType选择支付方式并发起支付
 */
public class PaySdk {

    /**
     * The payment in progress; PaymentActivity hands its results to it.
     */
    public static BasePay mPay;

    /**
     * Throws NullPointerException when the XML cannot be parsed or names no supported payment type.
     */
    public static void pay(Activity activity, String xml, Callback callback) {
        PayEntity payEntity = Preconditions.requireNonNull(PayEntity.parse(xml), "pay content");
        mPay = Preconditions.requireNonNull(PayFactory.createPay(activity, payEntity, callback),
                "payment type " + payEntity.getPaymentType());
        mPay.pay();
    }

    public static void setDebug(boolean debug) {
        // Sets the flag that Logger.log checks before writing anything.
        Logger.debug = debug;
    }
}
