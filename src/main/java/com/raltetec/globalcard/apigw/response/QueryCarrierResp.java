/*
 * Carries its own code and description instead of extending BaseResp, with a list of State entries
 * and a string ext map.
 */
package com.raltetec.globalcard.apigw.response;

import com.raltetec.globalcard.apigw.entity.State;

import java.util.List;
import java.util.Map;

public class QueryCarrierResp{
    public String code;
    public String description;
    public List<State> stateList;
    public Map<String,String>ext;
}
