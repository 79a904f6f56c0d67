/*
 * Builds activation strings signed with the server test key, activates tokens through EzTokenSDK,
 * and decrypts the SDK's payloads with the same key. provisioning gives the JSON, sign wraps it,
 * activate processes it against ezm.cer, and token adds a PIN on top. openPayload undoes the SDK's
 * RSA-OAEP plus AES-GCM envelope.
 */
package com.telrinia.sdk.eztoken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/** Activation data signed with the ezm.cer test key, ready tokens, and payloads opened with that key. */
public final class TestData {
    public static final String SUITE = "ALGO-HOTP:PIN-1:SHA-1:OTPLEN-6:MODE-1:ENC-3DES:PBKD-1";
    public static final String PIN = "123456";

    public static PrivateKey serverKey() throws Exception {
        try (InputStream in = TestData.class.getResourceAsStream("/ezm-key.pk8")) {
            // The key is read from the test resource in PKCS#8 form.
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(in.readAllBytes()));
        }
    }

    public static InputStream cert() throws Exception {
        // Opens a new stream on each call, because each SDK call reads the certificate through.
        return RuntimeEnvironment.getApplication().getAssets().open("EZToken/ezm.cer");
    }

    /**
     * Each serial gets the eventRnd "rnd-" plus the serial; callers change uid or offline by
     * putting over these defaults.
     */
    public static JSONObject provisioning(String... serials) throws Exception {
        JSONArray tokens = new JSONArray();
        for (String sn : serials) {
            tokens.put(new JSONObject().put("sn", sn).put("eventRnd", "rnd-" + sn));
        }
        return new JSONObject().put("serviceName", "Telnenia").put("uid", "U1").put("gid", "G1").put("suite", SUITE)
                .put("offline", true).put("securityType", 1).put("tokens", tokens);
    }

    public static String sign(JSONObject provisioning, PrivateKey key) throws Exception {
        byte[] json = provisioning.toString().getBytes(StandardCharsets.UTF_8);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(json);
        // Format: Base64 of the JSON bytes, a dot, then Base64 of the SHA256withRSA signature over
        // those same bytes.
        return Base64.getEncoder().encodeToString(json) + "." + Base64.getEncoder().encodeToString(signature.sign());
    }

    public static String[] activate(JSONObject provisioning) throws Exception {
        // The SDK is initialised before processing; the serial count asked for equals the number
        // of tokens in the provisioning data.
        EzTokenSDK.init(RuntimeEnvironment.getApplication());
        String processed = EzTokenSDK.processActivationString(sign(provisioning, serverKey()), "push", cert());
        return EzTokenSDK.getActivationTSN(processed, provisioning.getJSONArray("tokens").length());
    }

    public static EzAccount token(String sn) throws Exception {
        activate(provisioning(sn));
        // Activates one serial, then sets TestData.PIN on it.
        return EzTokenSDK.setEzAccountPIN(EzTokenSDK.getEzTokenAccount(sn), PIN);
    }

    public static JSONObject openPayload(String payload) throws Exception {
        // Layout: bytes 0 to 255 hold the RSA-OAEP (SHA-256) encrypted AES key, 256 to 267 the
        // 12-byte GCM IV, and 268 onward the ciphertext with its 128-bit tag. For a 300-byte
        // payload that leaves 32 bytes, of which 16 are JSON.
        byte[] all = Base64.getDecoder().decode(payload);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, serverKey(), new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        byte[] aesKey = rsa.doFinal(all, 0, 256);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, all, 256, 12));
        return new JSONObject(new String(aes.doFinal(all, 268, all.length - 268), StandardCharsets.UTF_8));
    }

    /**
     * A transaction as the bank sends it: uid U1, gid G1, ref REF-1, authType 5, flat "values" (keys to,
     * amount, currency: not alphabetical) and "txValues" with two signature/display pairs.
     */
    public static JSONObject transaction() throws Exception {
        JSONObject values = new JSONObject().put("to", "12345678").put("amount", "100.00").put("currency", "SGD");
        JSONArray sigValues = new JSONArray().put(new JSONObject().put("to", "12345678"))
                .put(new JSONObject().put("amount", "100.00").put("currency", "SGD"));
        JSONArray displayValues = new JSONArray().put(new JSONObject().put("To account", "12345678"))
                .put(new JSONObject().put("Amount", "SGD 100.00"));
        return new JSONObject().put("uid", "U1").put("gid", "G1").put("ref", "REF-1").put("authType", 5).put("values", values)
                .put("txValues", new JSONObject().put("sigValues", sigValues).put("displayValues", displayValues));
    }

    /** The QR code form of a transaction (isFromQRCode true): Base64 of its JSON text. */
    public static String qr(JSONObject transaction) {
        // The JSON text is encoded as UTF-8 before Base64.
        return Base64.getEncoder().encodeToString(transaction.toString().getBytes(StandardCharsets.UTF_8));
    }
}
