/*
 * Delivers one call's outcome: onSuccess gets the parsed result, and onFailure by default forwards
 * to onError, which by default does nothing.
 */
package com.raltetec.globalcard.apigw;

import okhttp3.Call;

/**
 * Answer of one gateway call. T is read from the anonymous subclass's type argument, and the reply
 * is parsed into it. Callers override either failure method: onFailure hands on to onError.
 */
public abstract class ApiCallback<T> {

    public abstract void onSuccess(T result, String id);

    public void onFailure(Call call, Exception e, String id) {
        onError(call, e, id);
    }

    public void onError(Call call, Exception e, String id) {
    }
}
