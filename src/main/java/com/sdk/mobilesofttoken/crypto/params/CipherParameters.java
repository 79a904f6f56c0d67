package com.sdk.mobilesofttoken.crypto.params;

/** A key and its initialisation vector. */
public final class CipherParameters {
    private final DesKeySpec key;
    private final byte[] iv;

    public CipherParameters(DesKeySpec key, byte[] iv) {
        this.key = key;
        this.iv = iv.clone();
    }

    public DesKeySpec getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv.clone();
    }
}
