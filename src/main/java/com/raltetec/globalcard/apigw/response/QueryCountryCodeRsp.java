/*
 * Adds two CountryCodeEntity lists, hotCarriys and carriers, to BaseResp.
 */
package com.raltetec.globalcard.apigw.response;

import java.util.List;

public class QueryCountryCodeRsp extends BaseResp {
    public List<CountryCodeEntity> hotCarriys;
    public List<CountryCodeEntity> carriers;
}
