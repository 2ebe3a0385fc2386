/*
 * Carries a gateway reply whose code is not "0": code may be null when the reply had none, and
 * getMessage returns the raw body.
 */
package com.raltetec.globalcard.apigw.exception;

/**
 * A gateway reply whose code is not "0". toString() is "ServerException" followed by the raw reply,
 * which callers cut and parse.
 */
public class ServerException extends Exception {

    public String code;

    private final String body;

    public ServerException(String code, String body) {
        super(body);
        this.code = code;
        this.body = body;
    }

    @Override
    public String toString() {
        // No separator: the body {"code":"1"} gives ServerException{"code":"1"}.
        return "ServerException" + body;
    }
}
