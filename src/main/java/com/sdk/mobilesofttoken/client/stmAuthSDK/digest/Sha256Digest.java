package com.sdk.mobilesofttoken.client.stmAuthSDK.digest;

import java.security.DigestException;

/** SHA-256 over the JDK's MessageDigest. */
public final class Sha256Digest extends Digest {
    public Sha256Digest() {
        super("SHA-256");
    }

    public Sha256Digest(Sha256Digest other) {
        super(other);
    }

    /** Writes the hash into out at offset, resets and returns its length. */
    public int doFinal(byte[] out, int offset) {
        try {
            return md.digest(out, offset, md.getDigestLength());
        } catch (DigestException e) {
            throw new IllegalStateException(e);
        }
    }
}
