/*
 * Holds only an hImsi value and an access token.
 */
package com.raltetec.globalcard.apigw.requestentity;

public class CancelHLRInput {
         public String hImsi;
         public String accessToken;
}
