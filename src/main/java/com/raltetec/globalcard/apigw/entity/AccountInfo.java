/*
 * Public-field holder for one account record; accountType and verified are plain ints whose
 * meanings are not fixed here.
 */
package com.raltetec.globalcard.apigw.entity;

import java.util.HashMap;

public class AccountInfo {

    public String accountName;

    public int accountType;

    public String appID;

    public String createTime;

    public HashMap ext;

    public String updateTime;

    public int verified;
}
