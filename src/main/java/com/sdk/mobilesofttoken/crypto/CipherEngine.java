package com.sdk.mobilesofttoken.crypto;

import com.sdk.mobilesofttoken.crypto.params.CipherParameters;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A cipher chosen by object identifier; only des-ede3-cbc (PKCS#5 padding) is known. */
public final class CipherEngine {
    private static final String DES_EDE3_CBC = "1.2.840.113549.3.7";

    private CipherParameters params;
    private byte[] output;

    public boolean init(String oid, CipherParameters params) {
        if (!DES_EDE3_CBC.equals(oid))
            return false;
        this.params = params;
        return true;
    }

    public boolean encrypt(byte[] input, int offset, int length) {
        return run(Cipher.ENCRYPT_MODE, input, offset, length);
    }

    public boolean decrypt(byte[] input, int offset, int length) {
        return run(Cipher.DECRYPT_MODE, input, offset, length);
    }

    public byte[] getOutput() {
        return output;
    }

    private boolean run(int mode, byte[] input, int offset, int length) {
        output = null;
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(params.getKey().getKey(), "DESede"), new IvParameterSpec(params.getIv()));
            output = cipher.doFinal(input, offset, length);
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
