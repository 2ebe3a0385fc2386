/*
 * Public-field holder for string parameters, including a nonce, a timestamp and a sign value, with
 * no logic of its own.
 */
package com.raltetec.globalcard.apigw.entity;

public class Ext {
    public String appId;
    public String packageX;
    public String noncestr;
    public String sign;
    public String partnerid;
    public String timestamp;
    public String prepayid;
}
