/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.raltetec.globalcard.apigw.entity;

public class ReserveFields {
}
