/*
 * Holds the token, hImsi, mcc, paging values, locale and ext for querying a user's bundles.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.Map;

public class GetSubedUserDataBundleInput {

    public String accessToken;
    public String hImsi;
    public String mcc;
    public int count;
    public int beginIndex;
    public String language;
    public String country;
    public Map<String,String> ext;
 
}
