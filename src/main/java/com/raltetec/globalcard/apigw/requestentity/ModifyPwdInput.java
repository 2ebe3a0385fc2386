/*
 * Carries the account name and type, old and new passwords, and an ext map.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.Map;

public class ModifyPwdInput {
    public String accountName;
    public int accountType;
    public String oldPassword;
    public String newPassword;
    public Map<String,String> ext;
}
