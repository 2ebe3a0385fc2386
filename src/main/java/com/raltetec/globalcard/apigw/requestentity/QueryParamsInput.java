/*
 * Holds the list of parameter names to query.
 */
package com.raltetec.globalcard.apigw.requestentity;

import java.util.List;

public class QueryParamsInput {
    public  List<String>parameterNameList;
}
