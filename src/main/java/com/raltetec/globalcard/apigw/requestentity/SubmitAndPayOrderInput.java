/*
 * Holds the account, order ID, payment type, weiXinAppId, token, client IP and ext for submitting
 * payment.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.Map;

public class SubmitAndPayOrderInput {
     public String accountName;
     public int accountType;
     public String orderId;
     public String paymentType;
     public String weiXinAppId;
     public String accessToken;
     public Map<String,String> ext;
     public String clientIP;
}
