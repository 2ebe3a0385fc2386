/*
 * Holds a token, an int usage mode, an hImsi and a raw ext map.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.HashMap;

public class ModifyBFMHImsiSignInput {
     public String accessToken;
     public int serviceUsageMode;
     public String  hImsi;
     public HashMap ext;

}
