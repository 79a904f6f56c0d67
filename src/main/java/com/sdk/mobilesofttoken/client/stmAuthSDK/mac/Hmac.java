package com.sdk.mobilesofttoken.client.stmAuthSDK.mac;

import com.sdk.mobilesofttoken.client.stmAuthSDK.digest.Digest;
import com.sdk.mobilesofttoken.client.stmAuthSDK.digest.Sha256Digest;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC over the given digest's algorithm, through the JDK's Mac. */
public final class Hmac {
    private final Mac mac;

    public Hmac(Digest digest) {
        try {
            mac = Mac.getInstance(digest instanceof Sha256Digest ? "HmacSHA256" : "HmacSHA1");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getMacSize() {
        return mac.getMacLength();
    }

    public void init(byte[] key) {
        try {
            mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void update(byte[] input, int offset, int length) {
        mac.update(input, offset, length);
    }

    /** Writes the MAC into out at offset and returns its length. */
    public int doFinal(byte[] out, int offset) {
        try {
            mac.doFinal(out, offset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return mac.getMacLength();
    }
}
