/*
 * Carries the account name and type, verify code, new password and ext map.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.Map;

public class ResetPwdInput {
    public String accountName;
    public int accountType;
    public String verifyCode;
    public String newPassword;
    public Map<String,String> ext;
}
