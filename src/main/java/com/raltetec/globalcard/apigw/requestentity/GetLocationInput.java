/*
 * Holds an imsi, four int flags and an access token for a location query.
 */
package com.raltetec.globalcard.apigw.requestentity;

public class GetLocationInput {
    public String imsi;
    public int status;
    public int loaction;
    public int detailFlag;
    public int onHlr;
    public String accessToken;
}
