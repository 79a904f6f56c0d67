package com.sdk.mobilesofttoken.client.stmAuthSDK.codec;

/** Base32 of RFC 4648 (alphabet A-Z2-7, padded with '='). */
public final class Base32Encoder {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private Base32Encoder() {
    }

    public static String encode(byte[] data) {
        StringBuilder out = new StringBuilder((data.length + 4) / 5 * 8);
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                out.append(ALPHABET.charAt((buffer >> (bits - 5)) & 0x1F));
                bits -= 5;
            }
        }
        if (bits > 0)
            out.append(ALPHABET.charAt((buffer << (5 - bits)) & 0x1F));
        while (out.length() % 8 != 0)
            out.append('=');
        return out.toString();
    }
}
