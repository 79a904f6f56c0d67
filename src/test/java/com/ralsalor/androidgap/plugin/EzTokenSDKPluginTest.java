/*
 * Drives the EzTokenSDKPlugin actions through an AppHost, naming each action by string and passing
 * string arguments, then checks the reply text. The helper methods chain the user flow so that
 * each test starts from a token in a known state: a signed activation string is processed, its
 * serial is read back, the account is fetched, and then a PIN is set. Account strings are passed
 * back in as inputs, and replies that hold a new account string carry the token's updated state.
 * The fingerprint tests steer Robolectric's shadow sensor and dialog. The storage and logging
 * tests clear the store or log file first, because the store keeps accounts between calls.
 */
package com.ralsalor.androidgap.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import com.telnenia.sg.clicksMobile.AppHost;
import com.telnenia.sg.clicksMobile.R;
import com.telrinia.sdk.eztoken.EzAccount;
import com.telrinia.sdk.eztoken.EzTokenSDK;
import com.telrinia.sdk.eztoken.TestData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

/** EzTokenSDKPlugin's set-up, activation, PIN, OTP, fingerprint, storage and logging actions, through the app. */
@RunWith(RobolectricTestRunner.class)
public class EzTokenSDKPluginTest {
    /**
     * The PIN every token here is set up with; tests that expect an Invalid PIN refusal pass a
     * different value.
     */
    private static final String PIN = TestData.PIN;
    /**
     * JUnit builds a new instance for each test method, so each test gets its own host.
     */
    private final AppHost app = new AppHost();

    // ---- The bridge, and the flow a user goes through

    private String call(String action, Object... args) throws Exception {
        // Used for calls the test expects to succeed; the returned text is the reply that the test
        // then parses.
        return app.call("EzTokenSDKPlugin", action, args);
    }

    /**
     * Counterpart of call for actions expected to fail; the returned text is the error reply,
     * which tests search for messages and return codes.
     */
    private String refused(String action, Object... args) throws Exception {
        return app.refused("EzTokenSDKPlugin", action, args);
    }

    /**
     * Builds provisioning data for the given serials and signs it with TestData's server key,
     * which gives the activation string that the plugin's process actions take.
     */
    private static String activation(String... serials) throws Exception {
        return TestData.sign(TestData.provisioning(serials), TestData.serverKey());
    }

    /**
     * Uses push ID push-1, which getActivationDetails later reports back; the returned text is
     * what getActivationTSN, getActivationTSNs and getActivationDetails read.
     */
    private String processed(String... serials) throws Exception {
        return call("processActivationString", activation(serials), "push-1");
    }

    /** The plain account string of a freshly activated token. */
    private String account(String sn) throws Exception {
        // Asserts that the processed activation names this serial before asking for the account by
        // serial; getEzTokenAccount refuses a serial that was never activated.
        assertEquals(sn, call("getActivationTSN", processed(sn)));
        return call("getEzTokenAccount", sn);
    }

    /** The account string of a token whose PIN is set. */
    private String token(String sn) throws Exception {
        // setupPIN returns a new account string, and later PIN and OTP calls are given that
        // returned string rather than the input.
        return call("setupPIN", account(sn), PIN);
    }

    /**
     * Plain account strings are Base64 of a Java-serialised EzAccount, so reading them back gives
     * the SDK object for direct checks.
     */
    private static EzAccount plain(String accountString) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(accountString)))) {
            return (EzAccount) in.readObject();
        }
    }

    /**
     * Configures the shadow FingerprintManager of the test application with whether hardware is
     * present and how many fingerprints are enrolled; it is returned so tests can report scan
     * results on it.
     */
    private static ShadowFingerprintManager sensor(boolean hardware, int fingers) {
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(hardware);
        sensor.setDefaultFingerprints(fingers);
        return sensor;
    }

    /**
     * The plugin's fingerprint dialog shows the action's title argument in this view.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString();
    }

    // ---- Set-up

    @Test
    public void initWithoutAKey() throws Exception {
        // init answers with a JSON object whose returnCode is the string "0" on success, not a
        // number.
        JSONObject reply = new JSONObject(call("init", "null"));
        assertEquals("0", reply.getString("returnCode"));
        assertEquals("EzTokenSDK initialized", reply.getString("returnMessage"));
    }

    @Test
    public void initWithAKeyPassesTheKeySize() throws Exception {
        // With key size 4096 the activation that follows is refused with a message naming
        // RSA-4096, which shows that the size argument reaches the key check.
        call("init", "app-key", "4096");
        assertTrue(refused("processActivationString", activation("260000000001"), "p").contains("RSA-4096"));
        call("init", "app-key", "1024"); // not a size the plugin takes: 2048
        // After the fallback size, the same activation goes through the success path, so no
        // assertion is needed here.
        call("processActivationString", activation("260000000001"), "p");
    }

    @Test
    public void getVersion() throws Exception {
        assertEquals("1.5.9.20", call("getVersion"));
    }

    @Test
    public void generatePushID() throws Exception {
        // Two calls must give different non-empty IDs, so the push ID is generated fresh on each
        // call.
        String first = call("generatePushID");
        assertFalse(first.isEmpty());
        assertNotEquals(first, call("generatePushID"));
    }

    @Test
    public void set32BitArchMode() throws Exception {
        // The mode carries into later activations: processed output has arch32 true while the mode
        // is enabled and false after it is disabled. With no argument the action is refused with
        // returnCode -1.
        assertTrue(call("set32BitArchMode", "true").contains("32-bit architecture mode enabled"));
        assertTrue(new JSONObject(processed("260000000011")).getBoolean("arch32"));
        assertTrue(call("set32BitArchMode", "false").contains("disabled"));
        assertFalse(new JSONObject(processed("260000000011")).getBoolean("arch32"));
        assertTrue(refused("set32BitArchMode").contains("\"returnCode\":\"-1\""));
    }

    // ---- Activation

    @Test
    public void processActivationString() throws Exception {
        // Passes a third argument of "true"; with it the processed output reports itc 32, whereas
        // processActivationScan reports 2.
        JSONObject processed = new JSONObject(call("processActivationString", activation("260000000021"), "push-21", "true"));
        assertEquals("push-21", processed.getString("pushID"));
        assertEquals(32, processed.getInt("itc"));
        assertEquals("U1", processed.getString("uid"));
        // Leaving out the push ID makes argument parsing fail instead of falling back to a
        // default.
        assertTrue(refused("processActivationString", activation("260000000021")).contains("Failed to parse parameters"));
    }

    @Test
    public void processActivationScan() throws Exception {
        JSONObject processed = new JSONObject(call("processActivationScan", activation("260000000031"), "push-31"));
        assertEquals("push-31", processed.getString("pushID"));
        assertEquals(2, processed.getInt("itc"));
    }

    @Test
    public void processActivationStringWithRASPData() throws Exception {
        // Unlike processActivationString, the RASP variants take the push ID first, then the
        // activation, the flag and the RASP data; an empty RASP string is refused.
        JSONObject processed = new JSONObject(call("processActivationStringWithRASPData", "push-41", activation("260000000041"), "true", "rasp-41"));
        assertEquals("push-41", processed.getString("pushID"));
        assertEquals("rasp-41", processed.getString("raspData"));
        assertEquals(32, processed.getInt("itc"));
        assertTrue(refused("processActivationStringWithRASPData", "push-41", activation("260000000041"), "true", "")
                .contains("Invalid raspData parameter"));
    }

    @Test
    public void processActivationScanWithRASPData() throws Exception {
        // With the flag false the scan path still reports itc 2, and an empty push ID is refused.
        JSONObject processed = new JSONObject(call("processActivationScanWithRASPData", "push-51", activation("260000000051"), "false", "rasp-51"));
        assertEquals("rasp-51", processed.getString("raspData"));
        assertEquals(2, processed.getInt("itc"));
        assertTrue(refused("processActivationScanWithRASPData", "", activation("260000000051"), "false", "rasp-51")
                .contains("Null or empty pushID parameter."));
    }

    @Test
    public void getActivationTSN() throws Exception {
        // When one activation holds two serials, getActivationTSN gives only the first.
        assertEquals("260000000061", call("getActivationTSN", processed("260000000061", "260000000062")));
    }

    @Test
    public void getActivationTSNs() throws Exception {
        String processed = processed("260000000071", "260000000072");
        // The second argument is the number of serials wanted. The reply lists them in activation
        // order as bracketed text inside returnMessage, and an empty count is refused.
        JSONObject reply = new JSONObject(call("getActivationTSNs", processed, "2"));
        assertEquals("0", reply.getString("returnCode"));
        assertEquals("[260000000071,260000000072]", reply.getString("returnMessage"));
        assertTrue(refused("getActivationTSNs", processed, "").contains("Null or empty numTokens parameter."));
    }

    @Test
    public void getActivationDetails() throws Exception {
        JSONObject reply = new JSONObject(call("getActivationDetails", processed("260000000081")));
        // activationDetails is itself a JSON string inside the reply, so it is parsed a second
        // time; it carries the uid, gid and push ID but no tokens field.
        JSONObject details = new JSONObject(reply.getString("activationDetails"));
        assertEquals("U1", details.getString("uid"));
        assertEquals("G1", details.getString("gid"));
        assertEquals("push-1", details.getString("pushID"));
        assertFalse(details.has("tokens"));
    }

    @Test
    public void getEzTokenAccountPlain() throws Exception {
        // The plain account deserialises to an EzAccount with the same serial, and a serial that
        // was never activated is refused with that serial in the message.
        assertEquals("260000000091", plain(account("260000000091")).getAccountSerialNumber());
        assertTrue(refused("getEzTokenAccount", "269999999999").contains("269999999999"));
    }

    @Test
    public void getEzTokenAccountWithAKey() throws Exception {
        account("260000000101");
        // With a key argument the account comes back encrypted, and
        // EzTokenSDK.loadEncryptedEzTokenAccount opens it with the same key.
        String encrypted = call("getEzTokenAccount", "260000000101", "acc-key");
        assertEquals("260000000101", EzTokenSDK.loadEncryptedEzTokenAccount(encrypted, "acc-key").getAccountSerialNumber());
    }

    // ---- PIN

    @Test
    public void setupPINPlain() throws Exception {
        String token = call("setupPIN", account("260000000111"), PIN);
        call("getOTPWithPIN", token, PIN);
        // A serialised Date is valid Base64 Java serialisation but not an EzAccount, so setupPIN
        // fails while turning it into an account and reports the retrieval error.
        ByteArrayOutputStream notAnAccount = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(notAnAccount)) {
            out.writeObject(new Date(0));
        }
        String refusal = refused("setupPIN", Base64.getEncoder().encodeToString(notAnAccount.toByteArray()), PIN);
        assertTrue(refusal, refusal.startsWith("Error retrieving EzAccount object: "));
    }

    @Test
    public void setupPINWithAKey() throws Exception {
        account("260000000121");
        String encrypted = call("getEzTokenAccount", "260000000121", "acc-key");
        // For encrypted input the key goes last in both setupPIN and getOTPWithPIN, and the
        // returned token is passed back with the same key.
        String token = call("setupPIN", encrypted, PIN, "acc-key");
        call("getOTPWithPIN", token, PIN, "acc-key");
    }

    @Test
    public void changePINPlain() throws Exception {
        String token = token("260000000131");
        // A wrong current PIN is refused. After a change the new PIN works on the returned string,
        // and the old PIN is refused on it.
        assertTrue(refused("changePIN", token, "999999", "654321").contains("Invalid PIN"));
        String changed = call("changePIN", token, PIN, "654321");
        call("getOTPWithPIN", changed, "654321");
        assertTrue(refused("getOTPWithPIN", changed, PIN).contains("Invalid PIN"));
    }

    @Test
    public void changePINWithAKey() throws Exception {
        token("260000000141");
        String encrypted = call("getEzTokenAccount", "260000000141", "acc-key");
        // changePIN accepts PIN here, so the account fetched again by serial after token() already
        // has its PIN set up.
        String changed = call("changePIN", encrypted, PIN, "654321", "acc-key");
        call("getOTPWithPIN", changed, "654321", "acc-key");
    }

    // ---- OTP

    @Test
    public void getOTP() throws Exception {
        String token = token("260000000151");
        // The reply is JSON holding the otp and the updated account string under EzAccount.
        JSONObject first = new JSONObject(call("getOTP", token));
        assertEquals(6, first.getString("otp").length());
        // The state travels in the account string: the same string gives the same OTP, the returned one the next.
        assertEquals(first.getString("otp"), new JSONObject(call("getOTP", token)).getString("otp"));
        assertNotEquals(first.getString("otp"), new JSONObject(call("getOTP", first.getString("EzAccount"))).getString("otp"));
    }

    @Test
    public void getOTPWithPIN() throws Exception {
        String token = token("260000000161");
        JSONObject reply = new JSONObject(call("getOTPWithPIN", token, PIN));
        // getOTPWithPIN on the same input string gives the same OTP as getOTP, so checking the PIN
        // does not change which OTP is produced.
        assertEquals(new JSONObject(call("getOTP", token)).getString("otp"), reply.getString("otp"));
        assertTrue(refused("getOTPWithPIN", token, "999999").contains("Invalid PIN"));
    }

    @Test
    public void getSignatureOTP() throws Exception {
        String token = token("260000000171");
        // Both calls use the same token string, so the differing OTPs come from the changed
        // sigdata value alone. An empty sigdata list is refused with exactly the message text
        // checked below.
        String otp = new JSONObject(call("getSignatureOTP", token, "{\"sigdata\":[\"100.00\",\"ACC1\"]}")).getString("otp");
        assertNotEquals(otp, new JSONObject(call("getSignatureOTP", token, "{\"sigdata\":[\"100.00\",\"ACC2\"]}")).getString("otp"));
        assertEquals("Invalid signature parameter count.", refused("getSignatureOTP", token, "{\"sigdata\":[]}"));
    }

    @Test
    public void getSignatureOTPWithPIN() throws Exception {
        String token = token("260000000181");
        String sigdata = "{\"sigdata\":[\"100.00\",\"ACC1\"]}";
        JSONObject reply = new JSONObject(call("getSignatureOTPWithPIN", token, PIN, sigdata));
        // The PIN-checked variant gives the same signature OTP as the plain one for the same
        // string and values.
        assertEquals(new JSONObject(call("getSignatureOTP", token, sigdata)).getString("otp"), reply.getString("otp"));
        assertTrue(refused("getSignatureOTPWithPIN", token, "999999", sigdata).contains("Invalid PIN"));
    }

    // ---- Fingerprint

    @Test
    public void isTouchAuthSupported() throws Exception {
        // The expected codes are -1 with a refusal when there is no hardware, 1 when there is
        // hardware but nothing enrolled, and 0 when a fingerprint is enrolled. This reply uses the
        // lowercase key returncode, unlike the returnCode of other actions.
        sensor(false, 0);
        assertEquals("{\"returncode\":\"-1\"}", refused("isTouchAuthSupported"));
        sensor(true, 0);
        assertEquals("{\"returncode\":\"1\"}", call("isTouchAuthSupported"));
        sensor(true, 1);
        assertEquals("{\"returncode\":\"0\"}", call("isTouchAuthSupported"));
    }

    @Test
    public void doFingerprintAuth() throws Exception {
        sensor(true, 0);
        // Without enrolled fingerprints the action is refused straight away instead of opening a
        // dialog.
        assertTrue(refused("doFingerprintAuth", "Sign in", "").contains("No fingerprints enrolled"));
        ShadowFingerprintManager sensor = sensor(true, 1);
        // start begins the action without waiting, because the reply comes only after the dialog's
        // scan ends; await later waits for it.
        AppHost.Reply reply = app.start("EzTokenSDKPlugin", "doFingerprintAuth", "Sign in", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sign in", title(dialog));
        // A successful scan on the shadow sensor completes the action with returncode 0 and
        // dismisses the dialog.
        sensor.authenticationSucceeds();
        reply.await();
        assertTrue(reply.ok());
        assertEquals("0", new JSONObject(reply.text()).getString("returncode"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void doFingerprintAuthWithSignature() throws Exception {
        // The key given to init shows up as key in the signed payload checked below.
        call("init", "bank-key");
        String token = token("260000000191");
        ShadowFingerprintManager sensor = sensor(true, 1);
        // Called with only the title, the subtitle and the token, the action is refused with
        // returncode -101 and shows no dialog.
        assertTrue(refused("doFingerprintAuthWithSignature", "Confirm", "", token).contains("\"returncode\":\"-101\""));
        AppHost.Reply reply = app.start("EzTokenSDKPlugin", "doFingerprintAuthWithSignature", "Confirm", "",
                token, "TX-REF-191", "[\"100.00\",\"ACC191\"]", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Confirm", title(dialog));
        sensor.authenticationSucceeds();
        reply.await();
        assertTrue(reply.text(), reply.ok());
        assertFalse(dialog.isShowing());
        // The payload is opened with TestData.openPayload; it holds the serial, the init key, and
        // the reference and values passed as arguments.
        JSONObject payload = TestData.openPayload(new JSONObject(reply.text()).getString("payload"));
        assertEquals("260000000191", payload.getString("sn"));
        assertEquals("bank-key", payload.getString("key"));
        String carried = payload.toString();
        assertTrue(carried, carried.contains("TX-REF-191") && carried.contains("100.00") && carried.contains("ACC191"));
    }

    @Test
    public void fingerprintTimeoutClosesTheDialogWithAnError() throws Exception {
        String token = token("260000000192");
        sensor(true, 1);
        // Runs the same timeout check for both fingerprint actions; each row holds the action name
        // followed by its arguments.
        for (Object[] args : new Object[][] {{"doFingerprintAuth", "Sign in", ""}, {"doFingerprintAuthWithSignature", "Confirm", "", token, "TX", "[\"1.00\"]", ""}}) {
            AppHost.Reply reply = app.start("EzTokenSDKPlugin", (String) args[0], Arrays.copyOfRange(args, 1, args.length));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The pending scan callback is read from a static field of the shadow so the test can
            // send a timeout error, which authenticationSucceeds cannot do.
            FingerprintManager.AuthenticationCallback scan = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
            scan.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, "Timeout");
            // Advances the main looper by 1.5 seconds so that work the plugin posts within that
            // time runs; the reply then fails with returncode -3 and the dialog is closed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            reply.await();
            assertFalse(reply.ok());
            assertEquals("-3", new JSONObject(reply.text()).getString("returncode"));
            assertFalse(dialog.isShowing());
        }
    }

    // ---- Storage

    /** A clean store holding one saved plain account of uid U1. */
    private String saved(String sn) throws Exception {
        // init and a full delete give a known empty store; the activation's uid is U1, so each
        // saved account is filed under U1.
        call("init", "null");
        call("deleteAllEzAccounts");
        String account = account(sn);
        call("saveEzAccount", "", account);
        return account;
    }

    @Test
    public void saveEzAccount() throws Exception {
        call("init", "null");
        call("deleteAllEzAccounts");
        String account = account("260000000201");
        // On success saveEzAccount echoes the saved account string in returnMessage; the first
        // argument is passed empty.
        assertEquals(account, new JSONObject(call("saveEzAccount", "", account)).getString("returnMessage"));
        // uid U1 is stored already
        assertTrue(refused("saveEzAccount", "", account).contains("Error saving EzAccount object"));
    }

    @Test
    public void loadLocalEzAccount() throws Exception {
        String account = saved("260000000211");
        // The lookup is by uid, not serial. An unknown uid gives returnCode -1 through the success
        // path rather than a refusal.
        assertEquals(account, new JSONObject(call("loadLocalEzAccount", "U1")).getString("returnMessage"));
        assertEquals("-1", new JSONObject(call("loadLocalEzAccount", "unknown")).getString("returnCode"));
    }

    @Test
    public void updateEzAccount() throws Exception {
        saved("260000000221");
        String encrypted = call("getEzTokenAccount", "260000000221", "pw");
        // The key comes first, then the encrypted account; afterwards the entry stored for U1 is
        // that encrypted string. A different key is refused with returnCode -1.
        assertEquals("0", new JSONObject(call("updateEzAccount", "pw", encrypted)).getString("returnCode"));
        assertEquals(encrypted, new JSONObject(call("loadLocalEzAccount", "U1")).getString("returnMessage"));
        assertTrue(refused("updateEzAccount", "other-pw", encrypted).contains("\"returnCode\":\"-1\""));
    }

    @Test
    public void deleteEzAccount() throws Exception {
        saved("260000000231");
        // Deletion is by serial, yet afterwards the entry under uid U1 is gone too; deleting again
        // is refused.
        assertEquals("0", new JSONObject(call("deleteEzAccount", "260000000231")).getString("returnCode"));
        assertEquals("-1", new JSONObject(call("loadLocalEzAccount", "U1")).getString("returnCode"));
        assertTrue(refused("deleteEzAccount", "260000000231").contains("\"returnCode\":\"-1\""));
    }

    @Test
    public void deleteAllEzAccounts() throws Exception {
        saved("260000000241");
        assertEquals("0", new JSONObject(call("deleteAllEzAccounts")).getString("returnCode"));
        assertEquals("-1", new JSONObject(call("loadLocalEzAccount", "U1")).getString("returnCode"));
    }

    @Test
    public void getAllUIDs() throws Exception {
        saved("260000000251");
        // Here returnMessage is a JSON array rather than a string, and an empty store is refused
        // with No uids found.
        assertEquals("[\"U1\"]", new JSONObject(call("getAllUIDs")).getJSONArray("returnMessage").toString());
        call("deleteAllEzAccounts");
        assertTrue(refused("getAllUIDs").contains("No uids found."));
    }

    // ---- Logging

    @Test
    public void setLoggingEnabled() throws Exception {
        // Deleting the log file first means the checked text comes only from this test's calls.
        // init writes its done line only while logging is on, and getLogs is refused once the file
        // is gone and logging is off.
        call("deleteLogFile");
        assertTrue(call("setLoggingEnabled", "true", "debug").contains("Logging enabled"));
        call("init", "null");
        assertTrue(call("getLogs").contains("init(context) done"));
        call("deleteLogFile");
        assertTrue(call("setLoggingEnabled", "false").contains("Logging disabled"));
        call("init", "null");
        assertTrue(refused("getLogs").contains("Unable to get logs"));
    }

    @Test
    public void getLogFilePath() throws Exception {
        String path = new JSONObject(call("getLogFilePath")).getString("returnMessage");
        // The path ends in a fixed folder and file name, placed wherever the SDK keeps its logs.
        assertTrue(path, path.endsWith("eztokensdklogs/EzTokenSDK_logs.txt"));
    }

    @Test
    public void getLogs() throws Exception {
        call("setLoggingEnabled", "true");
        call("init", "null");
        // A line logged directly through EzTokenSDK.log appears in getLogs, with its quotes kept
        // inside the JSON returnMessage.
        EzTokenSDK.log("PIN \"set\"", 1);
        assertTrue(new JSONObject(call("getLogs")).getString("returnMessage").contains("PIN \"set\""));
        call("setLoggingEnabled", "false");
    }

    @Test
    public void deleteLogFile() throws Exception {
        call("setLoggingEnabled", "true");
        call("init", "null");
        // With logging on, init creates the file at the path the plugin reports, and deleteLogFile
        // then removes it.
        String path = new JSONObject(call("getLogFilePath")).getString("returnMessage");
        assertTrue(new File(path).exists());
        assertTrue(call("deleteLogFile").contains("Log file cleared/deleted."));
        assertFalse(new File(path).exists());
        call("setLoggingEnabled", "false");
    }
}
