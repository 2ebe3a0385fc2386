/*
 * Groups string constants for payment channel identifiers. Most values are the constant name with
 * hyphens in place of underscores, but UNIONPAY_VISA_MSATER holds a different value, so match on
 * the value rather than the name.
 */
package com.raltetec.globalcard.apigw.entity;

public class PaymentType {
    public static final String UNIONPAY_GATEWAY = "UNIONPAY-GATEWAY";
    public static final String UNIONPAY_VISA_MSATER = "PayDollar";
    public static final String UNIONPAY_APP = "UNIONPAY-APP";
    public static final String UNIONPAY_APPLEPAY = "UNIONPAY-APPLEPAY";
    public static final String UNIONPAY_WAP = "UNIONPAY-WAP";
    public static final String ALIPAY_MOBILE = "ALIPAY-MOBILE";
    public static final String WEIXIN_APP = "WEIXIN-APP";
    public static final String WEIXIN_JSAPI = "WEIXIN-JSAPI";
}
