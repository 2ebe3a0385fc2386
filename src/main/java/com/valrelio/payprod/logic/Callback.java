/*
 * The three outcomes a payment reports: success, an error with code and message, or cancel.
 */
package com.valrelio.payprod.logic;

/**
 * 支付结果回调
 */
public interface Callback {

    void onSuccess();

    void onError(String code, String msg);

    void onCancel();
}
