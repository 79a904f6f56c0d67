package com.sdk.mobilesofttoken.client.stmAuthSDK.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A hash over the JDK's MessageDigest; the subclasses name the algorithm. */
public abstract class Digest {
    protected final MessageDigest md;

    protected Digest(String algorithm) {
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of other, in the same state. */
    protected Digest(Digest other) {
        try {
            md = (MessageDigest) other.md.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] input, int offset, int length) {
        md.update(input, offset, length);
    }

    /** Finishes the hash and resets. */
    public byte[] digest() {
        return md.digest();
    }

    public void reset() {
        md.reset();
    }
}
