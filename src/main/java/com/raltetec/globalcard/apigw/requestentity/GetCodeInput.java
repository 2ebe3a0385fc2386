/*
 * Carries an account name and type, service type, language and ext map for requesting a code.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.Map;

public class GetCodeInput {
    public String accountName;
    public int accountType;
    public String serviceType;
    public String language;
    public Map<String,String> ext;
}
