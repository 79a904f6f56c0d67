package com.sdk.mobilesofttoken.client.stmAuthSDK.ocra;

import com.sdk.mobilesofttoken.client.stmAuthSDK.totp.TotpCalculator;
import com.sdk.mobilesofttoken.client.stmAuthSDK.util.ByteCodec;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/** OCRA of RFC 6287. */
public final class OcraCalculator {
    private OcraCalculator() {
    }

    /**
     * @param suite the OCRA suite, e.g. "OCRA-1:HOTP-SHA1-6:C-QA08"
     * @param keyHex the shared secret, hex
     * @param counterHex the counter C, hex
     * @param question the challenge Q in the suite's format: QA text, QN decimal digits, QH hex
     * @param pinHex the PIN hash P, hex
     * @param sessionHex the session information S, hex
     * @param timeHex the number of time steps T, hex
     */
    public static String generateOcra(String suite, String keyHex, String counterHex, String question,
            String pinHex, String sessionHex, String timeHex) throws GeneralSecurityException {
        String[] parts = ByteCodec.split(suite, ":");
        String function = parts[1].toLowerCase();
        String crypto = function.contains("sha512") ? "HmacSHA512" : function.contains("sha256") ? "HmacSHA256" : "HmacSHA1";
        int digits = Integer.parseInt(function.substring(function.lastIndexOf('-') + 1));

        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        byte[] suiteBytes = suite.getBytes(StandardCharsets.US_ASCII);
        msg.write(suiteBytes, 0, suiteBytes.length);
        msg.write(0);
        for (String input : ByteCodec.split(parts[2].toLowerCase(), "-")) {
            byte[] field;
            if (input.equals("c"))
                field = leftPadded(counterHex, 8);
            else if (input.startsWith("q"))
                field = questionBytes(input.charAt(1), question);
            else if (input.startsWith("p"))
                field = leftPadded(pinHex, input.equals("psha512") ? 64 : input.equals("psha256") ? 32 : 20);
            else if (input.startsWith("s"))
                field = leftPadded(sessionHex, Integer.parseInt(input.substring(1)));
            else if (input.startsWith("t"))
                field = leftPadded(timeHex, 8);
            else
                throw new IllegalArgumentException("Unknown OCRA data input: " + input);
            msg.write(field, 0, field.length);
        }

        return TotpCalculator.hmacOtp(crypto, ByteCodec.hexToBytes(keyHex), msg.toByteArray(), digits);
    }

    /** Q: 128 bytes, the challenge's hex padded with zeros on the right. */
    private static byte[] questionBytes(char format, String question) {
        String hex;
        if (format == 'a')
            hex = ByteCodec.bytesToHex(question.getBytes(StandardCharsets.US_ASCII));
        else if (format == 'n')
            hex = new BigInteger(question, 10).toString(16);
        else
            hex = question;
        StringBuilder padded = new StringBuilder(hex);
        while (padded.length() < 256 || padded.length() % 2 != 0)
            padded.append('0');
        return ByteCodec.hexToBytes(padded.toString());
    }

    /** A hex value as a field of the given size, padded with zeros on the left. */
    private static byte[] leftPadded(String hex, int size) {
        StringBuilder padded = new StringBuilder(hex);
        while (padded.length() < 2 * size)
            padded.insert(0, '0');
        return ByteCodec.hexToBytes(padded.toString());
    }
}
