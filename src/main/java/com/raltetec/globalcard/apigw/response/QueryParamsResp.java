/*
 * Carries its own code and description, a string ext map and a list of Parameter entries.
 */
package com.raltetec.globalcard.apigw.response;

import com.raltetec.globalcard.apigw.entity.Parameter;

import java.util.List;
import java.util.Map;

public class QueryParamsResp {
    public String code;
    public String description;
    public Map<String,String>ext;
    public List<Parameter> parameterList;

}
