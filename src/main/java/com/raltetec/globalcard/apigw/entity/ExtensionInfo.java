/*
 * Public-field holder wrapping a single list of NamedParameters, the same shape as
 * ExtensionFieldsInfo.
 */
package com.raltetec.globalcard.apigw.entity;

import java.util.List;

public class ExtensionInfo {

    public List<NamedParameters> namedParameters;
}
