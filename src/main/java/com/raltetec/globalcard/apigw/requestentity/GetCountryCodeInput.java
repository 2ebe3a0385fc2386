/*
 * Holds cc, name and language as query values for country codes.
 */
package com.raltetec.globalcard.apigw.requestentity;

public class GetCountryCodeInput {
    public String cc;
    public String name;
    public String language;
}
