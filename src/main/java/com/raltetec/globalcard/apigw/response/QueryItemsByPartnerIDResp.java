/*
 * Carries its own code and description with a list of ItemBasicInfo entries; it does not extend
 * BaseResp.
 */
package com.raltetec.globalcard.apigw.response;

import com.raltetec.globalcard.apigw.entity.ItemBasicInfo;

import java.util.List;

public class QueryItemsByPartnerIDResp {
    public String code;
    public String description;
    public List<ItemBasicInfo> itemAllInfoList;
}
