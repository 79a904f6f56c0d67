/*
 * Tests how EzTokenSDK reads a transaction from plain JSON text and from its Base64 QR form, lists
 * token serial numbers by user id, and builds signatures and encrypted payloads from token state.
 * Each signing test first saves the token's state with getEzTokenAccount, lets the SDK call
 * advance the token, then reloads the saved state into a fresh account to recompute the expected
 * OTP or signature. TestData supplies the activated tokens and the sample transaction, and opens
 * the payloads with the server key.
 */
package com.telrinia.sdk.eztoken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.telrinia.sdk.eztoken.exception.EzException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class EzTokenSDKTransactionTest {
    /**
     * The flat values of TestData.transaction in their text order (to, amount, currency), which
     * every signature over those values covers.
     */
    private static final String[] SIGNED = {"12345678", "100.00", "SGD"};

    @Test
    public void readersReadOneTransactionInBothFormsInTextOrderAndRefuseAMissingField() throws Exception {
        JSONObject tx = TestData.transaction();
        String plain = tx.toString();
        String qr = TestData.qr(tx);
        // With isFromQRCode true the text is read as Base64 first; passing true with plain JSON
        // makes the last assertion in this test fail with EzException.
        assertEquals("U1", EzTokenSDK.getTransactionPullUid(qr, true));
        assertEquals("G1", EzTokenSDK.getTransactionPullGid(plain, false));
        assertEquals("REF-1", EzTokenSDK.getTransactionPullRef(plain, false));
        assertEquals("U1", EzTokenSDK.getOfflineTransactionUid(plain, false));
        assertEquals("G1", EzTokenSDK.getOfflineTransactionGid(qr, true));
        assertEquals("REF-1", EzTokenSDK.getOfflineTransactionRef(qr, true));
        assertEquals(5, EzTokenSDK.getTxAuthSecurityType(plain));
        assertEquals(5, EzTokenSDK.getOfflineTxAuthSecurityType(qr));
        // Keys keep the order of the JSON text, not alphabetical order, so the signed fields come
        // out as to, amount, currency.
        assertEquals(Arrays.asList("to", "amount", "currency"), new ArrayList<>(EzTokenSDK.getTransactionValues(plain).keySet()));
        assertEquals(EzTokenSDK.getTransactionValues(plain), EzTokenSDK.getOfflineTransactionValues(qr, true));

        // With the custom flag true, each sigValues group is paired with the displayValues group
        // at the same index, giving one map per group.
        ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> custom = EzTokenSDK.getTransactionDetails(plain, true);
        assertEquals("[{{to=12345678}={To account=12345678}}, {{amount=100.00, currency=SGD}={Amount=SGD 100.00}}]", custom.toString());
        assertEquals(custom, EzTokenSDK.getOfflineTransactionDetails(qr, true));
        // With the flag false there is a single pair: the flat values mapped to themselves.
        assertEquals("[{{to=12345678, amount=100.00, currency=SGD}={to=12345678, amount=100.00, currency=SGD}}]",
                EzTokenSDK.getTransactionDetails(plain, false).toString());
        tx.remove("txValues");
        // The false path reads only "values", so dropping txValues leaves its result unchanged.
        assertEquals(EzTokenSDK.getTransactionDetails(plain, false), EzTokenSDK.getOfflineTransactionDetails(tx.toString(), false));

        // At this point both txValues and ref are gone, so the custom-details reader has two
        // fields missing.
        tx.remove("ref");
        assertThrows(EzException.class, () -> EzTokenSDK.getTransactionPullRef(tx.toString(), false));
        assertThrows(EzException.class, () -> EzTokenSDK.getTransactionDetails(tx.toString(), true));
        assertThrows(EzException.class, () -> EzTokenSDK.getOfflineTransactionUid(plain, true));
    }

    @Test
    public void serialNumbersByUidOldestFirstAndTheOfflineListOnlyOfflineTokens() throws Exception {
        // Three tokens share uid U-S; only the middle one, ending in 2, is created with offline
        // false.
        for (String sn : new String[] {"216666666661", "216666666662", "216666666663"}) {
            TestData.activate(TestData.provisioning(sn).put("uid", "U-S").put("offline", !sn.endsWith("2")));
            // Spaces the activations apart in time, which the oldest-first order relies on.
            Thread.sleep(5);
        }
        // The oldest token, forgotten and read back, comes last in memory but stays first.
        String oldest = EzTokenSDK.getEzTokenAccount("216666666661", "k");
        EzTokenSDK.deleteEzAccount("216666666661");
        EzTokenSDK.loadEncryptedEzTokenAccount(oldest, "k");
        assertArrayEquals(new String[] {"216666666661", "216666666662", "216666666663"}, EzTokenSDK.getTransactionPullSnos("U-S"));
        assertArrayEquals(new String[] {"216666666661", "216666666663"}, EzTokenSDK.getOfflineTransactionSnos("U-S"));
        // An unknown uid gives an empty array rather than null.
        assertEquals(0, EzTokenSDK.getTransactionPullSnos("unknown").length);
    }

    @Test
    public void offlineSignatureIsTheOtpOfTheSameStateOverTheValuesAndTheDataChangesIt() throws Exception {
        EzAccount account = TestData.token("217777777771");
        // The saved state still holds the counter from before signing, so a copy reloaded from it
        // gives the same OTP that signing uses.
        String before = state(account);
        LinkedHashMap<String, String> values = EzTokenSDK.getTransactionValues(TestData.transaction().toString());
        String signed = EzTokenSDK.signOfflineTransaction(account, values);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(before), SIGNED), signed);
        // The PIN-checked overload, given the two sigValues groups, flattens them back to the same
        // three values in the same order and so yields the same signature.
        assertEquals(signed, EzTokenSDK.signOfflineTransaction(copy(before), TestData.PIN, EzTokenSDK.getTransactionDetails(TestData.transaction().toString(), true)));

        String withData = EzTokenSDK.signOfflineTransactionWithData(copy(before), "data", TestData.PIN, values);
        assertNotEquals(signed, withData);
        // With data, the lowercase hex SHA-256 of that data is signed as a fourth field after the
        // values.
        assertEquals(EzTokenSDK.getSignatureOTP(copy(before), new String[] {"12345678", "100.00", "SGD", sha256("data")}), withData);
        assertNotEquals(withData, EzTokenSDK.signOfflineTransactionWithData(copy(before), "other", values));

        // An empty value map is refused, and so is 999999, which differs from TestData.PIN.
        assertThrows(EzException.class, () -> EzTokenSDK.signOfflineTransaction(account, new LinkedHashMap<String, String>()));
        assertThrows(EzException.class, () -> EzTokenSDK.signOfflineTransaction(account, "999999", values));
    }

    @Test
    public void pullAndSyncPayloadsHoldTheInputsAndOtpsOfTheTokenState() throws Exception {
        EzAccount account = TestData.token("218888888881");
        // The key passed here comes back as the payload's "key" field; 2048 matches the size of
        // the ezm.cer key.
        EzTokenSDK.init(RuntimeEnvironment.getApplication(), "init-key", 2048);
        String before = state(account);
        JSONObject pull = TestData.openPayload(EzTokenSDK.pullTransactionDetails(account, "DEV-1", "REF-1", TestData.cert(), "rasp"));
        assertEquals("218888888881 U1 G1 init-key REF-1 DEV-1 rasp", String.join(" ", pull.getString("sn"), pull.getString("uid"),
                pull.getString("gid"), pull.getString("key"), pull.getString("ref"), pull.getString("deviceSerial"), pull.getString("raspData")));
        // The pull payload carries the first OTP of the saved state.
        assertEquals(EzTokenSDK.getOTP(copy(before)), pull.getString("otp"));
        // Passing 999999, which is not TestData.PIN, in the second position makes the call fail.
        assertThrows(EzException.class, () -> EzTokenSDK.pullTransactionDetails(account, "999999", "REF-1", TestData.cert()));

        // The pull moved the counter on, so the state is saved again before the next call.
        before = state(account);
        JSONObject sync = TestData.openPayload(EzTokenSDK.synchronizeToken(account, "security-token", TestData.cert()));
        EzAccount copy = copy(before);
        // Each getOTP call advances the copy, so the two entries are consecutive OTPs in the order
        // they were generated.
        assertEquals("[\"" + EzTokenSDK.getOTP(copy) + "\",\"" + EzTokenSDK.getOTP(copy) + "\"]", sync.getJSONArray("otps").toString());
        assertEquals("security-token", sync.getString("securityToken"));
    }

    @Test
    public void signingAndOnlineSignaturePayloadsHoldTheInputsAndTheSignatureOfTheTokenState() throws Exception {
        EzAccount account = TestData.token("219999999991");
        String before = state(account);
        JSONObject signed = TestData.openPayload(EzTokenSDK.signTransactionWithData(account, "DEV-1", "REF-1",
                EzTokenSDK.getTransactionDetails(TestData.transaction().toString(), true), 1, "ref data", TestData.cert(), 5, "rasp"));
        assertEquals("219999999991", signed.getString("sn"));
        // "values" keeps the sigValues groups as separate JSON objects, not the flattened list.
        assertEquals("[{\"to\":\"12345678\"},{\"amount\":\"100.00\",\"currency\":\"SGD\"}]", signed.getJSONArray("values").toString());
        assertEquals("REF-1 DEV-1 1 5 rasp " + sha256("ref data"), String.join(" ", signed.getString("ref"), signed.getString("deviceSerial"),
                signed.getString("txStatus"), signed.getString("authType"), signed.getString("raspData"), signed.getString("dataHash")));
        // The signature covers the flattened values followed by the hash of the reference data.
        assertEquals(EzTokenSDK.getSignatureOTP(copy(before), new String[] {"12345678", "100.00", "SGD", sha256("ref data")}), signed.getString("signature"));

        before = state(account);
        JSONObject plain = TestData.openPayload(EzTokenSDK.signTransaction(account, "tx data", TestData.PIN,
                EzTokenSDK.getTransactionValues(TestData.transaction().toString()), 2, TestData.cert()));
        assertEquals("tx data", plain.getString("txData"));
        // Plain signing keeps txData as given and adds no dataHash field.
        assertFalse(plain.has("dataHash"));
        assertEquals(EzTokenSDK.getSignatureOTP(copy(before), SIGNED), plain.getString("signature"));

        before = state(account);
        JSONObject online = TestData.openPayload(EzTokenSDK.generateOnlineSignatureData(account, "request", new String[] {"f1", "f2"},
                TestData.cert(), 3, "rasp", "rba-ref", "rba-tx"));
        assertEquals("request [\"f1\",\"f2\"] 3 rasp rba-ref rba-tx", String.join(" ", online.getString("txData"), online.getJSONArray("fields").toString(),
                online.getString("authType"), online.getString("raspData"), online.getString("rbaRefId"), online.getString("rbaTxId")));
        assertEquals(EzTokenSDK.getSignatureOTP(copy(before), new String[] {"f1", "f2"}), online.getString("signature"));
        before = state(account);
        // With null fields the signature covers the txData string alone.
        JSONObject overData = TestData.openPayload(EzTokenSDK.generateOnlineSignatureData(account, "tx data", null, TestData.cert()));
        assertEquals(EzTokenSDK.getSignatureOTP(copy(before), new String[] {"tx data"}), overData.getString("signature"));
    }

    @Test
    public void aCertificateOfAnotherKeySizeOrUnreadableIsRefused() throws Exception {
        EzAccount account = TestData.token("219999999992");
        // Eight bytes that form no certificate are refused.
        assertThrows(EzException.class, () -> EzTokenSDK.pullTransactionDetails(account, "REF-1", new ByteArrayInputStream(new byte[8])));
        // After re-init with 3072, the 2048-bit ezm.cer no longer matches and is refused.
        EzTokenSDK.init(RuntimeEnvironment.getApplication(), null, 3072);
        try {
            assertThrows(EzException.class, () -> EzTokenSDK.synchronizeToken(account, "security-token", TestData.cert()));
        } finally {
            // Restores 2048 even when the assertion fails, so later calls still match the
            // certificate.
            EzTokenSDK.init(RuntimeEnvironment.getApplication(), null, 2048);
        }
    }

    private static String state(EzAccount account) throws Exception {
        // Exports the token encrypted under "k" as a string, a snapshot of its counter at this
        // point.
        return EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber(), "k");
    }

    private static EzAccount copy(String state) throws Exception {
        // Loads a snapshot into an account whose counter starts where the snapshot was taken, so
        // it repeats what the original produced after that point.
        return EzTokenSDK.loadEncryptedEzTokenAccount(state, "k");
    }

    private static String sha256(String data) throws Exception {
        // %064x pads with zeros to 64 lowercase hex digits, which BigInteger alone drops when the
        // hash starts with zero bits.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"))));
    }
}
