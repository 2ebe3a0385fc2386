/*
 * Holds an objectId, name, language, country and ext map.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.HashMap;
import java.util.Map;

public class HandleCategoryInfoInput {
    public String objectId;
    public String name;
    public String language;
    public String country;
    /**
     * This map starts out empty rather than null, so callers can add entries without a null check.
     */
    public Map<String,String> ext=new HashMap<>();
}
