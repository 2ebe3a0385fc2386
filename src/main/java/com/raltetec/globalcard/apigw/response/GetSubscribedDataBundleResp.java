/*
 * Adds a list of data bundle ID strings to CommonResp.
 */
package com.raltetec.globalcard.apigw.response;

import java.util.List;

public class GetSubscribedDataBundleResp extends CommonResp {
    public List<String> dataBundleId;
}
