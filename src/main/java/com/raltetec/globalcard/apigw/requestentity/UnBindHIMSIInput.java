/*
 * Holds a token, account name and type, and an unbindOtherAccount string.
 */
package com.raltetec.globalcard.apigw.requestentity;

public class UnBindHIMSIInput {
     public String accessToken;
     public String accountName;
     public int accountType;
     public String unbindOtherAccount;
}
