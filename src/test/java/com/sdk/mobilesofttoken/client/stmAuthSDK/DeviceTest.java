/*
 * Tests the token device: a provisioner builds a device from a fixed serial, PIN and event RND,
 * its state is serialized under a PIN and loaded back, and each OTP is checked against the
 * reference HOTP computed here with the platform HMAC. The helper open asserts that loadState
 * returned 0, so a test that uses it fails at once if the state does not load. The helper
 * timeFirstState writes a state by hand in the time-first layout. Other tests cover PIN changes,
 * the salted PIN check value, OCRA signature OTPs, the TOTP window, the calculators against RFC
 * vectors, and the configuration errors.
 */
package com.sdk.mobilesofttoken.client.stmAuthSDK;

import static org.junit.Assert.*;

import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.ConfigException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.ocra.OcraCalculator;
import com.sdk.mobilesofttoken.client.stmAuthSDK.otp.OtpCalculator;
import com.sdk.mobilesofttoken.client.stmAuthSDK.otp.TokenProvisioner;
import com.sdk.mobilesofttoken.client.stmAuthSDK.pbkdf2.Pbkdf2Generator;
import com.sdk.mobilesofttoken.client.stmAuthSDK.totp.TotpCalculator;
import com.sdk.mobilesofttoken.client.stmAuthSDK.util.ByteCodec;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class DeviceTest {
    static final String HOTP = "ALGO-HOTP:PIN-1:SHA-1:OTPLEN-6:MODE-1:ENC-3DES:PBKD-0";
    static final String TOTP = "ALGO-TOTP:PIN-0:SHA-1:OTPLEN-6:MODE-2:ENC-3DES:PBKD-0";
    /**
     * SERIAL also serves as the PBKDF2 salt in timeFirstState, and RND is the event value that
     * makes created() give the same seed every time.
     */
    static final String SERIAL = "123456789012", PIN = "123456", RND = "EVENTRND0001";
    /** The counter starts at the serial number, which the token label's OTP takes. */
    static final long C = Long.parseLong(SERIAL) + 1;
    static final String RFC_KEY = "3132333435363738393031323334353637383930";
    static final String AES = "ALGO-HOTP:ENC-AES";
    /** created().serializeState(PIN) as saved with the unsalted SHA-1 PIN check value. */
    static final String EARLIER_STATE = "AAcyLjAuMS44AA0xNzk3NDM4OTA1OTg4AA0xNzk3NDM4OTA1OTg4AAEwAAExAAE2AAEwAAwxMjM0NTY3ODkwMTIADDEyMzQ1"
            + "Njc4OTAxMwAMMTIzNDU2Nzg5MDEyAAI2MAABMAAgMFVBZVJkWExwQWJOY1BwcjdsTU5teHV5RVFLSFdrbzMAATAADE12VGhRNlFFNUNVPQAcZkVxTkNj"
            + "bzNZcTloNVpVZ2xEM0NaSlQ0bEJzPQABMAABMA==";

    /** RFC 4226 HOTP (and RFC 6238 TOTP with the time step as counter), 6 digits. */
    static String hotp(byte[] key, long counter) throws Exception {
        // The counter goes in as 8 big-endian bytes, as RFC 4226 requires.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "RAW"));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
        // Dynamic truncation takes the offset from the low 4 bits of the last byte (0 to 15), so
        // the 4 bytes read from it always fit inside the 20-byte SHA-1 result.
        int o = h[19] & 0xF;
        // The mask clears the sign bit before the value is reduced mod 10^6 and zero-padded; RFC
        // 4226 count 0 gives 755224 this way.
        return String.format("%06d", (ByteBuffer.wrap(h, o, 4).getInt() & 0x7FFFFFFF) % 1000000);
    }

    /**
     * loadState answers 0 on success; the tests also see 1 for a wrong PIN and -1 for a suite that
     * does not match.
     */
    static Device open(byte[] state, String pin, String suite) throws Exception {
        Device d = new Device();
        assertEquals(0, d.loadState(state, pin, suite));
        return d;
    }

    static Device created() throws Exception {
        return new TokenProvisioner(HOTP, 0).createDevice(SERIAL, PIN, RND, false);
    }

    /** An HOTP state in the form that starts with the creation time: the key 3DES-CBC under PBKDF2 of PIN (50 rounds). */
    static byte[] timeFirstState(byte[] key, String label) throws Exception {
        byte[] k = Arrays.copyOf(new Pbkdf2Generator(PIN.getBytes(), SERIAL.getBytes(), 50).derive(24), 24);
        Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // The IV is the first 8 bytes of the same derived key, so only PIN and SERIAL are needed
        // to decrypt.
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(Arrays.copyOf(k, 8)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // Each field is written with writeUTF (a 2-byte length and then the text), in a fixed
        // order: two creation times, the single-digit settings, serial, label, serial, two empty
        // fields, the Base64 key ciphertext, an empty field and the version.
        for (String field : new String[] { "1700000000000", "1700000000000", "0", "1", "6", "30", "0", SERIAL, label, SERIAL, "", "",
                Base64.getEncoder().encodeToString(des.doFinal(key)), "", "2.0.1.8" })
            data.writeUTF(field);
        return out.toByteArray();
    }

    @Test
    public void hotpTokenKeepsItsKeyAndCounterAcrossReopening() throws Exception {
        Device made = created();
        assertArrayEquals("the event RND derives the same key each time", made.seed, created().seed);
        Device d = open(made.serializeState(PIN), PIN, HOTP);
        // The loaded seed equals the first 20 bytes of the provisioned one, the HMAC-SHA1 key
        // length.
        assertArrayEquals(Arrays.copyOf(made.seed, 20), d.seed);
        // Each generateOtp uses the current counter and then advances it. The first OTP is at C,
        // the next at C+1, and after a reload the counter continues at C+2.
        assertEquals(hotp(d.seed, C), d.generateOtp());
        assertEquals(hotp(d.seed, C + 1), d.generateOtp());
        Device again = open(d.serializeState(PIN), PIN, HOTP);
        assertEquals(hotp(d.seed, C + 2), again.generateOtp());
    }

    @Test
    public void wrongPinIsRefusedAndChangedPinReplacesTheOld() throws Exception {
        byte[] state = created().serializeState(PIN);
        assertEquals(1, new Device().loadState(state, "654321", HOTP));
        // The PIN is correct here, so the -1 comes from the suite alone.
        assertEquals(-1, new Device().loadState(state, PIN, "ALGO-HOTP"));
        Device d = open(state, PIN, HOTP);
        d.generateOtp();
        // Even after clearKey, serializeState under a new PIN still writes the key. The old PIN
        // then gets 1, and the new PIN opens at C+1 because one OTP was already used.
        d.clearKey();
        byte[] changed = d.serializeState("777777");
        assertEquals(1, new Device().loadState(changed, PIN, HOTP));
        assertEquals(hotp(d.seed, C + 1), open(changed, "777777", HOTP).generateOtp());
    }

    @Test
    public void savingAgainOrAfterClearKeyKeepsTheKey() throws Exception {
        Device d = open(created().serializeState(PIN), PIN, HOTP);
        // Serializing twice in a row must not lose the key, so the OTP after the reload is still
        // at C.
        d.serializeState(PIN);
        byte[] again = d.serializeState(PIN);
        assertEquals(hotp(d.seed, C), open(again, PIN, HOTP).generateOtp());
        d = open(again, PIN, HOTP);
        d.serializeState(PIN);
        d.clearKey();
        assertEquals(hotp(d.seed, C), open(d.serializeState("777777"), "777777", HOTP).generateOtp());
    }

    @Test
    public void pinCheckValueIsSaltedAndEarlierStatesStillOpen() throws Exception {
        // The unsalted check value is SHA-1 of the PIN in Base64. ISO-8859-1 maps each byte to one
        // char, so contains() searches the raw state bytes for it.
        String sha1 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(PIN.getBytes()));
        Device d = open(Base64.getDecoder().decode(EARLIER_STATE), PIN, HOTP);
        byte[] resaved = d.serializeState(PIN);
        for (byte[] state : new byte[][] { created().serializeState(PIN), resaved })
            assertFalse(new String(state, StandardCharsets.ISO_8859_1).contains(sha1));
        assertEquals(1, new Device().loadState(resaved, "654321", HOTP));
        // The earlier state keeps its counter through the resave, and only the current PIN opens
        // it.
        assertEquals(hotp(d.seed, C), open(resaved, PIN, HOTP).generateOtp());
    }

    @Test
    public void outOfSyncTokenKeepsItsFormatAfterAnotherTokenIsOpened() throws Exception {
        byte[] key = "12345678901234567890".getBytes();
        Device d = open(timeFirstState(key, AES), "654321", AES); // a wrong PIN in strict mode: out of sync
        open(created().serializeState(PIN), PIN, HOTP);
        // Reopening with the right PIN gives the OTP at counter SERIAL, not C: the hand-built
        // state keeps its layout and counter even after a different token is opened in between.
        assertEquals(hotp(key, Long.parseLong(SERIAL)), open(d.serializeState("654321"), PIN, AES).generateOtp());
    }

    @Test
    public void signatureOtpIsOcraOverTheValuesAndAdvancesTheCounter() throws Exception {
        byte[] state = created().serializeState(PIN);
        Device a = open(state, PIN, HOTP), b = open(state, PIN, HOTP);
        String sig = a.generateOtpWithChallenge(new String[] { "1000", "ACC1" });
        // The signature is OCRA over the current counter C in hex, with the values joined ("1000"
        // + "ACC1") as the question.
        assertEquals(OcraCalculator.generateOcra("OCRA-1:HOTP-SHA1-6:C-QA08", ByteCodec.bytesToHex(a.seed),
                Long.toHexString(C), "1000ACC1", "", "", ""), sig);
        assertNotEquals(sig, b.generateOtpWithChallenge(new String[] { "1000", "ACC2" }));
        // Signing used counter C, so the next plain OTP is at C+1.
        assertEquals(hotp(a.seed, C + 1), a.generateOtp());
    }

    @Test
    public void totpTokenGivesTheCurrentStepAndTheTwoBefore() throws Exception {
        byte[] key = new byte[20];
        // The key bytes are 3, 10, 17, … 136, a fixed non-zero key.
        for (int i = 0; i < 20; i++)
            key[i] = (byte) (7 * i + 3);
        Device d = open(Device.create("223456789012", key, 6, 0, 30, 1, "SHA1").serializeState("1234"), "1234", TOTP);
        long t;
        String otp;
        String[] sync;
        // The loop retries if a 30-second step boundary passes during the calls, so t is the step
        // the device used.
        do {
            t = System.currentTimeMillis() / 30000;
            otp = d.generateOtp();
            sync = d.getTimeChallenges();
        } while (t != System.currentTimeMillis() / 30000);
        assertEquals(hotp(key, t), otp);
        // The time challenges come oldest first: step t-2, then t-1.
        assertArrayEquals(new String[] { hotp(key, t - 2), hotp(key, t - 1) }, sync);
    }

    @Test
    public void calculatorsMatchTheRfcVectors() throws Exception {
        String key32 = RFC_KEY + "313233343536373839303132";
        // These are RFC 6287 OCRA vectors; the SHA-256 suites use the 32-byte key.
        assertEquals("237653", OcraCalculator.generateOcra("OCRA-1:HOTP-SHA1-6:QN08", RFC_KEY, "", "00000000", "", "", ""));
        assertEquals("53095496", OcraCalculator.generateOcra("OCRA-1:HOTP-SHA256-8:QA08", key32, "", "SIG10000", "", "", ""));
        assertEquals("86775851", OcraCalculator.generateOcra("OCRA-1:HOTP-SHA256-8:C-QN08-PSHA1", key32, "1", "12345678",
                "7110eda4d09e062aa5e4a390b0a572ac0d2c0220", "", ""));
        // RFC 6238 vectors with the time given as step 1, which is 59 seconds at a 30-second step.
        assertEquals("94287082", TotpCalculator.generateTotp(RFC_KEY, "1", "8", "HmacSHA1"));
        assertEquals("46119246", TotpCalculator.generateTotp(key32, "1", "8", "HmacSHA256"));
        // RFC 4226 count 0 is 755224, with its Luhn check digit 3
        assertEquals("7552243", OtpCalculator.computeOtp("12345678901234567890".getBytes(), 0, 6, true, 16));
        // RFC 6070, two blocks
        byte[] dk = new Pbkdf2Generator("passwordPASSWORDpassword".getBytes(),
                "saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes(), 4096).derive(25);
        // A 25-byte output needs two 20-byte HMAC-SHA1 blocks, so this checks that the blocks are
        // joined, and then cut back to 25 bytes.
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038", ByteCodec.bytesToHex(Arrays.copyOf(dk, 25)).toLowerCase());
    }

    @Test
    public void badConfigPinOrEventRndIsAConfigException() throws Exception {
        // An OTP length of 7, a PIN with a letter, and an empty event RND each throw
        // ConfigException instead of returning a device.
        assertThrows(ConfigException.class, () -> new TokenProvisioner(HOTP.replace("OTPLEN-6", "OTPLEN-7"), 0));
        TokenProvisioner p = new TokenProvisioner(HOTP, 0);
        assertThrows(ConfigException.class, () -> p.createDevice(SERIAL, "12a456", RND, false));
        assertThrows(ConfigException.class, () -> p.createDevice(SERIAL, PIN, "", false));
    }
}
