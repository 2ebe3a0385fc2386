/*
 * Carries a result code and description, plus an access token and its expiry time, all as strings.
 */
package com.raltetec.globalcard.apigw.response;

public class AccessTokenResp {
    public String code;
    public String description;
    public String accessToken;
    public String expireTime;
}
