/*
 * Holds the account and identity fields, app ID, language and version flag for fetching user info.
 */
package com.raltetec.globalcard.apigw.requestentity;

public class GetUserInfoInput {
    public String accountName;
    public String identityType;
    public String identityID;
    public String appID;
    public int accountType;
    public String language;
    public String versionFlag;
}
