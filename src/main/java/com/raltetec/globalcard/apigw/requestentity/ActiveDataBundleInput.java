/*
 * Holds the fields of a data-bundle activation request as public strings, plus an untyped ext map.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.HashMap;

public class ActiveDataBundleInput {
      public String hImsi;
     public String iccid;
     public String accessToken;

     public String partnerId;
     public String dataBundleId;
     public String activeTime;
     public String msisdn;
     public String mcc;
     public String mnc;
     /**
      * This is a raw HashMap, so key and value types are not checked, and it is null until set.
      */
     public HashMap ext;
     
 
}
