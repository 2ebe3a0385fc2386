/*
 * Declares no fields, so an instance carries no data.
 */
package com.raltetec.globalcard.apigw.requestentity;

public class ForgotPwdInput {
}
