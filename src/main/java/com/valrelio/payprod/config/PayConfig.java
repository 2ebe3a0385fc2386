/*
 * Holds a global flag that UnionPay reads when it is constructed.
 */
package com.valrelio.payprod.config;

public class PayConfig {
    public static boolean sandboxMode = false; //银联沙箱模式开启支付
}
