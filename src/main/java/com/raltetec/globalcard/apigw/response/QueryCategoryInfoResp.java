/*
 * Carries its own code and description, a list of SboCategoryInfo entries and a raw ext map; it
 * does not extend BaseResp.
 */
package com.raltetec.globalcard.apigw.response;

import com.raltetec.globalcard.apigw.entity.SboCategoryInfo;

import java.util.List;
import java.util.Map;

public class QueryCategoryInfoResp {
    public String code;
    public String description;
    public List<SboCategoryInfo> categoryInfoList;
    public Map ext;
}
