package com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions;

public class UriParseException extends Exception {
    public UriParseException(String message) {
        super(message);
    }
}
