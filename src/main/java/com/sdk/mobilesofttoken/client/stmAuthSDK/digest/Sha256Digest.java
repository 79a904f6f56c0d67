package com.sdk.mobilesofttoken.client.stmAuthSDK.digest;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256 over the JDK's MessageDigest. */
public final class Sha256Digest implements Digest {
    private final MessageDigest md;

    public Sha256Digest() {
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public Sha256Digest(Sha256Digest other) {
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

    /** Writes the hash into out at offset, resets and returns its length. */
    public int doFinal(byte[] out, int offset) {
        try {
            return md.digest(out, offset, md.getDigestLength());
        } catch (DigestException e) {
            throw new IllegalStateException(e);
        }
    }

    public void reset() {
        md.reset();
    }
}
