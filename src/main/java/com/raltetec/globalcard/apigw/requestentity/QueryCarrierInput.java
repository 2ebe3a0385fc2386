/*
 * Holds only a language and an optional ext map.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.Map;

public class QueryCarrierInput {
    public String language;
    public Map<String,String> ext;
}
