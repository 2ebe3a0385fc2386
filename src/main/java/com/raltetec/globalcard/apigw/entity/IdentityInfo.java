/*
 * Public-field holder for an identity record that links an app ID and identity ID to its list of
 * AccountInfo entries.
 */
package com.raltetec.globalcard.apigw.entity;

import java.util.List;
import java.util.Map;

public class IdentityInfo {

    public String appID;
    public String identityID;
    public int identityType;
    public String createTime;
    public String updateTime;
    public Map ext;
    public List<AccountInfo> accountInfoList;
}
