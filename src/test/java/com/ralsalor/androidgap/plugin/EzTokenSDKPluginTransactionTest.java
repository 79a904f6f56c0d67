/*
 * Exercises the plugin's transaction actions against one fixed transaction, given both as plain
 * JSON and as its Base64 QR text. Most tests chain calls: each pulling or signing reply carries a
 * new account string under EzAccount, and that string is passed to the next call. copy() rebuilds
 * the pre-call state so the expected OTP or signature can be computed directly with EzTokenSDK.
 * Online actions return a payload that payload() opens and checks for the token's serial and uid,
 * and the data variants add the SHA-256 hex of the data as an extra signed value, which withHash
 * reproduces.
 */
package com.ralsalor.androidgap.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnenia.sg.clicksMobile.AppHost;
import com.telrinia.sdk.eztoken.EzAccount;
import com.telrinia.sdk.eztoken.EzTokenSDK;
import com.telrinia.sdk.eztoken.TestData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/** EzTokenSDKPlugin's transaction actions (readers, pull, offline and online signing, online signature data, sync), through the app. */
@RunWith(RobolectricTestRunner.class)
public class EzTokenSDKPluginTransactionTest {
    /**
     * The serial every token here is activated under; payload() checks that each server payload
     * names it.
     */
    private static final String SN = "200000000501";
    /**
     * SIGNED lists these two values in their JSON order, which is the array the expected
     * signatures are computed over.
     */
    private static final String VALUES = "{\"amount\":\"100.00\",\"to\":\"12345678\"}";
    private static final String[] SIGNED = {"100.00", "12345678"};
    /** A transaction as the bank sends it, and its QR code text. */
    private static final String TX = "{\"uid\":\"U1\",\"gid\":\"G1\",\"ref\":\"REF-1\",\"authType\":5,\"values\":" + VALUES
            + ",\"txValues\":{\"sigValues\":[" + VALUES + "],\"displayValues\":[{\"Amount\":\"SGD 100.00\",\"To\":\"12345678\"}]}}";
    /**
     * The QR form is only Base64 of the UTF-8 transaction text.
     */
    private static final String QR = Base64.getEncoder().encodeToString(TX.getBytes(StandardCharsets.UTF_8));
    /**
     * What the details readers give for TX in custom mode: each sigValues and displayValues entry
     * becomes a JSON string instead of an object.
     */
    private static final String DETAILS = "{\"txValues\":{\"sigValues\":[\"{\\\"amount\\\":\\\"100.00\\\",\\\"to\\\":\\\"12345678\\\"}\"],"
            + "\"displayValues\":[\"{\\\"Amount\\\":\\\"SGD 100.00\\\",\\\"To\\\":\\\"12345678\\\"}\"]}}";
    /**
     * The reply expected for authType 5 from both auth-type readers.
     */
    private static final String AUTH_TYPE = "{\"returnCode\":\"0\",\"returnMessage\":{\"authTypeCode\":\"5\",\"description\":\"Device Biometric (fingerprint)\"}}";

    private final AppHost app = new AppHost();

    // ---- The bridge, and the flow a user goes through

    private String call(String action, Object... args) throws Exception {
        return app.call("EzTokenSDKPlugin", action, args);
    }

    private String refused(String action, Object... args) throws Exception {
        return app.refused("EzTokenSDKPlugin", action, args);
    }

    /** The plain account string the plugin gives for an activated token with its PIN set. */
    private String token() throws Exception {
        // TestData.token activates SN and sets its PIN outside the plugin, and the plugin then
        // finds that token by serial.
        TestData.token(SN);
        return call("getEzTokenAccount", SN);
    }

    /** The same token state, apart from the plugin's. */
    private static EzAccount copy(String accountString) throws Exception {
        // Deserialising gives a separate EzAccount with the same state, so EzTokenSDK can compute
        // what the plugin should have produced without changing the plugin's copy.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(accountString)))) {
            return (EzAccount) in.readObject();
        }
    }

    private static String[] withHash(String data) throws Exception {
        // The digest is 32 bytes; BigInteger with signum 1 reads it as non-negative, and %064x
        // pads the result to 64 hex digits, keeping the leading zeros that toString(16) would
        // drop.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        return new String[] {SIGNED[0], SIGNED[1], String.format("%064x", new BigInteger(1, digest))};
    }

    /** The server payload of a reply, opened with the test key; it names the token. */
    private static JSONObject payload(String reply) throws Exception {
        JSONObject payload = TestData.openPayload(new JSONObject(reply).getString("payload"));
        assertEquals(SN, payload.getString("sn"));
        assertEquals("U1", payload.getString("uid"));
        return payload;
    }

    /**
     * The updated account string that each reply returns; the next call in a chain is given it.
     */
    private static String account(String reply) throws Exception {
        return new JSONObject(reply).getString("EzAccount");
    }

    // ---- Readers

    @Test
    public void pullReadersGiveTheTransactionsFields() throws Exception {
        // Each pull reader accepts either plain JSON or QR text: a "true" flag goes with QR text
        // and "false" with plain JSON, and getTransactionPullGid reads QR text without a flag.
        assertEquals("U1", call("getTransactionPullUid", TX, "false"));
        assertEquals("G1", call("getTransactionPullGid", QR));
        assertEquals("REF-1", call("getTransactionPullRef", QR, "true"));
        assertEquals(AUTH_TYPE, call("getTxAuthSecurityType", TX, "false"));
        // Here txValues comes back as a quoted string of the values, whereas the offline variant
        // gives an object.
        assertEquals("{\"txValues\":" + JSONObject.quote(VALUES) + "}", call("getTransactionValues", TX));
        assertEquals(DETAILS, call("getTransactionDetails", TX, "true"));
        assertEquals("Invalid isCustomTransactionJSON parameter.", refused("getTransactionDetails", TX, "yes"));
    }

    @Test
    public void offlineReadersGiveTheQrCodesFields() throws Exception {
        assertEquals("U1", call("getOfflineTransactionUid", QR));
        assertEquals("G1", call("getOfflineTransactionGid", TX, "false"));
        assertEquals("REF-1", call("getOfflineTransactionRef", QR, "true"));
        assertEquals(AUTH_TYPE, call("getOfflineTxAuthSecurityType", QR));
        // The flag is read case-insensitively: TRUE works, while yes is refused with a message
        // that ends in a space.
        assertEquals("{\"txValues\":" + VALUES + "}", call("getOfflineTransactionValues", QR, "TRUE"));
        assertEquals(DETAILS, call("getOfflineTransactionDetails", QR, "true"));
        assertEquals("Invalid isFromQRCodeScan parameter. ", refused("getOfflineTransactionValues", QR, "yes"));
    }

    @Test
    public void serialNumbersOfAUidOldestFirstAndTheOfflineOnes() throws Exception {
        // The first activation sets offline to false and the second leaves it unset. The pull list
        // gives all three serials oldest first, and the offline list gives only the second
        // activation's two.
        TestData.activate(TestData.provisioning("200000000511").put("uid", "U-SN").put("offline", false));
        TestData.activate(TestData.provisioning("200000000512", "200000000513").put("uid", "U-SN"));
        assertEquals("{\"returnCode\":\"0\",\"returnMessage\":[\"200000000511\",\"200000000512\",\"200000000513\"]}", call("getTransactionPullSnos", "U-SN"));
        assertEquals("{\"returnCode\":\"0\",\"returnMessage\":[\"200000000512\",\"200000000513\"]}", call("getOfflineTransactionPullSnos", "U-SN"));
        // A uid with no tokens gives returnCode -99.
        assertEquals("{\"returnCode\":\"-99\",\"returnMessage\":\"Unable to get user token serial numbers\"}", refused("getTransactionPullSnos", "U-NONE"));
    }

    @Test
    public void detailsKeepQuotesEmptyEntriesAndSeveralEntriesWhenSigned() throws Exception {
        JSONObject tx = TestData.transaction();
        JSONArray sigValues = tx.getJSONObject("txValues").getJSONArray("sigValues");
        // A value holding an apostrophe, quotes and a slash checks that the details text gives it
        // back unchanged.
        sigValues.getJSONObject(0).put("to", "Tom's \"Shop\" 12/05");
        String offline = call("getOfflineTransactionDetails", TestData.qr(tx), "true");
        // Parsing the inner string and serialising it again must give the original entry exactly.
        assertEquals(sigValues.getString(0), new JSONObject(new JSONObject(offline).getJSONObject("txValues").getJSONArray("sigValues").getString(0)).toString());
        String acct = token();
        String plain = new JSONObject().put("txValues", tx.getJSONObject("txValues")).toString();
        // Details from the pull reader, the offline reader and a raw txValues object all sign to
        // the same values list; acct is replaced with the reply's account after each round.
        for (String details : new String[] {call("getTransactionDetails", tx.toString(), "true"), offline, plain}) {
            String reply = call("signTransactionDetails", acct, "tx-data", TestData.PIN, "1", "", details);
            assertEquals(sigValues.toString(), payload(reply).getJSONArray("values").toString());
            acct = account(reply);
        }
        // Replacing the first display entry with an empty object shows that an empty entry is kept
        // as the string {} rather than dropped.
        tx.getJSONObject("txValues").getJSONArray("displayValues").put(0, new JSONObject());
        assertTrue(call("getOfflineTransactionDetails", TestData.qr(tx), "true").contains("\"displayValues\":[\"{}\","));
    }

    // ---- Pulling: the token's OTP with the reference, for the server

    @Test
    public void pullActionsSendTheTokensOtpWithTheReference() throws Exception {
        String acct = token();
        // The payload's OTP must equal getOTP on a copy taken from the same pre-call string, which
        // is why acct is replaced only after the check.
        String reply = call("pullTransactionDetails", acct, "REF-1");
        JSONObject sent = payload(reply);
        assertEquals(EzTokenSDK.getOTP(copy(acct)), sent.getString("otp"));
        assertEquals("REF-1", sent.getString("ref"));

        acct = account(reply);
        reply = call("pullTransactionDetailsWithPIN", acct, TestData.PIN, "REF-2");
        assertEquals(EzTokenSDK.getOTP(copy(acct)), payload(reply).getString("otp"));
        assertEquals("REF-2", payload(reply).getString("ref"));

        acct = account(reply);
        reply = call("pullTransactionDetailsWithRASPData", acct, "DEV-1", "REF-3", "", "rasp-1");
        sent = payload(reply);
        assertEquals(EzTokenSDK.getOTP(copy(acct)), sent.getString("otp"));
        assertEquals("REF-3 DEV-1 rasp-1", sent.getString("ref") + " " + sent.getString("deviceSerial") + " " + sent.getString("raspData"));

        acct = account(reply);
        // An empty device serial leaves deviceSerial out of the payload entirely.
        reply = call("pullTransactionDetailsWithPINAndRASPData", acct, "", "REF-4", "", "rasp-2");
        sent = payload(reply);
        assertEquals(EzTokenSDK.getOTP(copy(acct)), sent.getString("otp"));
        assertEquals("REF-4 rasp-2", sent.getString("ref") + " " + sent.getString("raspData"));
        assertFalse(sent.has("deviceSerial"));

        // An empty reference is refused with returnCode -99.
        assertEquals("{\"returnCode\":\"-99\",\"returnMessage\":\"Null or empty txref parameter\"}",
                refused("pullTransactionDetailsWithRASPData", account(reply), "", "", "", "rasp-3"));
    }

    // ---- Offline signing: the token's OTP over the values (and the data's hash)

    @Test
    public void offlineSigningGivesTheTokensSignatureOverTheValues() throws Exception {
        String acct = token();
        // Offline signing returns the OTP directly, not a payload: it is computed over SIGNED, or
        // over SIGNED plus the data's hash for the data variants.
        String reply = call("signOfflineTransaction", acct, VALUES);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), SIGNED), new JSONObject(reply).getString("otp"));

        acct = account(reply);
        reply = call("signOfflineTransactionWithPIN", acct, TestData.PIN, VALUES);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), SIGNED), new JSONObject(reply).getString("otp"));

        acct = account(reply);
        reply = call("signOfflineTransactionWithData", acct, "data-1", VALUES);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), withHash("data-1")), new JSONObject(reply).getString("otp"));

        acct = account(reply);
        reply = call("signOfflineTransactionWithDataWithPIN", acct, "data-2", TestData.PIN, VALUES);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), withHash("data-2")), new JSONObject(reply).getString("otp"));

        acct = account(reply);
        // signOfflineTransactionDetails takes the details text made by the offline reader, so
        // those two actions chain together.
        reply = call("signOfflineTransactionDetails", acct, TestData.PIN, "data-3", call("getOfflineTransactionDetails", QR, "true"));
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), withHash("data-3")), new JSONObject(reply).getString("otp"));

        // A wrong PIN is refused with the PIN error appended to a fixed prefix.
        assertEquals("Error unable to sign offline transaction: Invalid PIN",
                refused("signOfflineTransactionWithPIN", account(reply), "000000", VALUES));
    }

    // ---- Online signing: the token's signature with the inputs, for the server

    @Test
    public void onlineSigningSendsTheSignatureWithTheInputs() throws Exception {
        String acct = token();
        // After the account come the transaction data, the status and the values; the payload
        // carries the signature, the data, the status as a number and the values as an array.
        String reply = call("signTransaction", acct, "tx-data", "1", VALUES);
        JSONObject sent = payload(reply);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), SIGNED), sent.getString("signature"));
        assertEquals("tx-data 1 [" + VALUES + "]", sent.getString("txData") + " " + sent.getInt("txStatus") + " " + sent.getJSONArray("values"));

        acct = account(reply);
        reply = call("signTransactionWithPIN", acct, "tx-data", TestData.PIN, "2", VALUES);
        sent = payload(reply);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), SIGNED), sent.getString("signature"));
        assertEquals("tx-data 2", sent.getString("txData") + " " + sent.getInt("txStatus"));

        acct = account(reply);
        reply = call("signTransactionWithData", acct, "tx-data", "1", "doc-1", VALUES);
        sent = payload(reply);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), withHash("doc-1")), sent.getString("signature"));
        // dataHash is the third element that withHash computes, the hex SHA-256 of the data.
        assertEquals(withHash("doc-1")[2], sent.getString("dataHash"));

        acct = account(reply);
        reply = call("signTransactionWithDataWithPIN", acct, "tx-data", TestData.PIN, "1", "doc-2", VALUES);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), withHash("doc-2")), payload(reply).getString("signature"));

        acct = account(reply);
        reply = call("signTransactionDetails", acct, "tx-data", TestData.PIN, "2", "doc-3", DETAILS);
        sent = payload(reply);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), withHash("doc-3")), sent.getString("signature"));
        assertEquals("tx-data 2 [" + VALUES + "]", sent.getString("txData") + " " + sent.getInt("txStatus") + " " + sent.getJSONArray("values"));

        acct = account(reply);
        // With empty data the RASP variant signs over SIGNED alone, without a hash, and its
        // payload adds the device serial, reference, status, auth type and RASP data.
        reply = call("signTransactionDetailsWithRASPData", acct, "DEV-1", "REF-1", "1", "", DETAILS, "", "5", "rasp-1");
        sent = payload(reply);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), SIGNED), sent.getString("signature"));
        assertEquals("DEV-1 REF-1 1 5 rasp-1", sent.getString("deviceSerial") + " " + sent.getString("ref") + " "
                + sent.getInt("txStatus") + " " + sent.getInt("authType") + " " + sent.getString("raspData"));

        // A txStatus other than 1 or 2 is refused.
        assertEquals("{\"returnCode\":\"-99\",\"returnMessage\":\"Invalid txStatus parameter. txStatus Value must be 1 or 2.\"}",
                refused("signTransactionDetailsWithRASPData", account(reply), "DEV-1", "REF-1", "3", "", DETAILS, "", "5", "rasp-1"));
    }

    @Test
    public void malformedTxValuesGetTheConversionFailure() throws Exception {
        String acct = token();
        // Dropping the last brace makes the details invalid JSON.
        String broken = DETAILS.substring(0, DETAILS.length() - 1);
        String online = refused("signTransactionDetails", acct, "tx-data", TestData.PIN, "1", "", broken);
        assertTrue(online, online.startsWith("Failed to sign transactionDetails: "));
        // Unlike the raw txValues accepted earlier, this valid JSON lists displayValues before
        // sigValues, and it is refused with the same prefix.
        String sigValuesLast = "{\"txValues\":{\"displayValues\":[{\"Amount\":\"SGD 100.00\"}],\"sigValues\":[" + VALUES + "]}}";
        online = refused("signTransactionDetails", acct, "tx-data", TestData.PIN, "1", "", sigValuesLast);
        assertTrue(online, online.startsWith("Failed to sign transactionDetails: "));
        String offline = refused("signOfflineTransactionDetails", acct, TestData.PIN, "", broken);
        assertTrue(offline, offline.startsWith("Failed to sign transactionDetails: "));
        String rasp = refused("signTransactionDetailsWithRASPData", acct, "", "REF-1", "1", "", broken, "", "5", "rasp-1");
        // The RASP variant reports broken details as a txValues problem with returnCode -99.
        assertTrue(rasp, rasp.startsWith("{\"returnCode\":\"-99\",\"returnMessage\":\"Null or empty txValues parameter "));
    }

    // ---- Online signature data and token sync

    @Test
    public void onlineSignatureDataSignsTheFieldsOrTheRequest() throws Exception {
        String acct = token();
        // Given a field list, the signature covers those fields, and the payload carries the data
        // and the fields.
        String reply = call("generateOnlineSignatureData", acct, "pay-req", new JSONArray(SIGNED));
        JSONObject sent = payload(reply);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), SIGNED), sent.getString("signature"));
        assertEquals("pay-req " + new JSONArray(SIGNED), sent.getString("txData") + " " + sent.getJSONArray("fields"));

        acct = account(reply);
        // Without fields the RASP variant signs over the request text alone, as a one-element
        // array.
        reply = call("generateOnlineSignatureDataWithRASPData", acct, "pay-req", "", "", "5", "rba-ref", "rba-tx", "rasp-1");
        sent = payload(reply);
        assertEquals(EzTokenSDK.getSignatureOTP(copy(acct), new String[] {"pay-req"}), sent.getString("signature"));
        assertEquals("pay-req 5 rba-ref rba-tx rasp-1", sent.getString("txData") + " " + sent.getInt("authType") + " "
                + sent.getString("rbaRefId") + " " + sent.getString("rbaTxId") + " " + sent.getString("raspData"));

        // An empty RASP string is refused with returnCode -99.
        assertEquals("{\"returnCode\":\"-99\",\"returnMessage\":\"Invalid raspData parameter. Cannot be null or empty\"}",
                refused("generateOnlineSignatureDataWithRASPData", account(reply), "pay-req", "", "", "5", "rba-ref", "rba-tx", ""));
    }

    @Test
    public void synchronizeTokenSendsTwoConsecutiveOtps() throws Exception {
        String acct = token();
        JSONObject sent = payload(call("synchronizeToken", acct, "sec-token"));
        EzAccount same = copy(acct);
        // Both expected OTPs come from one copy in left-to-right order, so they are two
        // consecutive OTPs from the pre-call state.
        assertEquals("[\"" + EzTokenSDK.getOTP(same) + "\",\"" + EzTokenSDK.getOTP(same) + "\"]", sent.getJSONArray("otps").toString());
        assertEquals("sec-token", sent.getString("securityToken"));
    }
}
