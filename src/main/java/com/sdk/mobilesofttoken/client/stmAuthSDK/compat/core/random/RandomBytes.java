package com.sdk.mobilesofttoken.client.stmAuthSDK.compat.core.random;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/** Random bytes; seeded from bytes (SHA1PRNG, seeded before use) the same seed gives the same bytes. */
public final class RandomBytes {
    private final SecureRandom random;

    public RandomBytes() {
        random = new SecureRandom();
    }

    public RandomBytes(byte[] seed) {
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        random.setSeed(seed);
    }

    public void nextBytes(byte[] bytes) {
        random.nextBytes(bytes);
    }
}
