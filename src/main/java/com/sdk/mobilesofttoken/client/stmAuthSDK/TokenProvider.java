package com.sdk.mobilesofttoken.client.stmAuthSDK;

import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.ConfigException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.CryptoException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.SdkException;

public interface TokenProvider {
    Device createDevice(String serialNumber, String userPIN, String userEventRnd, boolean enableLifeTime)
            throws ConfigException, CryptoException, SdkException;
}
