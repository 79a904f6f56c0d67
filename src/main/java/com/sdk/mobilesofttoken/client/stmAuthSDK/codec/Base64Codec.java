package com.sdk.mobilesofttoken.client.stmAuthSDK.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Base64Codec {
    private Base64Codec() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text.getBytes(StandardCharsets.US_ASCII));
    }
}
