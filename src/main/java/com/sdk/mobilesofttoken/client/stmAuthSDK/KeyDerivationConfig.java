package com.sdk.mobilesofttoken.client.stmAuthSDK;

/** PBKDF2 iteration count; callers set it per serial number and put the default back. */
public final class KeyDerivationConfig {
    public static int iterationCount = 5000;

    private KeyDerivationConfig() {
    }
}
