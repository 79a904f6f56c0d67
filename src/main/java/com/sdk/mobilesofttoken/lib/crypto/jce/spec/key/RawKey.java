package com.sdk.mobilesofttoken.lib.crypto.jce.spec.key;

/** Raw key bytes (the algorithm name is not kept: the HMAC using them decides). */
public final class RawKey {
    public final byte[] keyData;

    public RawKey(byte[] data, int offset, int length, String algorithm) {
        this.keyData = new byte[length];
        System.arraycopy(data, offset, this.keyData, 0, length);
    }
}
