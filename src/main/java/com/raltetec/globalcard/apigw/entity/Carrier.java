/*
 * Public-field holder pairing a country and carrier name with an APN string.
 */
package com.raltetec.globalcard.apigw.entity;

public class Carrier {
    public String country;
    public String APN;
    public String carrier;
}
