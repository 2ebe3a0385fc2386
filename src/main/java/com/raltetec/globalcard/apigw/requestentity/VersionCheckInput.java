/*
 * Holds a single private string-to-string ext map.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.Map;

public class VersionCheckInput {
    private Map<String,String> ext;
}
