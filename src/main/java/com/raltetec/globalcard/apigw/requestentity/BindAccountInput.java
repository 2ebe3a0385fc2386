/*
 * Holds an access token, account name and type, access code, iccid and app ID for binding an
 * account.
 */
package com.raltetec.globalcard.apigw.requestentity;

public class BindAccountInput {
        public String accessToken;
        public String accountName;
        public int accountType;
        public String accessCode;
        public String iccid;
        public String appID;
}
