package com.sdk.mobilesofttoken.crypto.params;

/** A 24-byte triple DES key. */
public final class DesKeySpec {
    private final byte[] key;

    public DesKeySpec(byte[] key) {
        this.key = key.clone();
    }

    public byte[] getKey() {
        return key.clone();
    }
}
