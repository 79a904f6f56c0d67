/*
 * Exercises the token SDK on a Robolectric application. Signed activation data is processed into
 * token serials and details; data signed with another key, data with an altered payload, and data
 * that is not activation data all throw. Accounts are exported encrypted under a key and reloaded
 * to replay OTP and signature sequences. Other tests save, list and delete accounts in SQLite,
 * read back parcelled accounts, filter logging by level, and send fingerprint sensor events from
 * the Robolectric shadow to the SDK callback.
 */
package com.telrinia.sdk.eztoken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Parcel;

import com.telnenia.sg.clicksMobile.R;
import com.telrinia.sdk.eztoken.exception.EzException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EzTokenSDKTest {
    /**
     * This one application context is shared with init, logging and the fingerprint checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signedActivationGivesTsnsAndDetailsAndForeignOrAlteredDataIsRefused() throws Exception {
        EzTokenSDK.init(app);
        JSONObject provisioning = TestData.provisioning("211111111111", "211111111112");
        String data = TestData.sign(provisioning, TestData.serverKey());
        // Only data signed with TestData.serverKey() passes the check against TestData.cert().
        String processed = EzTokenSDK.processActivationScan(data, "push-1", TestData.cert());
        // With count 2, both serials come back in provisioning order; the one-argument form gives
        // the first, and asking for 3 throws.
        assertArrayEquals(new String[] {"211111111111", "211111111112"}, EzTokenSDK.getActivationTSN(processed, 2));
        assertEquals("211111111111", EzTokenSDK.getActivationTSN(processed));
        assertEquals("G1", EzTokenSDK.getEzTokenAccount("211111111112").getServiceGID());
        Map<String, String> details = EzTokenSDK.getActivationDetails(processed);
        assertEquals("U1", details.get("uid"));
        assertEquals("push-1", details.get("pushID"));
        assertThrows(EzException.class, () -> EzTokenSDK.getActivationTSN(processed, 3));

        String foreign = TestData.sign(provisioning, KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        assertThrows(EzException.class, () -> EzTokenSDK.processActivationString(foreign, "p", TestData.cert()));
        // The payload before the first '.' is replaced with one carrying uid U2, while the
        // original signature suffix is kept, so the signature no longer matches.
        String altered = Base64.getEncoder().encodeToString(provisioning.put("uid", "U2").toString().getBytes())
                + data.substring(data.indexOf('.'));
        assertThrows(EzException.class, () -> EzTokenSDK.processActivationString("p", altered, TestData.cert(), "rasp"));
        assertThrows(EzException.class, () -> EzTokenSDK.processActivationString("not activation data", "p", TestData.cert()));
    }

    @Test
    public void otpsWithAndWithoutPinFollowEachOtherAndOnlyTheCurrentPinOpensTheToken() throws Exception {
        EzAccount account = TestData.token("212222222221");
        // The export is taken before any OTP is made, so a copy loaded from it replays the same
        // counter.
        String before = EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber(), "k");
        String first = EzTokenSDK.getOTP(account, TestData.PIN);
        String second = EzTokenSDK.getOTP(account);
        assertNotEquals(first, second);
        EzAccount copy = EzTokenSDK.loadEncryptedEzTokenAccount(before, "k");
        // The copy's first OTP without a PIN equals the original's first OTP made with the PIN, so
        // the calls with and without a PIN share one counter.
        assertEquals(first, EzTokenSDK.getOTP(copy));
        assertEquals(second, EzTokenSDK.getOTP(copy, TestData.PIN));
        assertThrows(EzException.class, () -> EzTokenSDK.getOTP(account, "999999"));

        // After the change only the new PIN opens the token; the old PIN throws.
        EzTokenSDK.changeEzAccountPIN(account, TestData.PIN, "654321");
        assertEquals(6, EzTokenSDK.getOTP(account, "654321").length());
        assertThrows(EzException.class, () -> EzTokenSDK.getOTP(account, TestData.PIN));
    }

    @Test
    public void signatureOtpDependsOnTheValues() throws Exception {
        EzAccount account = TestData.token("213333333331");
        String before = EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber(), "k");
        String[] values = {"100.00", "ACC1"};
        String signed = EzTokenSDK.getSignatureOTP(account, values);
        // The same values on a copy at the same counter give the same signature, with or without
        // the PIN; changing one value changes it.
        assertEquals(signed, EzTokenSDK.getSignatureOTP(EzTokenSDK.loadEncryptedEzTokenAccount(before, "k"), TestData.PIN, values));
        assertNotEquals(signed, EzTokenSDK.getSignatureOTP(EzTokenSDK.loadEncryptedEzTokenAccount(before, "k"), new String[] {"100.00", "ACC2"}));
    }

    @Test
    public void encryptedAccountReadsBackWithItsKeyOnly() throws Exception {
        String sn = TestData.activate(TestData.provisioning("214444444441"))[0];
        String encrypted = EzTokenSDK.getEzTokenAccount(sn, "key-1");
        assertEquals(sn, EzTokenSDK.loadEncryptedEzTokenAccount(encrypted, "key-1").getAccountSerialNumber());
        // A different key cannot read the export back and throws instead of returning an account.
        assertThrows(EzException.class, () -> EzTokenSDK.loadEncryptedEzTokenAccount(encrypted, "key-2"));
    }

    @Test
    public void accountsAreSavedLoadedUpdatedListedAndDeletedInSqlite() throws Exception {
        EzTokenSDK.init(app);
        EzTokenSDK.deleteAllEzAccounts();
        String sn = TestData.activate(TestData.provisioning("215555555551"))[0];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The account is Java-serialized and Base64-encoded, which is the plain form
            // saveEzAccount takes with an empty key.
            out.writeObject(EzTokenSDK.getEzTokenAccount(sn));
        }
        String plain = Base64.getEncoder().encodeToString(bytes.toByteArray());
        assertEquals(plain, EzTokenSDK.saveEzAccount("", plain));
        // Stored accounts are looked up by uid (U1 from the provisioning data); an unknown uid
        // gives null.
        assertEquals(plain, EzTokenSDK.loadLocalEzAccount("U1"));
        assertNull(EzTokenSDK.loadLocalEzAccount("unknown"));

        String encrypted = EzTokenSDK.getEzTokenAccount(sn, "pw");
        // The update replaces the plain entry with the encrypted one under the same uid.
        assertTrue(EzTokenSDK.updateEzAccount("pw", encrypted));
        assertEquals(encrypted, EzTokenSDK.loadLocalEzAccount("U1"));
        assertEquals(Arrays.asList("U1"), EzTokenSDK.getAllUids());
        assertTrue(EzTokenSDK.deleteEzAccount(sn));
        // Once the last account is deleted, getAllUids answers null rather than an empty list, and
        // the account can no longer be fetched.
        assertNull(EzTokenSDK.getAllUids());
        assertThrows(EzException.class, () -> EzTokenSDK.getEzTokenAccount(sn));
    }

    @Test
    public void accountsParcelledTogetherReadBackWhenOneWasStoredByAnOlderVersion() throws Exception {
        EzAccount current = TestData.token("216666666661");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(current);
        }
        // Both version strings are 8 chars long, so the serialized length prefix stays valid.
        // ISO-8859-1 maps bytes to chars one-to-one, so the round trip changes no other byte.
        byte[] stored = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1).replace("1.5.9.20", "1.5.9.13")
                .getBytes(StandardCharsets.ISO_8859_1);
        EzAccount older = (EzAccount) new ObjectInputStream(new ByteArrayInputStream(stored)).readObject();
        Parcel parcel = Parcel.obtain();
        // An older-version account comes first, so the current one after it is read back correctly
        // only if the older one's fields were read in full.
        parcel.writeTypedArray(new EzAccount[] {older, current}, 0);
        parcel.setDataPosition(0);
        EzAccount[] read = parcel.createTypedArray(EzAccount.CREATOR);
        parcel.recycle();
        assertEquals("216666666661", read[0].getAccountSerialNumber());
        assertEquals(current.getTokenBioHash(), read[1].getTokenBioHash());
    }

    @Test
    public void loggingOnWritesAtTheLevelSetAndOffWritesNothing() throws Exception {
        EzTokenSDK.init(app);
        EzTokenSDK.clearLogFile(app);
        // At level 2 a level-2 message is written and a level-3 one is not.
        EzTokenSDK.setLoggingEnabled(app, true, 2);
        EzTokenSDK.log("at level two", 2);
        EzTokenSDK.log("at level three", 3);
        String logs = EzTokenSDK.getLogs(app);
        assertTrue(logs.contains("at level two"));
        assertFalse(logs.contains("at level three"));

        EzTokenSDK.clearLogFile(app);
        EzTokenSDK.setLoggingEnabled(app, false, 1);
        EzTokenSDK.log("while off", 1);
        // With logging off, nothing is written, so after the clear getLogs gives null.
        assertNull(EzTokenSDK.getLogs(app));
    }

    @Test
    public void fingerprintFollowsTheSensorAndASucceedingScanReachesTheCallbackWithZero() throws Exception {
        // The shadow sets whether the sensor exists and how many fingerprints are enrolled; both
        // checks follow it.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(false);
        assertFalse(EzTokenSDK.isFingerprintSupported(app));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(0);
        assertTrue(EzTokenSDK.isFingerprintSupported(app));
        assertFalse(EzTokenSDK.isFingerprintRegistered(app));
        sensor.setDefaultFingerprints(1);
        assertTrue(EzTokenSDK.isFingerprintRegistered(app));

        int[] code = {99};
        Dialog dialog = dialog();
        EzTokenSDK.doFingerprintAuth(dialog, R.id.dialog_root, R.id.btnNegative, new EzTokenSDK.AbsFingerprint(app) {
            @Override
            public void fingerprintAuthenticated(int returnCode, String returnMessage) {
                code[0] = returnCode;
            }
        });
        // The dialog stays shown while the scan is pending; the shadow's success then reaches the
        // callback with 0.
        assertTrue(dialog.isShowing());
        sensor.authenticationSucceeds();
        assertEquals(0, code[0]);

        Dialog cancelled = dialog();
        EzTokenSDK.doFingerprintAuth(cancelled, R.id.dialog_root, R.id.btnNegative, new EzTokenSDK.AbsFingerprint(app) {
            @Override
            public void fingerprintAuthenticated(int returnCode, String returnMessage) {
            }
        });
        // The negative button closes the dialog.
        cancelled.findViewById(R.id.btnNegative).performClick();
        assertFalse(cancelled.isShowing());
    }

    @Test
    public void fingerprintWithoutTheServiceIsUnsupportedAndAnErrorAfterAHelpReachesTheCallback() throws Exception {
        // A context that returns null for the fingerprint service makes support false.
        assertFalse(EzTokenSDK.isFingerprintSupported(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return Context.FINGERPRINT_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        }));

        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        assertTrue(EzTokenSDK.isFingerprintRegistered(app));
        int[] code = {99};
        EzTokenSDK.doFingerprintAuth(dialog(), R.id.dialog_root, R.id.btnNegative, new EzTokenSDK.AbsFingerprint(app) {
            @Override
            public void fingerprintAuthenticated(int returnCode, String returnMessage) {
                code[0] = returnCode;
            }
        });
        // Calling the manager's scan callback directly stands in for the sensor. A help message
        // reaches the callback as 2, and an error after it as -3.
        EzFingerprintManager.FingerprintAuthCallback scan = EzFingerprintManager.getInstance(app).new FingerprintAuthCallback();
        scan.onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL, "Partial fingerprint");
        assertEquals(2, code[0]);
        scan.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, "Timeout");
        assertEquals(-3, code[0]);
    }

    private Dialog dialog() {
        // Each dialog gets a fresh activity and the layout that holds dialog_root and btnNegative.
        Dialog dialog = new Dialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setContentView(R.layout.custom_dialog_layout);
        return dialog;
    }
}
