/*
 * Holds the filters and paging values for listing active data bundles.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.Map;

public class GetActiveDataBundleListInput {
    public String accessToken;
    public String hImsi;
    public String dataBundleId;
    public String mcc;
    public String mnc;
    public int status;
    /**
     * count, beginIndex and status are ints, so an unset value is sent as 0 rather than left out.
     */
    public int count;
    public int beginIndex;
    public String language;
    public String country;
    public Map<String,String> ext;
}
