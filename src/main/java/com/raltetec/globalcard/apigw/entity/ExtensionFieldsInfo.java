/*
 * Public-field holder wrapping a single list of NamedParameters.
 */
package com.raltetec.globalcard.apigw.entity;

import java.util.List;

public class ExtensionFieldsInfo {

    public List<NamedParameters> namedParameters;
}
