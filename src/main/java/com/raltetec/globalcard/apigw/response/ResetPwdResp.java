/*
 * Adds a string-to-string ext map to BaseResp's code and description.
 */
package com.raltetec.globalcard.apigw.response;

import java.util.Map;

public class ResetPwdResp extends BaseResp {
    public Map<String,String>ext;
}
