/*
 * Adds a transaction ID to the code, description and ext that it inherits from CommonResp.
 */
package com.raltetec.globalcard.apigw.response;

public class ActiveDataBundleResp extends CommonResp {
       public String transactionId;
}
