/*
 * Holds an id, a numeric type and an app ID for requesting an access token.
 */
package com.raltetec.globalcard.apigw.requestentity;

public class GetAccessTokenInput {
    public String id;
    public int type;
    public String appID;
}
