/*
 * Carries an account name, a numeric account type, a password and an optional string ext map.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.Map;

public class AuthInput {
    public String accountName;
    public int accountType;
    public String password;
    public Map<String,String> ext;

}
