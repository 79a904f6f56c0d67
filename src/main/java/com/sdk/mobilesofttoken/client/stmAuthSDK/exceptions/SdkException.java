package com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
