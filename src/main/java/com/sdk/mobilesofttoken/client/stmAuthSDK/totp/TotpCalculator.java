package com.sdk.mobilesofttoken.client.stmAuthSDK.totp;

import java.security.GeneralSecurityException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.util.ByteCodec;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** TOTP of RFC 6238. */
public final class TotpCalculator {
    private TotpCalculator() {
    }

    /**
     * @param keyHex the shared secret, hex
     * @param timeHex the number of time steps T, hex
     * @param digits the number of digits, as text
     * @param crypto "HmacSHA1", "HmacSHA256" or "HmacSHA512"
     */
    public static String generateTotp(String keyHex, String timeHex, String digits, String crypto)
            throws GeneralSecurityException {
        int codeDigits = Integer.decode(digits);
        while (timeHex.length() < 16)
            timeHex = "0" + timeHex;
        return hmacOtp(crypto, ByteCodec.hexToBytes(keyHex), ByteCodec.hexToBytes(timeHex), codeDigits);
    }

    /** The HMAC of the message, dynamically truncated (RFC 4226) to the given number of digits. */
    public static String hmacOtp(String crypto, byte[] key, byte[] message, int digits) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(crypto);
        mac.init(new SecretKeySpec(key, "RAW"));
        byte[] hash = mac.doFinal(message);
        int offset = hash[hash.length - 1] & 0xF;
        int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
                | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
        StringBuilder otp = new StringBuilder(Long.toString(binary % (long) Math.pow(10, digits)));
        while (otp.length() < digits)
            otp.insert(0, '0');
        return otp.toString();
    }
}
