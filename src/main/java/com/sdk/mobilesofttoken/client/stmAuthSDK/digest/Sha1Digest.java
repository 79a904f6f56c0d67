package com.sdk.mobilesofttoken.client.stmAuthSDK.digest;

import java.security.DigestException;

/** SHA-1 over the JDK's MessageDigest. */
public final class Sha1Digest extends Digest {
    public Sha1Digest() {
        super("SHA-1");
    }

    public Sha1Digest(Sha1Digest other) {
        super(other);
    }

    /** Writes the hash into out at offset, resets and returns its length. */
    public int doFinal(byte[] out, int offset, int length) {
        try {
            return md.digest(out, offset, length);
        } catch (DigestException e) {
            throw new IllegalStateException(e);
        }
    }
}
