package com.raltetec.globalcard.apigw;

/**
 * Answer of a call whose reply is a file, not JSON: onSuccess gets the raw bytes.
 */
public abstract class DataCallback extends ApiCallback<byte[]> {
}
