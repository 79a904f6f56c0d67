package com.sdk.mobilesofttoken.client.stmAuthSDK.digest;

public interface Digest {
    void update(byte[] input, int offset, int length);

    void reset();
}
