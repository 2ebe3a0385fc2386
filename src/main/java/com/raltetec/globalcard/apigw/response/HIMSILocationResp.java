/*
 * Location result for an hImsi, with every field held as a string. That includes status and onHlr,
 * which are ints on GetLocationInput, so numeric checks must parse them first.
 */
package com.raltetec.globalcard.apigw.response;

import java.util.Map;

public class HIMSILocationResp extends BaseResp {
     public String location;
     public String serviceAreaCode;
     public String cellIdentity;
     public String geographLocation;
     public String geodeticInfo;
     public String msisdn;
     public String ageofLocation;
     public String status;
     public String msStatusInfo;
     public String onHlr;
     public String imsi;
     public String vlrNo;
     public String mscNo;
     public String mobileCountryCode;
     public String mnc;
     public String locationNo;
     public String locationAreaCode;
     public String locationTime;
     public String cisdn;
     public String epsLocation;
     public String accessNetwork;
     public String  selectedLSAID ;
     /**
      * This is a raw Map, so its entry types are not checked.
      */
     public Map ext;

}
