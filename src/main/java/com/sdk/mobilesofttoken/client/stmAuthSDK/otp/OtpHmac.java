package com.sdk.mobilesofttoken.client.stmAuthSDK.otp;

import com.sdk.mobilesofttoken.client.stmAuthSDK.digest.Sha1Digest;
import com.sdk.mobilesofttoken.lib.crypto.jce.spec.key.RawKey;

/** The HMAC-SHA1 of the HOTP calculation. */
final class OtpHmac {
    private final HmacSigner signer = new HmacSigner(new Sha1Digest(), 0);

    void init(RawKey key) throws Exception {
        signer.setKey(key);
    }

    void update(byte[] input, int offset, int length) {
        signer.update(input, offset, length);
    }

    byte[] doFinal() throws Exception {
        return signer.doFinal();
    }
}
