package com.telrinia.sdk.eztoken;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.sdk.mobilesofttoken.client.stmAuthSDK.Device;
import com.sdk.mobilesofttoken.client.stmAuthSDK.otp.TokenProvisioner;
import com.telrinia.sdk.eztoken.db.AccountStore;
import com.telrinia.sdk.eztoken.exception.EzException;
import com.telrinia.sdk.eztoken.logging.EzTokenLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * Facade of the token SDK: set-up, activation, accounts, PIN, OTP, storage, logging and
 * fingerprint. All members are static; the accounts it activated, loaded or changed are kept in
 * memory by serial number.
 */
public class EzTokenSDK
{
	private static final String VERSION = "1.5.9.20";
	private static final SecureRandom random = new SecureRandom();
	// RSA-OAEP with SHA-256 for both the digest and MGF1, named in full so every provider agrees.
	private static final OAEPParameterSpec OAEP_SHA256 = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);

	private static Context appContext;
	private static AccountStore accountStore;
	private static String initKey;
	private static int dataKeySize = 2048;
	private static int tokenITC = 2;
	private static boolean arch32Mode;
	private static EzFingerprintManager activeFingerprint;
	// Insertion order is kept, so accounts made in the same millisecond stay in activation order.
	private static final Map<String, EzAccount> accounts = Collections.synchronizedMap(new LinkedHashMap<String, EzAccount>());

	/**
	 * Receives the result of a fingerprint scan: 0 success, 1 and -1 failure, 2 help, -3 error.
	 */
	public static abstract class AbsFingerprint
	{
		protected final Context context;

		public AbsFingerprint(Context context) {
			this.context = context;
		}

		public abstract void fingerprintAuthenticated(int returnCode, String returnMessage);
	}

	// ---- Set-up

	/**
	 * Keeps the context and opens the account store and the logger. The key and key size of
	 * init(context, key, dataKeySize) stay as they are.
	 */
	public static void init(Context context) throws EzException {
		if (context == null) {
			throw new EzException("init null context argument");
		}
		appContext = context;
		EzTokenLogger.getInstance(context);
		accountStore = AccountStore.getInstance2(context);
		log("init(context) done", 1);
	}

	/**
	 * Also keeps the key every server payload carries and the RSA key size the ezm.cer
	 * certificate must have.
	 */
	public static void init(Context context, String key, int dataKeySize) throws EzException {
		init(context);
		initKey = key;
		EzTokenSDK.dataKeySize = dataKeySize;
	}

	public static String getVersion() {
		return VERSION;
	}

	public static String generatePushID() {
		return UUID.randomUUID().toString();
	}

	public static void setTokenITC(int itc) throws EzException {
		if (itc != 2 && itc != 32) {
			throw new EzException("Token ITC must be 2 or 32, not " + itc);
		}
		tokenITC = itc;
	}

	public static void set32BitArchMode(boolean mode) {
		arch32Mode = mode;
	}

	// ---- Logging

	public static void log(String message, int level) {
		if (EzTokenLogger.enabled && appContext != null) {
			EzTokenLogger.getInstance(appContext).log(message, level);
		}
	}

	public static void setLoggingEnabled(Context context, boolean enabled, int mode) {
		EzTokenLogger.enabled = enabled;
		EzTokenLogger.getInstance(context).setLogLevel(mode);
	}

	public static String getLogFilePath(Context context) {
		return EzTokenLogger.getInstance(context).getLogFilePath();
	}

	public static String getLogs(Context context) {
		return EzTokenLogger.getInstance(context).readLog();
	}

	public static void clearLogFile(Context context) {
		EzTokenLogger.getInstance(context).clearLog();
	}

	// ---- Activation

	public static String processActivationString(String text, String pushID, InputStream cert) throws EzException {
		return processActivation(text, pushID, cert, null);
	}

	public static String processActivationScan(String data, String pushID, InputStream cert) throws EzException {
		return processActivation(data, pushID, cert, null);
	}

	public static String processActivationString(String pushID, String activation, InputStream cert, String raspData) throws EzException {
		return processActivation(activation, pushID, cert, raspData);
	}

	public static String processActivationScan(String pushID, String activation, InputStream cert, String raspData) throws EzException {
		return processActivation(activation, pushID, cert, raspData);
	}

	public static String getActivationTSN(String processed) throws EzException {
		return getActivationTSN(processed, 1)[0];
	}

	/**
	 * Creates and remembers the accounts of the first count tokens; their device bytes hold the
	 * event RND (OATH: "secret:timeStep") until a PIN is set.
	 */
	public static String[] getActivationTSN(String processed, int count) throws EzException {
		try {
			JSONObject activation = new JSONObject(processed);
			JSONArray tokens = activationTokens(activation);
			if (count < 0 || count > tokens.length()) {
				throw new EzException("Activation data holds " + tokens.length() + " token(s), " + count + " asked");
			}
			String[] serials = new String[count];
			for (int i = 0; i < count; i++) {
				JSONObject token = tokens.getJSONObject(i);
				EzAccount account = new EzAccount(token.getString("sn"));
				account.setServiceName(activation.optString("serviceName", null));
				account.setServiceGID(activation.getString("gid"));
				account.setUID(activation.getString("uid"));
				account.setSuiteString(activation.getString("suite"));
				account.setGatewayURL(activation.optString("gatewayURL", null));
				account.setIsOfflineToken(activation.optBoolean("offline"));
				account.setIsOATHToken(activation.optBoolean("oath"));
				account.setAccessControlType(activation.optInt("securityType"));
				String material = account.isOATHToken() ? token.getString("secret") + ":" + token.optInt("timeStep", 30) : token.getString("eventRnd");
				account.setAccountTokenDevice(material.getBytes(StandardCharsets.UTF_8));
				remember(account);
				serials[i] = account.getAccountSerialNumber();
			}
			return serials;
		} catch (Exception e) {
			throw fail("getActivationTSN", e);
		}
	}

	/**
	 * The fields of the processed data as text, the per-token secrets left out.
	 */
	public static HashMap<String, String> getActivationDetails(String processed) throws EzException {
		try {
			JSONObject activation = new JSONObject(processed);
			activationTokens(activation);
			HashMap<String, String> details = new HashMap<String, String>();
			for (Iterator<String> keys = activation.keys(); keys.hasNext(); ) {
				String key = keys.next();
				if (!key.equals("tokens")) {
					details.put(key, String.valueOf(activation.get(key)));
				}
			}
			return details;
		} catch (Exception e) {
			throw fail("getActivationDetails", e);
		}
	}

	// ---- Accounts

	public static EzAccount getEzTokenAccount(String sn) throws EzException {
		EzAccount account = accounts.get(sn);
		if (account == null) {
			throw new EzException("No EzAccount for serial number " + sn);
		}
		return account;
	}

	/**
	 * The account as Base64 of salt (16) | IV (12) | AES-GCM of its Java serialization, under a
	 * PBKDF2WithHmacSHA256 key from the given key.
	 */
	public static String getEzTokenAccount(String sn, String key) throws EzException {
		EzAccount account = getEzTokenAccount(sn);
		try {
			byte[] salt = randomBytes(16);
			byte[] iv = randomBytes(12);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, accountKey(key, salt), new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(serialize(account));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(28 + sealed.length).put(salt).put(iv).put(sealed).array());
		} catch (Exception e) {
			throw fail("getEzTokenAccount", e);
		}
	}

	public static EzAccount loadEncryptedEzTokenAccount(String encrypted, String key) throws EzException {
		EzAccount account;
		try {
			byte[] all = Base64.getDecoder().decode(encrypted.trim());
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, accountKey(key, Arrays.copyOf(all, 16)), new GCMParameterSpec(128, all, 16, 12));
			account = deserialize(cipher.doFinal(all, 28, all.length - 28));
		} catch (Exception e) {
			throw fail("loadEncryptedEzTokenAccount", new EzException("Wrong key or not an encrypted EzAccount"));
		}
		remember(account);
		return account;
	}

	// ---- PIN

	/**
	 * Makes the token's Device from its event RND (OATH: its secret) and seals its state under the
	 * hash of the PIN, kept as the account's biometric hash.
	 */
	public static EzAccount setEzAccountPIN(EzAccount account, String pin) throws EzException {
		if (account.getTokenBioHash() != null) {
			throw new EzException("PIN already set for EzAccount " + account.getAccountSerialNumber());
		}
		try {
			String suite = account.getSuiteString();
			String material = new String(account.getAccountTokenDevice(), StandardCharsets.UTF_8);
			Device device;
			if (account.isOATHToken()) {
				String[] secretAndStep = material.split(":");
				device = Device.create(account.getAccountSerialNumber(), base32Decode(secretAndStep[0]),
						Integer.parseInt(suiteValue(suite, "OTPLEN")), 0, Integer.parseInt(secretAndStep[1]),
						"TOTP".equals(suiteValue(suite, "ALGO")) ? 1 : 0, "SHA-" + suiteValue(suite, "SHA"));
			} else {
				device = new TokenProvisioner(suite, 0).createDevice(account.getAccountSerialNumber(), pin, material, false);
			}
			account.setTokenBioHash(pinHash(account, pin));
			saveDevice(account, device);
			return account;
		} catch (Exception e) {
			throw fail("setEzAccountPIN", e);
		}
	}

	public static String setEzAccountPIN(EzAccount account, String pin, String key) throws EzException {
		return getEzTokenAccount(setEzAccountPIN(account, pin).getAccountSerialNumber(), key);
	}

	public static EzAccount changeEzAccountPIN(EzAccount account, String oldPin, String newPin) throws EzException {
		Device device = openDevice(account, oldPin);
		// Without the kept key the state is sealed anew under the new hash.
		device.clearKey();
		account.setTokenBioHash(pinHash(account, newPin));
		saveDevice(account, device);
		return account;
	}

	public static String changeEzAccountPIN(EzAccount account, String oldPin, String newPin, String key) throws EzException {
		return getEzTokenAccount(changeEzAccountPIN(account, oldPin, newPin).getAccountSerialNumber(), key);
	}

	// ---- OTP

	public static String getOTP(EzAccount account) throws EzException {
		return tokenOtp(account, null, null);
	}

	public static String getOTP(EzAccount account, String pin) throws EzException {
		return tokenOtp(account, pin, null);
	}

	public static String getSignatureOTP(EzAccount account, String[] values) throws EzException {
		return tokenOtp(account, null, values);
	}

	public static String getSignatureOTP(EzAccount account, String pin, String[] values) throws EzException {
		return tokenOtp(account, pin, values);
	}

	// ---- Storage

	/**
	 * Stores the given account string (plain, or encrypted with the password when it is not
	 * empty) under its sn, uid and gid; null when the store did not insert it.
	 */
	public static String saveEzAccount(String password, String accountString) throws EzException {
		EzAccount account = readAccount(password, accountString);
		String uid = store().addEzAccount2(accountString, account.getAccountSerialNumber(), account.getUID(), account.getServiceGID());
		return uid == null ? null : accountString;
	}

	public static String loadLocalEzAccount(String uid) throws EzException {
		return store().loadLocalEzAccount2(uid);
	}

	public static boolean updateEzAccount(String password, String accountString) throws EzException {
		EzAccount account = readAccount(password, accountString);
		return store().updateEzAccount2(account.getUID(), accountString);
	}

	/**
	 * Deletes the stored row of the uid of the remembered account with this serial number, and
	 * forgets the account.
	 */
	public static boolean deleteEzAccount(String serialNumber) throws EzException {
		boolean deleted = store().deleteEzAccount2(getEzTokenAccount(serialNumber).getUID());
		accounts.remove(serialNumber);
		return deleted;
	}

	public static boolean deleteAllEzAccounts() throws EzException {
		boolean deleted = store().deleteAllEzAccounts2();
		accounts.clear();
		return deleted;
	}

	public static ArrayList<String> getAllUids() throws EzException {
		return store().getAllUids2();
	}

	// ---- Fingerprint

	public static boolean isFingerprintSupported(Context context) throws EzException {
		return fingerprintManager(context).isHardwareDetected2();
	}

	public static boolean isFingerprintRegistered(Context context) throws EzException {
		return fingerprintManager(context).hasEnrolledFingerprints();
	}

	/**
	 * Shows the dialog and starts the scan; the dialog's root view is sized to the display and
	 * its negative button stops the scan and closes it.
	 */
	public static void doFingerprintAuth(Dialog dialog, int rootViewId, int negativeButtonId, AbsFingerprint callback) throws EzException {
		if (dialog == null || callback == null) {
			throw new EzException("doFingerprintAuth null dialog or callback argument");
		}
		DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
		View root = dialog.findViewById(rootViewId);
		if (root != null) {
			root.setMinimumWidth(metrics.widthPixels * 4 / 5);
		}
		View negativeButton = dialog.findViewById(negativeButtonId);
		if (negativeButton != null) {
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						stopFingerprintAuthentication();
					} catch (EzException e) {
						log("stopFingerprintAuthentication: " + e.getMessage(), 2);
					}
				}
			});
		}
		activeFingerprint = EzFingerprintManager.getInstance(callback.context);
		activeFingerprint.authenticateWithDialog(callback, dialog, metrics);
	}

	public static void stopFingerprintAuthentication() throws EzException {
		if (activeFingerprint == null) {
			throw new EzException("No fingerprint authentication started");
		}
		activeFingerprint.cancel();
	}

	// ---- Shared internals (also used by the transaction and payload calls)

	/**
	 * Opens the account's Device. With a PIN, the PIN's hash must equal the account's biometric
	 * hash (a wrong PIN is an EzException); without one (null), the kept hash opens it.
	 */
	private static Device openDevice(EzAccount account, String pin) throws EzException {
		String hash = account.getTokenBioHash();
		if (hash == null) {
			throw new EzException("No PIN set for EzAccount " + account.getAccountSerialNumber());
		}
		if (pin != null && !MessageDigest.isEqual(pinHash(account, pin).getBytes(StandardCharsets.UTF_8), hash.getBytes(StandardCharsets.UTF_8))) {
			throw new EzException("Invalid PIN");
		}
		try {
			Device device = new Device();
			int state = device.loadState(account.getAccountTokenDevice(), hash, account.getSuiteString());
			if (state != 0) {
				throw new EzException("Unable to open the token of EzAccount " + account.getAccountSerialNumber() + " (" + state + ")");
			}
			return device;
		} catch (Exception e) {
			throw fail("openDevice", e);
		}
	}

	/**
	 * Saves the Device's state, sealed under the account's biometric hash, as the account's
	 * device bytes, and remembers the account.
	 */
	private static void saveDevice(EzAccount account, Device device) throws EzException {
		try {
			account.setAccountTokenDevice(device.serializeState(account.getTokenBioHash()));
		} catch (Exception e) {
			throw fail("saveDevice", e);
		}
		remember(account);
	}

	/**
	 * The token's OTP (challenge null) or its signature OTP over the challenge values in order;
	 * the advanced state is saved into the account.
	 */
	private static String tokenOtp(EzAccount account, String pin, String[] challenge) throws EzException {
		Device device = openDevice(account, pin);
		try {
			String otp = (challenge == null) ? device.generateOtp() : device.generateOtpWithChallenge(challenge);
			saveDevice(account, device);
			return otp;
		} catch (Exception e) {
			throw fail("tokenOtp", e);
		}
	}

	/**
	 * The RSA public key of the ezm.cer stream (X.509, closed after reading); a key of another
	 * size than init's dataKeySize (default 2048) is an EzException.
	 */
	private static PublicKey certificateKey(InputStream cert) throws EzException {
		try (InputStream in = cert) {
			PublicKey key = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
			if (!(key instanceof RSAPublicKey) || ((RSAPublicKey) key).getModulus().bitLength() != dataKeySize) {
				throw new EzException("The certificate's key is not RSA-" + dataKeySize);
			}
			return key;
		} catch (Exception e) {
			throw fail("certificateKey", e);
		}
	}

	/**
	 * The payload for the server: fields plus the account's sn/uid/gid and the init key, as JSON
	 * encrypted to the certificate's key (from certificateKey, read before the token moves on).
	 * Base64 of: RSA-OAEP(SHA-256) of a fresh AES-256 key (modulus size bytes) | IV (12) | AES-GCM
	 * of the JSON (128-bit tag).
	 */
	private static String serverPayload(EzAccount account, JSONObject fields, PublicKey key) throws EzException {
		try {
			fields.put("sn", account.getAccountSerialNumber()).put("uid", account.getUID()).put("gid", account.getServiceGID()).put("key", initKey);
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256);
			SecretKey dataKey = generator.generateKey();
			byte[] iv = randomBytes(12);
			Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, dataKey, new GCMParameterSpec(128, iv));
			byte[] body = aes.doFinal(fields.toString().getBytes(StandardCharsets.UTF_8));
			Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
			rsa.init(Cipher.ENCRYPT_MODE, key, OAEP_SHA256);
			byte[] wrapped = rsa.doFinal(dataKey.getEncoded());
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(wrapped.length + 12 + body.length).put(wrapped).put(iv).put(body).array());
		} catch (Exception e) {
			throw fail("serverPayload", e);
		}
	}

	private static void remember(EzAccount account) {
		accounts.put(account.getAccountSerialNumber(), account);
	}

	/** An EzException stays as it is; any other failure becomes one with its message. */
	private static EzException fail(String where, Exception e) {
		log(where + ": " + e, 2);
		return (e instanceof EzException) ? (EzException) e : new EzException(where + ": " + e.getMessage());
	}

	// ---- Helpers

	/**
	 * Verifies activation data (Base64 of the provisioning JSON, ".", Base64 of its SHA256withRSA
	 * signature) against the certificate and returns the JSON with pushID, itc, arch32 and, when
	 * given, raspData added.
	 */
	private static String processActivation(String data, String pushID, InputStream cert, String raspData) throws EzException {
		PublicKey key = certificateKey(cert);
		try {
			String[] parts = data.trim().split("\\.");
			if (parts.length != 2) {
				throw new EzException("Not activation data");
			}
			byte[] json = Base64.getDecoder().decode(parts[0]);
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(key);
			signature.update(json);
			if (!signature.verify(Base64.getDecoder().decode(parts[1]))) {
				throw new EzException("The activation data's signature does not verify");
			}
			JSONObject activation = new JSONObject(new String(json, StandardCharsets.UTF_8));
			activationTokens(activation);
			activation.put("pushID", pushID).put("itc", tokenITC).put("arch32", arch32Mode);
			if (raspData != null) {
				activation.put("raspData", raspData);
			}
			return activation.toString();
		} catch (Exception e) {
			throw fail("processActivation", e);
		}
	}

	/** The tokens of activation data that has uid, gid, suite and at least one token. */
	private static JSONArray activationTokens(JSONObject activation) throws Exception {
		activation.getString("uid");
		activation.getString("gid");
		activation.getString("suite");
		JSONArray tokens = activation.getJSONArray("tokens");
		if (tokens.length() == 0) {
			throw new EzException("Activation data without tokens");
		}
		return tokens;
	}

	private static String pinHash(EzAccount account, String pin) throws EzException {
		if (pin == null) {
			throw new EzException("null PIN argument");
		}
		return dataHash(account.getAccountSerialNumber() + ":" + pin);
	}

	/** Value of a KEY-VALUE field of the token config suite, or null. */
	private static String suiteValue(String suite, String name) {
		for (String field : suite.split(":")) {
			if (field.startsWith(name + "-")) {
				return field.substring(name.length() + 1);
			}
		}
		return null;
	}

	private static byte[] base32Decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (char c : text.replace("=", "").toUpperCase().toCharArray()) {
			int value = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
			if (value < 0) {
				throw new IllegalArgumentException("Not Base32: " + c);
			}
			buffer = (buffer << 5) | value;
			bits += 5;
			if (bits >= 8) {
				bits -= 8;
				out.write(buffer >> bits);
				buffer &= (1 << bits) - 1;
			}
		}
		return out.toByteArray();
	}

	private static SecretKey accountKey(String key, byte[] salt) throws Exception {
		PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt, 10000, 256);
		return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
	}

	/** A plain account string (Base64 of Java serialization) or, with a password, an encrypted one. */
	private static EzAccount readAccount(String password, String accountString) throws EzException {
		if (password != null && password.length() > 0) {
			return loadEncryptedEzTokenAccount(accountString, password);
		}
		try {
			return deserialize(Base64.getMimeDecoder().decode(accountString));
		} catch (Exception e) {
			throw fail("readAccount", e);
		}
	}

	private static byte[] serialize(EzAccount account) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(account);
		out.close();
		return bytes.toByteArray();
	}

	private static EzAccount deserialize(byte[] bytes) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
			// Only an account and its byte array field are read from the string
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!desc.getName().equals(EzAccount.class.getName()) && !desc.getName().equals("[B")) {
					throw new InvalidClassException(desc.getName(), "not part of an EzAccount");
				}
				return super.resolveClass(desc);
			}
		};
		try {
			return (EzAccount) in.readObject();
		} finally {
			in.close();
		}
	}

	private static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

	private static AccountStore store() throws EzException {
		if (accountStore == null) {
			throw new EzException("EzTokenSDK not initialized");
		}
		return accountStore;
	}

	private static EzFingerprintManager fingerprintManager(Context context) throws EzException {
		if (context == null) {
			throw new EzException("null context argument");
		}
		// The manager reads the sensor's state when it is made, so it is made anew for a current answer.
		EzFingerprintManager.reset();
		try {
			return EzFingerprintManager.getInstance(context);
		} catch (RuntimeException e) {
			throw fail("fingerprint", e);
		}
	}

	// ---- Transactions: reading, offline signing, server payloads, token sync

	/*
	 * A transaction is JSON, or Base64 of it when isFromQRCode: "uid", "gid", "ref", "authType"
	 * (0-6), "values" (the flat values to show and sign, an object) and, in the custom form,
	 * "txValues": {"sigValues": [{...}], "displayValues": [{...}]}. Key order is text order.
	 */

	public static String getTransactionPullUid(String details, boolean isFromQRCode) throws EzException {
		return transactionField(details, isFromQRCode, "uid");
	}

	public static String getTransactionPullGid(String details, boolean isFromQRCode) throws EzException {
		return transactionField(details, isFromQRCode, "gid");
	}

	public static String getTransactionPullRef(String details, boolean isFromQRCode) throws EzException {
		return transactionField(details, isFromQRCode, "ref");
	}

	public static String getOfflineTransactionUid(String details, boolean isFromQRCode) throws EzException {
		return transactionField(details, isFromQRCode, "uid");
	}

	public static String getOfflineTransactionGid(String details, boolean isFromQRCode) throws EzException {
		return transactionField(details, isFromQRCode, "gid");
	}

	public static String getOfflineTransactionRef(String details, boolean isFromQRCode) throws EzException {
		return transactionField(details, isFromQRCode, "ref");
	}

	/** The auth/security type of a transaction as plain JSON. */
	public static int getTxAuthSecurityType(String details) throws EzException {
		return authType(details, false);
	}

	/** The auth/security type of an offline transaction in its QR code form (Base64 of the JSON). */
	public static int getOfflineTxAuthSecurityType(String details) throws EzException {
		return authType(details, true);
	}

	public static LinkedHashMap<String, String> getTransactionValues(String json) throws EzException {
		return flatValues(transaction(json, false));
	}

	public static LinkedHashMap<String, String> getOfflineTransactionValues(String data, boolean isFromQRCode) throws EzException {
		return flatValues(transaction(data, isFromQRCode));
	}

	public static ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> getTransactionDetails(String data, boolean isCustomTransactionJSON) throws EzException {
		return transactionDetails(transaction(data, false), isCustomTransactionJSON);
	}

	/** From txValues when the transaction has them, otherwise from its flat values. */
	public static ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> getOfflineTransactionDetails(String data, boolean isFromQRCode) throws EzException {
		JSONObject transaction = transaction(data, isFromQRCode);
		return transactionDetails(transaction, transaction.has("txValues"));
	}

	public static String[] getTransactionPullSnos(String keyId) throws EzException {
		return serialNumbers(keyId, false);
	}

	public static String[] getOfflineTransactionSnos(String keyId) throws EzException {
		return serialNumbers(keyId, true);
	}

	// ---- Offline signing: the token's OTP over the values to sign in order (and the data's hash)

	public static String signOfflineTransaction(EzAccount account, LinkedHashMap<String, String> values) throws EzException {
		return offlineSignature(account, null, null, signatureMaps(values));
	}

	public static String signOfflineTransaction(EzAccount account, String pin, LinkedHashMap<String, String> values) throws EzException {
		return offlineSignature(account, pin, null, signatureMaps(values));
	}

	public static String signOfflineTransaction(EzAccount account, ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details) throws EzException {
		return offlineSignature(account, null, null, signatureMaps(details));
	}

	public static String signOfflineTransaction(EzAccount account, String pin, ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details) throws EzException {
		return offlineSignature(account, pin, null, signatureMaps(details));
	}

	public static String signOfflineTransactionWithData(EzAccount account, String data, LinkedHashMap<String, String> values) throws EzException {
		return offlineSignature(account, null, data, signatureMaps(values));
	}

	/** Data before PIN, as the plugin calls it with an ordered map. */
	public static String signOfflineTransactionWithData(EzAccount account, String data, String pin, LinkedHashMap<String, String> values) throws EzException {
		return offlineSignature(account, pin, data, signatureMaps(values));
	}

	public static String signOfflineTransactionWithData(EzAccount account, String data, ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details) throws EzException {
		return offlineSignature(account, null, data, signatureMaps(details));
	}

	/** PIN before data, as the plugin calls it with the details list. */
	public static String signOfflineTransactionWithData(EzAccount account, String pin, String data, ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details) throws EzException {
		return offlineSignature(account, pin, data, signatureMaps(details));
	}

	// ---- Pulling: an OTP proving the token, with the transaction reference

	public static String pullTransactionDetails(EzAccount account, String ref, InputStream cert) throws EzException {
		return pullPayload(account, null, null, ref, cert, null);
	}

	public static String pullTransactionDetails(EzAccount account, String pin, String ref, InputStream cert) throws EzException {
		return pullPayload(account, pin, null, ref, cert, null);
	}

	public static String pullTransactionDetails(EzAccount account, String ref, InputStream cert, String raspData) throws EzException {
		return pullPayload(account, null, null, ref, cert, raspData);
	}

	public static String pullTransactionDetails(EzAccount account, String deviceSerial, String ref, InputStream cert, String raspData) throws EzException {
		return pullPayload(account, null, deviceSerial, ref, cert, raspData);
	}

	// ---- Online signing: a signature OTP over the values (WithData: then the data's hash)

	public static String signTransaction(EzAccount account, String txData, LinkedHashMap<String, String> values, int txStatus, InputStream cert) throws EzException {
		return signPayload(account, null, txData, null, null, signatureMaps(values), txStatus, null, cert, null, null);
	}

	public static String signTransaction(EzAccount account, String txData, String pin, LinkedHashMap<String, String> values, int txStatus, InputStream cert) throws EzException {
		return signPayload(account, pin, txData, null, null, signatureMaps(values), txStatus, null, cert, null, null);
	}

	public static String signTransaction(EzAccount account, String txData, String pin, ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details, int txStatus, InputStream cert) throws EzException {
		return signPayload(account, pin, txData, null, null, signatureMaps(details), txStatus, null, cert, null, null);
	}

	public static String signTransaction(EzAccount account, String pin, ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details, int txStatus, InputStream cert) throws EzException {
		return signPayload(account, pin, null, null, null, signatureMaps(details), txStatus, null, cert, null, null);
	}

	public static String signTransaction(EzAccount account, String ref, ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details, int txStatus, InputStream cert, int authType, String raspData) throws EzException {
		return signPayload(account, null, null, null, ref, signatureMaps(details), txStatus, null, cert, authType, raspData);
	}

	public static String signTransaction(EzAccount account, String deviceSerial, String ref, ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details, int txStatus, InputStream cert, int authType, String raspData) throws EzException {
		return signPayload(account, null, null, deviceSerial, ref, signatureMaps(details), txStatus, null, cert, authType, raspData);
	}

	public static String signTransactionWithData(EzAccount account, String txData, LinkedHashMap<String, String> values, int txStatus, String data, InputStream cert) throws EzException {
		return signPayload(account, null, txData, null, null, signatureMaps(values), txStatus, data, cert, null, null);
	}

	public static String signTransactionWithData(EzAccount account, String txData, String pin, LinkedHashMap<String, String> values, int txStatus, String data, InputStream cert) throws EzException {
		return signPayload(account, pin, txData, null, null, signatureMaps(values), txStatus, data, cert, null, null);
	}

	public static String signTransactionWithData(EzAccount account, String txData, String pin, ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details, int txStatus, String data, InputStream cert) throws EzException {
		return signPayload(account, pin, txData, null, null, signatureMaps(details), txStatus, data, cert, null, null);
	}

	public static String signTransactionWithData(EzAccount account, String pin, ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details, int txStatus, String data, InputStream cert) throws EzException {
		return signPayload(account, pin, null, null, null, signatureMaps(details), txStatus, data, cert, null, null);
	}

	public static String signTransactionWithData(EzAccount account, String ref, ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details, int txStatus, String data, InputStream cert, int authType, String raspData) throws EzException {
		return signPayload(account, null, null, null, ref, signatureMaps(details), txStatus, data, cert, authType, raspData);
	}

	public static String signTransactionWithData(EzAccount account, String deviceSerial, String ref, ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details, int txStatus, String data, InputStream cert, int authType, String raspData) throws EzException {
		return signPayload(account, null, null, deviceSerial, ref, signatureMaps(details), txStatus, data, cert, authType, raspData);
	}

	// ---- Online signature data: a signature OTP over the fields, or over the transaction data

	public static String generateOnlineSignatureData(EzAccount account, String txData, String[] fields, InputStream cert) throws EzException {
		return onlineSignaturePayload(account, txData, fields, cert, null, null, null, null);
	}

	public static String generateOnlineSignatureData(EzAccount account, String request, String[] fields, InputStream cert, int authType, String raspData, String rbaRefId, String rbaTxId) throws EzException {
		return onlineSignaturePayload(account, request, fields, cert, authType, raspData, rbaRefId, rbaTxId);
	}

	// ---- Token sync

	/**
	 * Two consecutive OTPs of the token (time tokens: Device.getTimeChallenges) with the security
	 * token, for the server to resynchronize.
	 */
	public static String synchronizeToken(EzAccount account, String securityToken, InputStream cert) throws EzException {
		PublicKey key = certificateKey(cert);
		Device device = openDevice(account, null);
		try {
			String[] otps = (device.getTokenMode() == 0) ? new String[] { device.generateOtp(), device.generateOtp() } : device.getTimeChallenges();
			saveDevice(account, device);
			JSONObject fields = new JSONObject().put("otps", new JSONArray(Arrays.asList(otps))).put("securityToken", securityToken);
			return serverPayload(account, fields, key);
		} catch (Exception e) {
			throw fail("synchronizeToken", e);
		}
	}

	// ---- Transaction helpers

	/** The transaction JSON; with isFromQRCode the text is Base64 of it. */
	private static JSONObject transaction(String text, boolean isFromQRCode) throws EzException {
		try {
			return new JSONObject(isFromQRCode ? new String(Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.UTF_8) : text);
		} catch (Exception e) {
			throw fail("Not a transaction", e);
		}
	}

	private static String transactionField(String text, boolean isFromQRCode, String name) throws EzException {
		try {
			return transaction(text, isFromQRCode).getString(name);
		} catch (Exception e) {
			throw fail("transaction field " + name, e);
		}
	}

	private static int authType(String text, boolean isFromQRCode) throws EzException {
		try {
			return transaction(text, isFromQRCode).getInt("authType");
		} catch (Exception e) {
			throw fail("transaction field authType", e);
		}
	}

	/** The transaction's flat values, in text order. */
	private static LinkedHashMap<String, String> flatValues(JSONObject transaction) throws EzException {
		try {
			return stringMap(transaction.getJSONObject("values"));
		} catch (Exception e) {
			throw fail("transaction values", e);
		}
	}

	private static LinkedHashMap<String, String> stringMap(JSONObject object) throws Exception {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
			String key = keys.next();
			map.put(key, object.getString(key));
		}
		return map;
	}

	/**
	 * Pairs of signature values and display values: from txValues in the custom form, otherwise
	 * one pair whose both sides are the flat values.
	 */
	private static ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> transactionDetails(JSONObject transaction, boolean custom) throws EzException {
		ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details = new ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>>();
		try {
			if (!custom) {
				LinkedHashMap<String, String> values = flatValues(transaction);
				LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>> pair = new LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>();
				pair.put(values, new LinkedHashMap<String, String>(values));
				details.add(pair);
				return details;
			}
			JSONObject txValues = transaction.getJSONObject("txValues");
			JSONArray sigValues = txValues.getJSONArray("sigValues");
			JSONArray displayValues = txValues.getJSONArray("displayValues");
			if (sigValues.length() != displayValues.length()) {
				throw new EzException("sigValues and displayValues differ in length");
			}
			for (int i = 0; i < sigValues.length(); i++) {
				LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>> pair = new LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>();
				pair.put(stringMap(sigValues.getJSONObject(i)), stringMap(displayValues.getJSONObject(i)));
				details.add(pair);
			}
			return details;
		} catch (Exception e) {
			throw fail("transaction details", e);
		}
	}

	/** Serial numbers of the remembered accounts of this uid (offline tokens only, if asked), oldest first. */
	private static String[] serialNumbers(String uid, boolean offlineOnly) throws EzException {
		ArrayList<EzAccount> found = new ArrayList<EzAccount>();
		synchronized (accounts) {
			for (EzAccount account : accounts.values()) {
				if (account.getUID() != null && account.getUID().equals(uid) && (!offlineOnly || account.isOfflineToken())) {
					found.add(account);
				}
			}
		}
		Collections.sort(found);
		String[] serials = new String[found.size()];
		for (int i = 0; i < serials.length; i++) {
			serials[i] = found.get(i).getAccountSerialNumber();
		}
		return serials;
	}

	private static ArrayList<LinkedHashMap<String, String>> signatureMaps(LinkedHashMap<String, String> values) {
		ArrayList<LinkedHashMap<String, String>> maps = new ArrayList<LinkedHashMap<String, String>>();
		if (values != null) {
			maps.add(values);
		}
		return maps;
	}

	/** The signature-value maps of the details list, in order. */
	private static ArrayList<LinkedHashMap<String, String>> signatureMaps(ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> details) {
		ArrayList<LinkedHashMap<String, String>> maps = new ArrayList<LinkedHashMap<String, String>>();
		if (details != null) {
			for (LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>> pair : details) {
				maps.addAll(pair.keySet());
			}
		}
		return maps;
	}

	/** The values of the maps in order, then the data's SHA-256 (hex) when there is data. */
	private static String[] challenge(ArrayList<LinkedHashMap<String, String>> sigMaps, String data) throws EzException {
		ArrayList<String> values = new ArrayList<String>();
		for (LinkedHashMap<String, String> map : sigMaps) {
			values.addAll(map.values());
		}
		if (values.isEmpty()) {
			throw new EzException("No values to sign");
		}
		if (data != null) {
			values.add(dataHash(data));
		}
		return values.toArray(new String[values.size()]);
	}

	/** SHA-256 of the text (UTF-8) as lowercase hex: the data hash that is signed, and the PIN hash. */
	private static String dataHash(String data) throws EzException {
		try {
			return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw fail("dataHash", e);
		}
	}

	private static String offlineSignature(EzAccount account, String pin, String data, ArrayList<LinkedHashMap<String, String>> sigMaps) throws EzException {
		return tokenOtp(account, pin, challenge(sigMaps, data));
	}

	/**
	 * Reads the certificate's key, computes the token's OTP (challenge null, field "otp") or
	 * signature OTP (field "signature"), adds it to the fields and encrypts them for the server.
	 */
	private static String tokenPayload(EzAccount account, String pin, String[] challenge, JSONObject fields, InputStream cert) throws EzException {
		PublicKey key = certificateKey(cert);
		String otp = tokenOtp(account, pin, challenge);
		try {
			fields.put(challenge == null ? "otp" : "signature", otp);
		} catch (Exception e) {
			throw fail("tokenPayload", e);
		}
		return serverPayload(account, fields, key);
	}

	private static String pullPayload(EzAccount account, String pin, String deviceSerial, String ref, InputStream cert, String raspData) throws EzException {
		try {
			JSONObject fields = new JSONObject().put("ref", ref).put("deviceSerial", deviceSerial).put("raspData", raspData);
			return tokenPayload(account, pin, null, fields, cert);
		} catch (Exception e) {
			throw fail("pullTransactionDetails", e);
		}
	}

	/** Absent inputs (null) are left out of the payload. */
	private static String signPayload(EzAccount account, String pin, String txData, String deviceSerial, String ref, ArrayList<LinkedHashMap<String, String>> sigMaps,
			int txStatus, String data, InputStream cert, Integer authType, String raspData) throws EzException {
		String[] challenge = challenge(sigMaps, data);
		try {
			JSONArray values = new JSONArray();
			for (LinkedHashMap<String, String> map : sigMaps) {
				values.put(new JSONObject(map));
			}
			JSONObject fields = new JSONObject().put("txData", txData).put("deviceSerial", deviceSerial).put("ref", ref).put("values", values)
					.put("txStatus", txStatus).put("dataHash", data == null ? null : challenge[challenge.length - 1]).put("authType", authType).put("raspData", raspData);
			return tokenPayload(account, pin, challenge, fields, cert);
		} catch (Exception e) {
			throw fail("signTransaction", e);
		}
	}

	private static String onlineSignaturePayload(EzAccount account, String txData, String[] fields, InputStream cert, Integer authType, String raspData, String rbaRefId, String rbaTxId) throws EzException {
		boolean withFields = fields != null && fields.length > 0;
		try {
			JSONObject inputs = new JSONObject().put("txData", txData).put("fields", withFields ? new JSONArray(Arrays.asList(fields)) : null)
					.put("authType", authType).put("raspData", raspData).put("rbaRefId", rbaRefId).put("rbaTxId", rbaTxId);
			return tokenPayload(account, null, withFields ? fields : new String[] { txData }, inputs, cert);
		} catch (Exception e) {
			throw fail("generateOnlineSignatureData", e);
		}
	}
}
