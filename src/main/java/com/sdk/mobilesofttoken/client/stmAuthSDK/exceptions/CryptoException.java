package com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions;

public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
