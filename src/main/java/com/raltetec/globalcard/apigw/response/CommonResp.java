/*
 * Adds an untyped ext map to BaseResp's code and description.
 */
package com.raltetec.globalcard.apigw.response;

import java.util.Map;

public class CommonResp extends BaseResp {
    public Map ext;
}
