package com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions;

public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
