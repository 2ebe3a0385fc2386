/*
 * Country entry with code, hot marker, id, initial, language, name and pinyin, all as strings; it
 * can be Java-serialized.
 */
package com.raltetec.globalcard.apigw.response;

import java.io.Serializable;

public class CountryCodeEntity implements Serializable {
    public String cc;
    public String hot;
    public String id;
    public String initial;
    public String languge;
    public String name;
    public String pinyin;
}
