/*
 * Holds an access token, hImsi, mcc and an ext map.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.Map;

public class GetSubscribedDataBundleInput {
    public String  accessToken;
    public String hImsi;
    public String mcc;
    public Map<String,String> ext;
}
