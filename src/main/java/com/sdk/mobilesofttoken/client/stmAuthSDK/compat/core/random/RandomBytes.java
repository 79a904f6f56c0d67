package com.sdk.mobilesofttoken.client.stmAuthSDK.compat.core.random;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Random bytes. Seeded from bytes, the output is SHA-256 over the seed and a block counter, so the same
 * seed gives the same bytes on every platform and security provider.
 */
public final class RandomBytes {
    private final SecureRandom random;
    private final byte[] seed;
    private int block;

    public RandomBytes() {
        random = new SecureRandom();
        seed = null;
    }

    public RandomBytes(byte[] seed) {
        random = null;
        this.seed = seed.clone();
    }

    public void nextBytes(byte[] bytes) {
        if (random != null) {
            random.nextBytes(bytes);
            return;
        }
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (int i = 0; i < bytes.length; i += 32) {
                sha.update(seed);
                sha.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block++ });
                byte[] out = sha.digest();
                System.arraycopy(out, 0, bytes, i, Math.min(32, bytes.length - i));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
