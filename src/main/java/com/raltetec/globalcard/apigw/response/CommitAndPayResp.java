/*
 * Standalone payment result carrying its own code and description, with the order ID, status,
 * time, bundle name, quantity, amount, currency and ext.
 */
package com.raltetec.globalcard.apigw.response;

import java.util.Map;

public class CommitAndPayResp {
    public String code;
    public String description;
    public String orderID;
    public int status;
    public String createTime;
    public String dataBundleName;
    public int quantity;
    public int totalAmount;
    public String currency;
    public Map<String,String> ext;
}
