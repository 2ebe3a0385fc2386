/*
 * Holds a token, app ID, account name and type, a UserInfo object and an ext map.
 */
package com.raltetec.globalcard.apigw.requestentity;

import com.raltetec.globalcard.apigw.entity.UserInfo;

import java.util.Map;

public class SetUserInfoInput {
    public String accessToken;
    public String appID;
    public String accountName;
    public int accountType;
    public UserInfo userInfo;
    public Map<String,String> ext;
}
