/*
 * Holds the filters, paging values and partner ID for querying data bundles.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.List;
import java.util.Map;

public class GetDataBundleInput {
    public String accessToken;
    public String country;
    public String language;
    public List<String> currency;
    public String dataBundleName;
    /**
     * status is an Integer rather than an int, so it can stay null when unset, while beginIndex
     * and count default to 0.
     */
    public Integer status;
    public String mcc;
    public String dataBundleId;
    public String categoryId;
    public int beginIndex;
    public int count;
    public Map<String,String> ext;
    public String partnerId;
}
