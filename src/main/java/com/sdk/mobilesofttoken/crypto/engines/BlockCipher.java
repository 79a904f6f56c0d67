package com.sdk.mobilesofttoken.crypto.engines;

import com.sdk.mobilesofttoken.crypto.params.DesKeySpec;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Triple DES on single 8-byte blocks, through the JDK's Cipher. */
public final class BlockCipher {
    private Cipher cipher;

    public void init(boolean encrypt, DesKeySpec key) {
        try {
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.getKey(), "DESede"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Processes the 8 bytes of in at inOffset into out at outOffset. */
    public int processBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        try {
            return cipher.doFinal(in, inOffset, 8, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
