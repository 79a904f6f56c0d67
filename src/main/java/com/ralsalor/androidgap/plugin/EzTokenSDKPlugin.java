package com.ralsalor.androidgap.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Base64;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.telrinia.sdk.eztoken.EzAccount;
import com.telrinia.sdk.eztoken.EzTokenSDK;
import com.telrinia.sdk.eztoken.exception.EzException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova bridge from JavaScript action names to the static EzTokenSDK calls. Handlers reply
 * through the callback, with a string or JSON reply on success and a plain message on failure.
 */
public class EzTokenSDKPlugin extends CordovaPlugin {

	private Exception internalException;

	/**
	 * Returns true for every known action, even when the handler then reports an error. It returns
	 * false only for an unknown action, which Cordova reports to the caller as an invalid action.
	 * Handlers other than getOTP run on the thread that called execute.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Utilities
		if (action.equals("init")) {
			init(action, args, callbackContext);
			return true;
		}
		if (action.equals("getVersion")) {
			getVersion(action, args, callbackContext);
			return true;
		}
		if (action.equals("generatePushID")) {
			generatePushID(action, args, callbackContext);
			return true;
		}
		// Activation
		if (action.equals("processActivationScan")) {
			processActivationScan(action, args, callbackContext);
			return true;
		}
		if (action.equals("processActivationString")) {
			processActivationString(action, args, callbackContext);
			return true;
		}
		if (action.equals("getActivationTSN")) {
			getActivationTSN(action, args, callbackContext);
			return true;
		}
		if (action.equals("getActivationTSNs")) {
			getActivationTSNs(action, args, callbackContext);
			return true;
		}
		if (action.equals("getEzTokenAccount")) {
			getEzTokenAccount(action, args, callbackContext);
			return true;
		}
		if (action.equals("setupPIN")) {
			setupPIN(action, args, callbackContext);
			return true;
		}
		if (action.equals("changePIN")) {
			changePIN(action, args, callbackContext);
			return true;
		}
		if (action.equals("getOTP")) {
			getOTP(action, args, callbackContext);
			return true;
		}
		if (action.equals("getOTPWithPIN")) {
			getOTPWithPIN(action, args, callbackContext);
			return true;
		}
		if (action.equals("getSignatureOTP")) {
			getSignatureOTP(action, args, callbackContext);
			return true;
		}
		if (action.equals("getSignatureOTPWithPIN")) {
			getSignatureOTPWithPIN(action, args, callbackContext);
			return true;
		}
		if (action.equals("getTransactionPullUid")) {
			getTransactionPullUID(action, args, callbackContext);
			return true;
		}
		if (action.equals("getTransactionPullGid")) {
			getTransactionPullGID(action, args, callbackContext);
			return true;
		}
		if (action.equals("getTransactionPullRef")) {
			getTransactionPullRef(action, args, callbackContext);
			return true;
		}
		if (action.equals("getTransactionPullSnos")) {
			getTransactionPullSnos(action, args, callbackContext);
			return true;
		}
		// The action name and the handler name differ here. JavaScript must send the action string
		// as written.
		if (action.equals("getOfflineTransactionPullSnos")) {
			getOfflineTransactionSnos(action, args, callbackContext);
			return true;
		}
		if (action.equals("getTxAuthSecurityType")) {
			getTxAuthSecurityType(action, args, callbackContext);
			return true;
		}
		if (action.equals("getOfflineTxAuthSecurityType")) {
			getOfflineTxAuthSecurityType(action, args, callbackContext);
			return true;
		}
		if (action.equals("getTransactionValues")) {
			getTransactionValues(action, args, callbackContext);
			return true;
		}
		if (action.equals("getTransactionDetails")) {
			getTransactionDetails(action, args, callbackContext);
			return true;
		}
		if (action.equals("getOfflineTransactionUid")) {
			getOfflineTransactionUID(action, args, callbackContext);
			return true;
		}
		if (action.equals("getOfflineTransactionGid")) {
			getOfflineTransactionGID(action, args, callbackContext);
			return true;
		}
		if (action.equals("getOfflineTransactionRef")) {
			getOfflineTransactionRef(action, args, callbackContext);
			return true;
		}
		if (action.equals("getOfflineTransactionValues")) {
			getOfflineTransactionValues(action, args, callbackContext);
			return true;
		}
		if (action.equals("getOfflineTransactionDetails")) {
			getOfflineTransactionDetails(action, args, callbackContext);
			return true;
		}
		if (action.equals("pullTransactionDetails")) {
			pullTransactionDetails(action, args, callbackContext);
			return true;
		}
		if (action.equals("pullTransactionDetailsWithPIN")) {
			pullTransactionDetailsWithPIN(action, args, callbackContext);
			return true;
		}
		if (action.equals("signOfflineTransaction")) {
			signOfflineTransaction(action, args, callbackContext);
			return true;
		}
		if (action.equals("signOfflineTransactionDetails")) {
			signOfflineTransactionDetails(action, args, callbackContext);
			return true;
		}
		if (action.equals("signOfflineTransactionWithPIN")) {
			signOfflineTransactionWithPIN(action, args, callbackContext);
			return true;
		}
		if (action.equals("signOfflineTransactionWithData")) {
			signOfflineTransactionWithData(action, args, callbackContext);
			return true;
		}
		if (action.equals("signOfflineTransactionWithDataWithPIN")) {
			signOfflineTransactionWithDataWithPIN(action, args, callbackContext);
			return true;
		}
		if (action.equals("signTransaction")) {
			signTransaction(action, args, callbackContext);
			return true;
		}
		if (action.equals("signTransactionWithPIN")) {
			signTransactionWithPIN(action, args, callbackContext);
			return true;
		}
		if (action.equals("signTransactionWithData")) {
			signTransactionWithData(action, args, callbackContext);
			return true;
		}
		if (action.equals("signTransactionWithDataWithPIN")) {
			signTransactionWithDataWithPIN(action, args, callbackContext);
			return true;
		}
		if (action.equals("signTransactionDetails")) {
			signTransactionDetails(action, args, callbackContext);
			return true;
		}
		// Both action names reach the same handler, and the action string is passed along with
		// them.
		if (action.equals("doFingerprintAuth")
				|| action.equals("doFingerprintAuthWithPasscodeFallback")) {
			doFingerprintAuth(action, args, callbackContext);
			return true;
		}
		if (action.equals("isTouchAuthSupported")) {
			isTouchAuthSupported(action, args, callbackContext);
			return true;
		}
		if (action.equals("getActivationDetails")) {
			getActivationDetails(action, args, callbackContext);
			return true;
		}
		if (action.equals("saveEzAccount")) {
			saveEzAccount(action, args, callbackContext);
			return true;
		}
		if (action.equals("loadLocalEzAccount")) {
			loadLocalEzAccount(action, args, callbackContext);
			return true;
		}
		if (action.equals("updateEzAccount")) {
			updateEzAccount(action, args, callbackContext);
			return true;
		}
		if (action.equals("deleteEzAccount")) {
			deleteEzAccount(action, args, callbackContext);
			return true;
		}
		if (action.equals("deleteAllEzAccounts")) {
			deleteAllEzAccounts(action, args, callbackContext);
			return true;
		}
		if (action.equals("getAllUIDs")) {
			getAllUIDs(action, args, callbackContext);
			return true;
		}
		if (action.equals("synchronizeToken")) {
			synchronizeToken(action, args, callbackContext);
			return true;
		}
		if (action.equals("generateOnlineSignatureData")) {
			generateOnlineSignatureData(action, args, callbackContext);
			return true;
		}
		if (action.equals("doFingerprintAuthWithSignature")) {
			doFingerprintAuthWithSignature(action, args, callbackContext);
			return true;
		}
		if (action.equals("setLoggingEnabled")) {
			setLoggingEnabled(action, args, callbackContext);
			return true;
		}
		if (action.equals("getLogFilePath")) {
			getLogFilePath(action, args, callbackContext);
			return true;
		}
		if (action.equals("deleteLogFile")) {
			deleteLogFile(action, args, callbackContext);
			return true;
		}
		if (action.equals("getLogs")) {
			getLogs(action, args, callbackContext);
			return true;
		}
		if (action.equals("processActivationStringWithRASPData")) {
			processActivationStringWithRASPData(action, args, callbackContext);
			return true;
		}
		if (action.equals("processActivationScanWithRASPData")) {
			processActivationScanWithRASPData(action, args, callbackContext);
			return true;
		}
		if (action.equals("pullTransactionDetailsWithRASPData")) {
			pullTransactionDetailsWithRASPData(action, args, callbackContext);
			return true;
		}
		if (action.equals("pullTransactionDetailsWithPINAndRASPData")) {
			pullTransactionDetailsWithRASPData(action, args, callbackContext);
			return true;
		}
		if (action.equals("signTransactionDetailsWithRASPData")) {
			signTransactionDetailsWithRASPData(action, args, callbackContext);
			return true;
		}
		if (action.equals("generateOnlineSignatureDataWithRASPData")) {
			generateOnlineSignatureDataWithRASPData(action, args, callbackContext);
			return true;
		}
		if (action.equals("set32BitArchMode")) {
			set32BitArchMode(action, args, callbackContext);
			return true;
		}
		return false;
	}


	private void getVersion(String action, JSONArray args, CallbackContext callbackContext) {
		// Ignores args and replies with the SDK version string.
		callbackContext.success(EzTokenSDK.getVersion());
	}
	
	// args[0] = key for init, or "null" for the default init
	// args[1] = optional data key size (2048, 3072 or 4096)
	private void init(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			Context applicationContext = this.cordova.getActivity().getApplicationContext();
			String licenseKey = null;
			String dataKeySizeText = null;
			// The key path runs only when a first argument exists and is not the text "null" in
			// any letter case. Otherwise the SDK gets its default init.
			if ((args.length() > 0) && (!args.getString(0).equalsIgnoreCase("null"))) {
				
				licenseKey = args.getString(0);
				// Key size stays 2048 unless args[1] parses to exactly 2048, 3072 or 4096. For
				// example "4096" gives 4096, while "1024", "" or "abc" all keep 2048. Parse errors
				// are ignored rather than reported.
				int dataKeySize = 2048;
				if (args.length() > 1) {
					dataKeySizeText = args.getString(1);
				};
				if ((dataKeySizeText != null) && (dataKeySizeText.length() > 0)) {
					try {
						int configuredDataKeySize = Integer.parseInt(dataKeySizeText);
						if ((configuredDataKeySize == 2048)
								|| (configuredDataKeySize == 3072)
								|| (configuredDataKeySize == 4096)) {
							
							dataKeySize = configuredDataKeySize;
						};
					}
					catch (Exception keySizeError) {
					}
				};
				if ((licenseKey != null) && (licenseKey.length() > 0)) {
					EzTokenSDK.init(applicationContext, licenseKey, dataKeySize);
				} else {
					EzTokenSDK.init(applicationContext);
				}
			}
			else {
				// Initialize EzTokenSDK
				EzTokenSDK.init(applicationContext);
			}
			
			JSONObject returnObject = new JSONObject();
			returnObject.put("returnCode", "0");
			returnObject.put("returnMessage", "EzTokenSDK initialized");
			callbackContext.success(returnObject.toString());
		} catch (Exception e) {
			callbackContext.error("Error initializing EzTokenSDK: "
					+ e.getMessage());
			return;
		}	
	}

	private void generatePushID(String action, JSONArray args, CallbackContext callbackContext) {
		String pushID = null;
		try {
			// Initialize EzTokenSDK
			EzTokenSDK.init(this.cordova.getActivity().getApplicationContext());
			
			pushID = EzTokenSDK.generatePushID();
			callbackContext.success(pushID);

		} catch (EzException e) {
			callbackContext.error("Error initializing EzTokenSDK");
			return;
		}
	}


	// Activation

	// args[0] = Scanned text
	// args[1] = Push ID
	private void processActivationString(String action, JSONArray args,
			CallbackContext callbackContext) {
		try {
			// args[0] and args[1] are required. A missing one ends in "Failed to parse
			// parameters".
			String scannedText = args.getString(0);
			String pushID = args.getString(1);

			// The certificate asset is opened on each call and handed to the SDK as a stream. If
			// it is absent, the IOException branch below answers.
			InputStream is = this.cordova.getActivity().getAssets()
					.open("EZToken/ezm.cer");
			System.out.println("EZToken/ezm.cer Path " + is);

			String itcOption = null;
			
			if (args.length() > 2) {
				itcOption = args.getString(2);
			}
			// Optional args[2]: "true" in any letter case asks for ITC 32, and if that call throws
			// it falls back to 2. Any other value, an empty string or no argument gives 2. Every
			// branch sets the ITC before processActivationString runs, so each call decides the
			// value itself.
			if ((itcOption != null) && (itcOption.length() > 0)) {
				if (itcOption.equalsIgnoreCase("true")) {
					try {
						EzTokenSDK.setTokenITC(32);
					}
					catch (Exception itcError) {
						EzTokenSDK.setTokenITC(2);
					}
				}
				else {
					EzTokenSDK.setTokenITC(2);
				}
			}
			else {
				EzTokenSDK.setTokenITC(2);
			}

			String processedScan = EzTokenSDK.processActivationString(
					scannedText, pushID, is);

			callbackContext.success(processedScan);
		} catch (JSONException e) {
			callbackContext.error("Failed to parse parameters");
			return;
		} catch (IOException e) {
			callbackContext
					.error("Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder.");
			return;
		} catch (EzException e) {
			callbackContext.error("Error : " + e.getMessage());
			return;
		}
	}

	// args[0] = data
	// args[1] = push id
	private void processActivationScan(String action, JSONArray args,
			CallbackContext callbackContext) {
		try {
			String scannedWVQRData = args.getString(0);
			String pushID = args.getString(1);

			InputStream is = this.cordova.getActivity().getAssets().open("EZToken/ezm.cer");
			System.out.println("EZToken/ezm.cer Path " + is);
			
			// Same ITC rule as processActivationString: only "true" selects 32, with 2 otherwise
			// or on failure.
			String itcOption = null;
			if (args.length() > 2) {
				itcOption = args.getString(2);
			}
			if ((itcOption != null) && (itcOption.length() > 0)) {
				if (itcOption.equalsIgnoreCase("true")) {
					try {
						EzTokenSDK.setTokenITC(32);
					}
					catch (Exception itcError) {
						EzTokenSDK.setTokenITC(2);
					}
				}
				else {
					EzTokenSDK.setTokenITC(2);
				}
			}
			else {
				EzTokenSDK.setTokenITC(2);
			}

			String processedScan = EzTokenSDK.processActivationScan(
					scannedWVQRData, pushID, is);

			callbackContext.success(processedScan);
		} catch (JSONException e) {
			callbackContext.error("Failed to parse parameters");
			return;
		} catch (IOException e) {
			callbackContext.error("Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder.");
			return;
		} catch (EzException e) {
			callbackContext.error("Error : " + e.getMessage());
			return;
		}
	}

	// args[0] = processed scanned text or WVQR data
	private void getActivationTSN(String action, JSONArray args, CallbackContext callbackContext) {
		
		try {
			String processScanData = args.getString(0);
	
			String tsn = EzTokenSDK.getActivationTSN(processScanData);
			// The account lookup result is discarded. It matters only because an EzException from
			// it turns the reply into an error, so if the lookup throws, no TSN is returned.
			EzTokenSDK.getEzTokenAccount(tsn);
			
			callbackContext.success(tsn);
		} 
		catch (JSONException e) {
			callbackContext.error("Failed to parse parameters");
		} 
		catch (EzException e) {
			callbackContext.error("Error : " + e.getMessage());
		}
	}
	
	
	// args[0] = processed scanned text or WVQR data
	// args[1] = number of tokens to get
	private void getActivationTSNs(String action, JSONArray args, CallbackContext callbackContext) {
		
		try {
			String processScanData = args.getString(0);
			String numTokensVal = args.getString(1);
			// numTokens arrives as a string. Null, empty or non-numeric values are rejected with
			// code -99 before the SDK is called. Zero or negative numbers pass this check and
			// reach the SDK as they are.
			if ((numTokensVal == null) || (numTokensVal.length() == 0)) {
				callbackContext.error(getResponseString(-99, "Null or empty numTokens parameter."));
				return;
			}
			int numTokens = 0;
			try {
				numTokens = Integer.parseInt(numTokensVal);
			}
			catch (Exception parseError) {
				callbackContext.error(getResponseString(-99, "Invalid numTokens parameter."));
				return;
			}
	
			String[] activatedTSNs = EzTokenSDK.getActivationTSN(processScanData, numTokens);
			// A null or empty result is reported as an error rather than as an empty list.
			if ((activatedTSNs == null) || (activatedTSNs.length == 0)) {
				callbackContext.error(getResponseString(-99, "Unable to get activated token serial numbers"));
				return;
			}
			// Joins the serial numbers with commas inside brackets and no quotes. For example
			// {"A1","B2"} becomes "[A1,B2]", so the text parses as JSON only when every serial
			// number is numeric.
			StringBuffer snoBuff = new StringBuffer("[");
			for (int i=0; i<activatedTSNs.length; i++) {
				snoBuff.append(activatedTSNs[i]);
				if (i < (activatedTSNs.length-1)) {
					snoBuff.append(",");
				}
			}
			snoBuff.append("]");
			String response = snoBuff.toString();			
			callbackContext.success(getResponseString(0, response));
		} 
		catch (JSONException e) {
			callbackContext.error("Failed to parse parameters");
		} 
		catch (EzException e) {
			callbackContext.error("Error : " + e.getMessage());
		}
	}
	

	private void getActivationDetails(String action, JSONArray args,
			CallbackContext callbackContext) {

		try {
			String provisioningData = args.getString(0);
			HashMap<String, String> activationDetailsMap = EzTokenSDK
					.getActivationDetails(provisioningData);
			// The SDK map becomes a JSON object and is then stored as a string value, so callers
			// parse activationDetails a second time. For example the reply is
			// {"activationDetails":"{\"k\":\"v\"}"}.
			JSONObject json = new JSONObject(activationDetailsMap);

			JSONObject response = new JSONObject();
			response.put("activationDetails", json.toString());

			callbackContext.success(response);
		} catch (JSONException e) {
			callbackContext.error("Failed to get activation details "
					+ e.getMessage());
		} catch (EzException e) {
			callbackContext.error("Error getting activation details: "
					+ e.getMessage());
		}
	}

	private void getEzTokenAccount(String action, JSONArray args,
			CallbackContext callbackContext) {
		try {
			String tsn = args.getString(0);
			// args[1] is an optional PIN. An empty PIN counts as none.
			String pin = null;
			if (args.length() > 1) {
				pin = args.getString(1);
			}

			EzAccount account = null;
			
			// With a PIN the SDK returns the account text itself, and an empty result is an error.
			// Without one, the account object is converted by getEzAccountAsString, and only a
			// null conversion is an error.
			if ((pin != null) && (pin.length() > 0)) {
				
				String accountStr = EzTokenSDK.getEzTokenAccount(tsn, pin);
				
				if ((accountStr == null) || (accountStr.length() == 0)) {
					callbackContext.error("Error getting EzAccount.");
					return;
				}
				callbackContext.success(accountStr);
			}
			else {
				account = EzTokenSDK.getEzTokenAccount(tsn);
				
				String accountStr = getEzAccountAsString(account);
				if (accountStr == null) {
					callbackContext.error("Error getting EzAccount.");
					return;
				}
				callbackContext.success(accountStr);
			}
		}
		catch (JSONException e) {
			callbackContext.error("Failed to parse parameters");
		}
		catch (EzException e) {
			callbackContext.error("Error : " + e.getMessage());
		}
		
	}

	private void setupPIN(String action, JSONArray args,
			CallbackContext callbackContext) {
		try {
			String accountStr = args.getString(0);
			String pin = args.getString(1);
			// Optional args[2] is an encryption key. An empty key counts as none and takes the
			// plain account path.
			String encryptionKey = null;
			if (args.length() > 2) {
				encryptionKey = args.getString(2);
			}
			// Encrypted accounts stay encrypted: the SDK loads the account with the key and
			// returns the updated account as text. The plain path rebuilds the object from text
			// and converts the result back, so both paths reply with an account string.
			if ((encryptionKey != null) && (encryptionKey.length() != 0)) {
				EzAccount account = EzTokenSDK.loadEncryptedEzTokenAccount(accountStr, encryptionKey);
				if (account == null) {
					callbackContext.error("Error retrieving EzAccount object");
					return;
				}
				String setPINAccountStr = EzTokenSDK.setEzAccountPIN(account, pin, encryptionKey);
				if ((setPINAccountStr != null) && (setPINAccountStr.length() > 0)) {
					callbackContext.success(setPINAccountStr);
				}
				else {
					callbackContext.error("Error unable to set PIN for EzAccount object");
				}
			}
			else {
				EzAccount account = getEzAccountFromString(accountStr, callbackContext);
				if (account != null) {
					EzAccount accountNewPIN = EzTokenSDK.setEzAccountPIN(account, pin);
					if (accountNewPIN != null) {
						callbackContext.success(getEzAccountAsString(accountNewPIN));
					}
					else {
						callbackContext.error("Error unable to set PIN for EzAccount object");
					}
				}
				else {
					callbackContext.error("Error retrieving EzAccount object");
					return;					
				}
			}
		}
		catch (JSONException e) {
			callbackContext.error("Failed to parse parameters: " + e.getMessage());
		}
		catch (EzException e) {
			callbackContext.error("Error setting PIN for EzAccount object: " + e.getMessage());
		}
		catch (Exception e) {
			callbackContext.error("Error setting PIN for EzAccount object: " + e.getMessage());
		}
	}

	private void changePIN(String action, JSONArray args,
			CallbackContext callbackContext) {
		try {
			String accountStr = args.getString(0);

			String existingPin = args.getString(1);

			String newPin = args.getString(2);

			// Optional args[3] is an encryption key with the same rule as setupPIN: empty or
			// absent selects the plain path.
			String encryptionKey = null;
			if (args.length() > 3) {
				encryptionKey = args.getString(3);
			}
			if ((encryptionKey != null) && (encryptionKey.length() != 0)) {
				EzAccount account = EzTokenSDK.loadEncryptedEzTokenAccount(accountStr, encryptionKey);
				if (account == null) {
					callbackContext.error("Error retrieving EzAccount object");
					return;
				}
				String changePINAccountStr = EzTokenSDK.changeEzAccountPIN(account, existingPin, newPin, encryptionKey);
				if ((changePINAccountStr != null) && (changePINAccountStr.length() > 0)) {
					callbackContext.success(changePINAccountStr);
				}
				else {
					callbackContext.error("Error unable to set PIN for EzAccount object");
				}
			}
			else {
				EzAccount account = getEzAccountFromString(accountStr, callbackContext);
				if (account != null) {
					EzAccount accountNewPIN = EzTokenSDK.changeEzAccountPIN(account, existingPin, newPin);
					if (accountNewPIN != null) {
						callbackContext.success(getEzAccountAsString(accountNewPIN));
					}
					else {
						callbackContext.error("Error unable to change PIN for EzAccount object");
					}
				}
				else {
					callbackContext.error("Error retrieving EzAccount object");
					return;					
				}
			}
		}
		catch (JSONException e) {
			callbackContext.error("Failed to parse parameters: " + e.getMessage());
		}
		catch (EzException e) {
			callbackContext.error("Error changing PIN for EzAccount object: " + e.getMessage());
		}
		catch (Exception e) {
			callbackContext.error("Error changing PIN for EzAccount object: " + e.getMessage());
		}
	}

	// Generates the OTP on a background thread and returns it with the updated account
	private void getOTP(String action, final JSONArray args,
			final CallbackContext callbackContext) {
		// Captures the plugin so the anonymous Runnable can call its helpers.
		final EzTokenSDKPlugin innerPluginClass=this;
		// OTP generation and the account reload run on the Cordova thread pool, so they do not
		// block the thread that called execute.
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					EzAccount account = null;
					String accountStr = args.getString(0);
					String encryptionKey = null;
					if (args.length() > 1) {
						encryptionKey = args.getString(1);
					}
					// Empty or absent args[1] selects the plain account. Otherwise the account
					// text is loaded with that key.
					if ((encryptionKey != null) && (encryptionKey.length() != 0)) {
						account = EzTokenSDK.loadEncryptedEzTokenAccount(accountStr, encryptionKey);
					}
					else {
						account = innerPluginClass.getEzAccountFromString(accountStr, callbackContext);
					}
					if (account != null) {
						String otp = EzTokenSDK.getOTP(account);
						if (otp != null) {
							String accountStrUpdated = null;
							// After getOTP the account is read back by serial number, and that
							// copy, not the one loaded above, goes in the reply. Encrypted
							// accounts are read back with the same key.
							if ((encryptionKey != null) && (encryptionKey.length() != 0)) {
								accountStrUpdated = EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber(), encryptionKey);
							}
							else {
								accountStrUpdated = innerPluginClass.getEzAccountAsString(EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber()));
							}
							if (accountStrUpdated != null) {
								// The reply is a JSON string with the keys "otp" and "EzAccount".
								JSONObject returnObject = new JSONObject();
								returnObject.put("otp", otp);
								returnObject.put("EzAccount", accountStrUpdated);
								String otpResult = returnObject.toString();
								callbackContext.success(otpResult);
							}
							else {
								callbackContext.error("Error unable to generate OTP.");
							}
						}
						else {
							callbackContext.error("Error unable to generate OTP");
						}
					}
					else {
						callbackContext.error("Error retrieving EzAccount object");
						return;					
					}
				}
				catch (JSONException e) {
					callbackContext.error("Failed to parse parameters: " + e.getMessage());
				}
				catch (EzException e) {
					callbackContext.error("Error unable to generate OTP: " + e.getMessage());
				}
				catch (Exception e) {
					callbackContext.error("Error unable to generate OTP: " + e.getMessage());
				}
			}
		});
	
	}


	/**
	 * Expects args of account, PIN and an optional encryption key. On success it returns a JSON
	 * string of the form {"otp":..., "EzAccount":...}.
	 */
	private void getOTPWithPIN(String action, JSONArray args,
			CallbackContext callbackContext) {

		EzAccount account = null;

		try {
			String accountAsString = args.getString(0);
			String PIN = args.getString(1);
			String encryptionKey = null;

			if (args.length() > 2) {
				encryptionKey = args.getString(2);
			}

			// An empty key is treated the same as a missing one, so the account string is
			// read as a plain account.
			if (encryptionKey != null && encryptionKey.length() != 0) {
				account = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, encryptionKey);
			} else {
				account = getEzAccountFromString(accountAsString, callbackContext);
			}

			if (account != null) {
				String otp = EzTokenSDK.getOTP(account, PIN);

				if (otp == null) {
					callbackContext.error("Error unable to generate OTP");
					return;
				} else {
					String encryptedAccount = null;

					// After the OTP is made, the account is exported again by serial number in the
					// same form it was loaded in: encrypted with the key or plain. That export is
					// returned with the OTP.
					if (encryptionKey != null && encryptionKey.length() != 0) {
						encryptedAccount = EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber(), encryptionKey);
					} else {
						encryptedAccount = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber()));
					}

					if (encryptedAccount != null) {
						JSONObject returnObject = new JSONObject();

						returnObject.put("otp", otp);
						returnObject.put("EzAccount", encryptedAccount);

						callbackContext.success(returnObject.toString());
					} else {
						callbackContext.error("Error unable to generate OTP.");				
					}
				}
			} else {
				callbackContext.error("Error retrieving EzAccount object");
			}

		} catch (JSONException jsonEx) {
			callbackContext
					.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext.error("Error unable to generate OTP: " + e.getMessage());
		} catch (Exception e) {
			// This catch-all turns any runtime exception into an error callback. The offline and
			// pull handlers have no such catch, so runtime exceptions leave those methods.
			callbackContext.error("Error unable to generate OTP: " + e.getMessage());
		}
	}

	/**
	 * Expects args of account, a JSON string holding a "sigdata" array, and an optional encryption key.
	 * No PIN is taken here.
	 */
	private void getSignatureOTP(String action, JSONArray args,
			CallbackContext callbackContext) {

		// Run as separate thread to avoid blocking the main UI thread
		final String _action = action;
		final JSONArray _args = args;
		final CallbackContext _callbackContext = callbackContext;
		// The work runs on Cordova's thread pool, so this method returns before any result exists.
		// The callback is then invoked from a pool thread, and only final copies of the parameters
		// can be used inside.
		cordova.getThreadPool().execute(new Runnable() {

			public void run() {

				// --> 1. Read arguments
				// 2. Get signature OTP and return object [String]

				EzAccount account = null;
				JSONArray jsonSignatureData;

				try {
					String accountAsString = _args.getString(0);
					// The second argument is JSON text, not an array. For example,
					// {"sigdata":["100.00","ACC1"]} gives the two strings "100.00" and "ACC1".
					JSONObject jsonSignData = new JSONObject(_args.getString(1));
					jsonSignatureData = jsonSignData.getJSONArray("sigdata");

					String encryptionKey = null;
					if (_args.length() > 2) {
						encryptionKey = _args.getString(2);
					}

					if (encryptionKey != null && encryptionKey.length() != 0) {
						account = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, encryptionKey);
					} else {
						account = getEzAccountFromString(accountAsString, _callbackContext);
					}

					final int count = jsonSignatureData.length();
					// An empty sigdata array is rejected before the account is checked. The
					// account has already been loaded at this point.
					if (count <= 0) {
						_callbackContext.error("Invalid signature parameter count.");
						return;
					}

					String[] signatureData = new String[count];
					for (int i=0; i<count; ++i) {
						signatureData[i] = jsonSignatureData.getString(i);
					}

					if (account != null) {
						// -- 2. Generate OTP

						String signatureOTP = EzTokenSDK.getSignatureOTP(account, signatureData);
						if (signatureOTP != null) {
							String encryptedAccount = null;

							if (encryptionKey != null && encryptionKey.length() != 0) {
								encryptedAccount = EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber(), encryptionKey);
							} else {
								encryptedAccount = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber()));
							}

							if (encryptedAccount != null) {
								JSONObject returnObject = new JSONObject();

								returnObject.put("otp", signatureOTP);
								returnObject.put("EzAccount", encryptedAccount);
								final String result = returnObject.toString();

								// --> 3. Return result
								_callbackContext.success(result);
							} else {
								_callbackContext.error("Error unable to generate OTP.");
							}
						} else {
							_callbackContext.error("Error unable to generate OTP");
						}
					} else {
						_callbackContext.error("Error retrieving EzAccount object");
					}
				} catch (JSONException jsonEx) {
					_callbackContext.error("Failed to parse parameters: " + jsonEx.getMessage());
				} catch (EzException e) {
					_callbackContext.error("Error unable to generate signature OTP: " + e.getMessage());
				} catch (Exception e) {
					_callbackContext.error("Error unable to generate signature OTP: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Same as getSignatureOTP but with the PIN at index 1, which moves sigdata to index 2 and the
	 * encryption key to index 3. This one runs on the calling thread.
	 */
	private void getSignatureOTPWithPIN(String action, JSONArray args,
			CallbackContext callbackContext) {

		EzAccount account = null;
		JSONArray jsonSignatureData;

		try {
			String accountAsString = args.getString(0);
			String PIN = args.getString(1);
			JSONObject jsonSignData = new JSONObject(args.getString(2));
			jsonSignatureData = jsonSignData.getJSONArray("sigdata");

			String encryptionKey = null;
			if (args.length() > 3) {
				encryptionKey = args.getString(3);
			}

			if (encryptionKey != null && encryptionKey.length() != 0) {
				account = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, encryptionKey);
			} else {
				account = getEzAccountFromString(accountAsString, callbackContext);
			}

			final int count = jsonSignatureData.length();
			// Empty sigdata is rejected even when the account loaded correctly.
			if (count <= 0) {
				callbackContext.error("Invalid signature parameter count.");
				return;
			}

			String[] signatureData = new String[count];
			for (int i=0; i<count; ++i) {
				signatureData[i] = jsonSignatureData.getString(i);
			}

			if (account != null) {
				String signatureOTP = EzTokenSDK.getSignatureOTP(account, PIN, signatureData);
				if (signatureOTP == null) {
					callbackContext.error("Error unable to generate OTP");
					return;
				} else {
					String encryptedAccount = null;

					if (encryptionKey != null && encryptionKey.length() != 0) {
						encryptedAccount = EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber(), encryptionKey);
					} else {
						encryptedAccount = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber()));
					}

					if (encryptedAccount != null) {
						JSONObject returnObject = new JSONObject();

						returnObject.put("otp", signatureOTP);
						returnObject.put("EzAccount", encryptedAccount);

						callbackContext.success(returnObject.toString());
					} else {
						callbackContext.error("Error unable to generate OTP.");				
					}
				}
			} else {
				callbackContext.error("Error retrieving EzAccount object");
			}

		} catch (JSONException jsonEx) {
			callbackContext
					.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext.error("Error unable to generate signature OTP: " + e.getMessage());
		} catch (Exception e) {
			callbackContext.error("Error unable to generate signature OTP: " + e.getMessage());
		}
	}

	/**
	 * Expects the transaction details and an optional QR flag. The flag defaults to true when it
	 * is absent.
	 */
	private void getOfflineTransactionGID(String action, JSONArray args,
			CallbackContext callbackContext) {

		try {
			boolean isFromQRCode = true;
			String transactionDetails = args.getString(0);
			String fromQRCode = null ;
			
			if(args.length() > 1) fromQRCode = args.getString(1);
			// Only the exact lowercase "false" turns the flag off. "False", "0" or any other text
			// leaves it true, unlike the strict case-insensitive check in
			// getOfflineTransactionValues.
			if (fromQRCode != null && fromQRCode.equals("false")) isFromQRCode = false;

			String gid = EzTokenSDK.getOfflineTransactionGid(transactionDetails, isFromQRCode);

			callbackContext.success(gid);
		} catch (JSONException jsonEx) {
			callbackContext.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext.error("Error unable to get offline transaction GID: " + e.getMessage());
		}
	}

	private void getOfflineTransactionUID(String action, JSONArray args,
			CallbackContext callbackContext) {

		try {
			boolean isFromQRCode = true;
			String transactionDetails = args.getString(0);
			String fromQRCode = null ;
			
			if(args.length() > 1) fromQRCode = args.getString(1);
			if (fromQRCode != null && fromQRCode.equals("false")) isFromQRCode = false;

			String uid = EzTokenSDK.getOfflineTransactionUid(transactionDetails, isFromQRCode);

			callbackContext.success(uid);
		} catch (JSONException jsonEx) {
			callbackContext.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext.error("Error unable to get offline transaction UID: " + e.getMessage());
		}
	}

	private void getOfflineTransactionRef(String action, JSONArray args,
			CallbackContext callbackContext) {

		try {
			boolean isFromQRCode = true;
			String transactionDetails = args.getString(0);
			String fromQRCode = null ;
			
			if(args.length() > 1) fromQRCode = args.getString(1);
			if (fromQRCode != null && fromQRCode.equals("false")) isFromQRCode = false;

			String ref = EzTokenSDK.getOfflineTransactionRef(transactionDetails, isFromQRCode);

			callbackContext.success(ref);
		} catch (JSONException jsonEx) {
			callbackContext.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext.error("Error unable to get offline transaction Reference: " + e.getMessage());
		}
	}

	/**
	 * Both arguments are required here. The first is Base64 text that is decoded as UTF-8 to order
	 * the keys the SDK returns.
	 */
	private void getOfflineTransactionValues(String action, JSONArray args,
			CallbackContext callbackContext) {

		try {
			String jsonString = args.getString(0);
			String isFromQRCodeString = args.getString(1);

			// check if isFromQRCode is true or false
			if (!(isFromQRCodeString.equalsIgnoreCase("true") || isFromQRCodeString.equalsIgnoreCase("false"))) {
				String errorMessage = "Invalid isFromQRCodeScan parameter. ";
				callbackContext.error(errorMessage);
				return;
			}

			boolean isFromQRCode = Boolean.parseBoolean(isFromQRCodeString);

			// get the transaction values
			LinkedHashMap<String, String> offlineTransactionValues = EzTokenSDK.getOfflineTransactionValues(jsonString, isFromQRCode);

			LinkedHashMap<String, String> sdkorderedValues = new LinkedHashMap<String, String>();
			
			// get the original string to compare against 
			byte[] byteArray = Base64.decode(jsonString, Base64.DEFAULT);
			jsonString = new String(byteArray, "UTF-8");
						
			// create a treemap for sorting the keys
			Map<Integer, String> tm = new TreeMap<Integer, String>();
			Set<String> keys = offlineTransactionValues.keySet();
			for (String key:keys){
				// Each key is placed by where its quoted name followed by a colon first appears in
				// the decoded text, e.g. {"b":"1","a":"2"} puts "b" at 1 and "a" at 9, giving the
				// order b, a. A key that is not found gets -1, and keys sharing a position replace
				// each other in the TreeMap, so only one of them is kept.
				tm.put( jsonString.indexOf("\"" + key + "\":"), key);
			}
						
			// order the keys
			Set<Integer> tmset = tm.keySet();
			
			for (Integer order:tmset){
				// get the key, look up the value and save it.
				String sdkorderedKey = tm.get(order);
				sdkorderedValues.put(sdkorderedKey, offlineTransactionValues.get(sdkorderedKey));
			}
			
			LinkedHashMap<String, String> orderedValues = new LinkedHashMap<String, String>(sdkorderedValues);
			
			// create the JSON object for the offline transaction values
			JSONObject txValuesJsonObject = new JSONObject();
			Set<String> valueKeys = orderedValues.keySet();
			for (String key : valueKeys) {
				String keyValue =  orderedValues.get(key);
				try {
					txValuesJsonObject.put(key, keyValue);
				} catch (JSONException jSonEx) {
					callbackContext.error("Error, failed to obtain offline transaction values " + jSonEx.getMessage());
				}
			}

			// add the offline transaction value json object to a general object and return it
			JSONObject returnObject = new JSONObject();
			// Here txValues is a nested JSON object. In getTransactionValues the same key holds
			// the object's string form instead.
			returnObject.put("txValues", txValuesJsonObject);
			callbackContext.success(returnObject.toString());

		} catch (JSONException jsonEx) {
			callbackContext
			.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext.error( "Error unable to get offline transaction values: " + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			callbackContext.error( "Error unable to get offline transaction values: " + e.getMessage());
		}
	}

	private void getOfflineTransactionDetails(String action, JSONArray args,
			CallbackContext callbackContext) {
		try {
			String sigJsonString = args.getString(0);
			String isFromQRCodeString = args.getString(1);

			// check if isFromQRCode is true or false
			if (!(isFromQRCodeString.equalsIgnoreCase("true") || isFromQRCodeString.equalsIgnoreCase("false"))) {
				String errorMessage = "Invalid isFromQRCodeScan parameter: ";
				callbackContext.error(errorMessage);
				return;
			}

			boolean isFromQRCode = Boolean.parseBoolean(isFromQRCodeString);

			// get the signature and transaction values
			ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> offlineTransactionDetails = EzTokenSDK.getOfflineTransactionDetails(sigJsonString, isFromQRCode);

			JSONArray sigJsonArray = new JSONArray();
			JSONArray valJsonArray = new JSONArray();
			String sigEntryKey = null;
			String valEntryKey = null;

			for (int i=0; i<offlineTransactionDetails.size(); i++) {
				LinkedHashMap<LinkedHashMap <String, String>, LinkedHashMap<String, String>> lhmPair = offlineTransactionDetails.get(i);

				// get the signature values
				LinkedHashMap<String, String> sigValues = null;
				Set<LinkedHashMap<String, String>> sigMap = lhmPair.keySet();
				System.out.println("sigMap size ="+sigMap.size());

				StringBuffer sigEntryBuffer = new StringBuffer("{");
				// With more than one signature map in the pair, each one adds its entries and a
				// closing brace to the same buffer. Only the last map stays in sigValues for the
				// lookup below.
				for (Iterator<LinkedHashMap<String, String>> it = sigMap.iterator(); it.hasNext(); ) {
					sigValues = it.next();
					Set<String> sigKeys = sigValues.keySet();

					for (String key : sigKeys) {
						sigEntryKey = key;
						String keyValue =  sigValues.get(key);
						// Keys and values are quoted as JSON strings, so quotes and backslashes
						// in them are escaped.
						sigEntryBuffer.append(JSONObject.quote(sigEntryKey)).append(":").append(JSONObject.quote(keyValue)).append(",");
					}
					// An empty map leaves no trailing comma to drop.
					int lastCommaIndex = sigEntryBuffer.toString().lastIndexOf(",");
					if (lastCommaIndex == sigEntryBuffer.length() - 1) {
						sigEntryBuffer = sigEntryBuffer.deleteCharAt(lastCommaIndex);
					}
					sigEntryBuffer.append("}");
				}
				System.out.println(">> plain sigEntryBuffer " + sigEntryBuffer.toString());
				System.out.println(">> quoted sigEntryBuffer "+ JSONObject.quote(sigEntryBuffer.toString()));
				// The entry is stored as a string, not an object. When the array is written out,
				// each element is therefore a quoted JSON string, e.g. "{\"k\":\"v\"}".
				sigJsonArray.put(sigEntryBuffer.toString());

				// get the transaction values
				LinkedHashMap<String, String> transactionValues = lhmPair.get(sigValues);
				Set<String> valueKeys = transactionValues.keySet();
				
				StringBuffer valEntryBuffer = new StringBuffer("{");
				for (String key : valueKeys) {
					valEntryKey = key;
					String keyValue =  transactionValues.get(key);
					valEntryBuffer.append(JSONObject.quote(valEntryKey)).append(":").append(JSONObject.quote(keyValue)).append(",");
	
				}
				// As with the signature entry, an empty display map leaves no comma to drop.
				int lastCommaIndex = valEntryBuffer.toString().lastIndexOf(",");
				if (lastCommaIndex == valEntryBuffer.length() - 1) {
					valEntryBuffer = valEntryBuffer.deleteCharAt(lastCommaIndex);
				}
				valEntryBuffer.append("}");
				valJsonArray.put(valEntryBuffer.toString());
			}

			// This hand-built text is what gets returned:
			// {"txValues":{"sigValues":[...],"displayValues":[...]}}. Each array element is a JSON
			// string that holds an object.
			StringBuffer txValuesBuffer = new StringBuffer("{");
			txValuesBuffer.append("\"").append("txValues").append("\"").append(":{")
			.append("\"").append("sigValues").append("\"").append(":")
			.append(sigJsonArray).append(",")
			.append("\"").append("displayValues").append("\"").append(":")
			.append(valJsonArray).append("}}");

			System.out.println(">> getOfflineTxDetails " + "returning " + txValuesBuffer.toString() );
			callbackContext.success(txValuesBuffer.toString());

		} catch (JSONException jsonEx) {
			callbackContext
			.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext
			.error("Error unable to get offline transaction details: " + e.getMessage());
		} 
	}

	private void getTransactionPullGID(String action, JSONArray args,
			CallbackContext callbackContext) {

		try {
			boolean isFromQRCode = true;
			String transactionDetails = args.getString(0);
			
			String fromQRCode = null ;
			if(args.length() > 1) fromQRCode = args.getString(1);
			if (fromQRCode != null && fromQRCode.equals("false")) isFromQRCode = false;

			String pullGid = EzTokenSDK.getTransactionPullGid(transactionDetails, isFromQRCode);

			callbackContext.success(pullGid);

		} catch (JSONException jsonEx) {
			callbackContext
			.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext
			.error("Error unable to get transaction GID: " + e.getMessage());
		}
	}

	private void getTransactionPullUID(String action, JSONArray args,
			CallbackContext callbackContext) {


		try {
			boolean isFromQRCode = true;
			String transactionDetails = args.getString(0);
			
			String fromQRCode = null ;
			if(args.length() > 1) fromQRCode = args.getString(1);
			if (fromQRCode != null && fromQRCode.equals("false")) isFromQRCode = false;

			String pullUid = EzTokenSDK.getTransactionPullUid(transactionDetails, isFromQRCode);

			callbackContext.success(pullUid);

		} catch (JSONException jsonEx) {
			callbackContext
			.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext
			.error("Error unable to get transaction UID: " + e.getMessage());
		}
	}

	private void getTransactionPullRef(String action, JSONArray args,
			CallbackContext callbackContext) {

		try {
			boolean isFromQRCode = true;
			String transactionDetails = args.getString(0);
			
			String fromQRCode = null ;
			if(args.length() > 1) fromQRCode = args.getString(1);
			if (fromQRCode != null && fromQRCode.equals("false")) isFromQRCode = false;

			String pullRef = EzTokenSDK.getTransactionPullRef(transactionDetails, isFromQRCode);

			callbackContext.success(pullRef);

		} catch (JSONException jsonEx) {
			callbackContext
			.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext
			.error("Error unable to get transaction Reference: " + e.getMessage());
		}

	}

	/**
	 * Expects the pull signature key id. The serial numbers are returned inside a hand-built
	 * returnCode/returnMessage envelope.
	 */
	private void getTransactionPullSnos(String action, JSONArray args, CallbackContext callbackContext) {
		/* 1. retrieve the user token serial numbers, 
		 * 2. format and return the serial numbers back to the cordova code.
		 */
		try {
			String pullSignatureKeyId = args.getString(0);

			String[] userTokenSerialNumbers = EzTokenSDK.getTransactionPullSnos(pullSignatureKeyId);

			// An empty result is reported as an error with code -99, never as an empty array.
			if (userTokenSerialNumbers.length == 0) {
				callbackContext.error(getResponseString(-99, "Unable to get user token serial numbers"));
			} else {
				StringBuffer responseBuffer = new StringBuffer();
				responseBuffer.append("[");
				for (int i = 0; i < userTokenSerialNumbers.length; i++) {
					// Serial numbers are written as JSON strings, so letters and leading zeros
					// stay as they are. For example, 123 and 456 give
					// {"returnCode":"0","returnMessage":["123","456"]}.
					responseBuffer.append(JSONObject.quote(userTokenSerialNumbers[i]));
					if (i < userTokenSerialNumbers.length - 1)
						responseBuffer.append(",");
				}

				responseBuffer.append("]");

				String responseMessage = responseBuffer.toString();
				responseBuffer = new StringBuffer();
				responseBuffer.append("{")
				.append("\"returnCode\"").append(":\"").append(0).append("\",")
				.append("\"returnMessage\"").append(":")
				.append(responseMessage).append("}");

				callbackContext.success(responseBuffer.toString());
			}

		} catch (JSONException jsonEx) {
			callbackContext.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext.error("Error unable to get user token serial numbers: " + e.getMessage());
		}	
	}

	private void getOfflineTransactionSnos(String action, JSONArray args, CallbackContext callbackContext) {

		try {
			String txSignatureKeyId = args.getString(0);

			String[] userTokenSerialNumbers = EzTokenSDK.getOfflineTransactionSnos(txSignatureKeyId);

			if (userTokenSerialNumbers.length == 0) {
				callbackContext.error(getResponseString(-99, "Unable to get user token serial numbers"));
			} else {
				StringBuffer responseBuffer = new StringBuffer();
				responseBuffer.append("[");
				for (int i = 0; i < userTokenSerialNumbers.length; i++) {
					// Same quoted formatting as getTransactionPullSnos.
					responseBuffer.append(JSONObject.quote(userTokenSerialNumbers[i]));
					if (i < userTokenSerialNumbers.length - 1)
						responseBuffer.append(",");
				}

				responseBuffer.append("]");

				String responseMessage = responseBuffer.toString();
				responseBuffer = new StringBuffer();
				responseBuffer.append("{")
				.append("\"returnCode\"").append(":\"").append(0).append("\",")
				.append("\"returnMessage\"").append(":")
				.append(responseMessage).append("}");

				callbackContext.success(responseBuffer.toString());
			}

		} catch (JSONException jsonEx) {
			callbackContext.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext.error("Error unable to get user token serial numbers: " + e.getMessage());
		}

	}

	/**
	 * Orders the SDK's values by where each key appears in the raw argument, the same way as
	 * getOfflineTransactionValues.
	 */
	private void getTransactionValues(String action, JSONArray args,
			CallbackContext callbackContext) {
		try {
			String jsonString = args.getString(0);


			// get the transaction values
			LinkedHashMap<String, String> transactionValues = EzTokenSDK.getTransactionValues(jsonString);

			LinkedHashMap<String, String> sdkorderedValues = new LinkedHashMap<String, String>();
						
			// create a treemap for sorting the keys
			Map<Integer, String> tm = new TreeMap<Integer, String>();
			Set<String> keys = transactionValues.keySet();
			for (String key:keys){
				// Unlike the offline variant, the key positions are looked up in the argument
				// exactly as received, with no Base64 decoding.
				tm.put( jsonString.indexOf("\"" + key + "\":"), key);
			}
						
			// order the keys
			Set<Integer> tmset = tm.keySet();
			
			for (Integer order:tmset){
				// get the key, look up the value and save it.
				String sdkorderedKey = tm.get(order);
				sdkorderedValues.put(sdkorderedKey, transactionValues.get(sdkorderedKey));
			}
			
			LinkedHashMap<String, String> orderedValues = new LinkedHashMap<String, String>(sdkorderedValues);
						
			// create the JSON object for the transaction values
			JSONObject txValuesJsonObject = new JSONObject();
			Set<String> valueKeys = orderedValues.keySet();
			for (String key : valueKeys) {
				String keyValue =  orderedValues.get(key);
				try {
					txValuesJsonObject.put(key, keyValue);
				} catch (JSONException jSonEx) {
					callbackContext.error("Error, failed to obtain transaction values " + jSonEx.getMessage());
				}
			}

			// add the  transaction value json object to a general object and return it
			JSONObject returnObject = new JSONObject();
			// txValues is the object serialised to a string, so the caller receives it as a string
			// and must parse it again.
			returnObject.put("txValues", txValuesJsonObject.toString());
			callbackContext.success(returnObject.toString());

		} catch (JSONException jsonEx) {
			callbackContext
			.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext.error( "Error unable to get transaction values: " + e.getMessage());
		} 
	}


	/**
	 * Both arguments are required. The second must be true or false in any letter case, and only
	 * the first is passed to the SDK.
	 */
	private void getTxAuthSecurityType(String action, JSONArray args,
			CallbackContext callbackContext) {
		try {
			String txDetails = args.getString(0);
			
			// An empty details string gets an error with code -99 and is never sent to the SDK.
			if (txDetails == null || txDetails.length() == 0) {
				callbackContext.error(getResponseString(-99, "Invalid transaction details parameter"));
				return;
			}
			
			String isCustomTxJSONString = args.getString(1);			
			if (!(isCustomTxJSONString.equalsIgnoreCase("true") || isCustomTxJSONString.equalsIgnoreCase("false"))) {
				callbackContext.error(getResponseString(-99, "Invalid isCustomTransactionJSON parameter"));
				return;
			}

			// get the transaction security type 
			int authType = EzTokenSDK.getTxAuthSecurityType(txDetails);

			// The range 0..6 matches the switch cases below. A new type code must be added to
			// both, or it is rejected here.
			if (authType < 0 || authType > 6) {	
				callbackContext.error(getResponseString(-99, "Invalid txAuthType value"));
				return;
			}									

			String authTypeDescription = "";

			switch (authType) {
			case 0:
				authTypeDescription = "Default";
				break;
			case 1:
				authTypeDescription = "Face or Voice";
				break;
			case 2:
				authTypeDescription = "Face and Voice";
				break;
			case 3:
				authTypeDescription = "Face only";
				break;
			case 4:
				authTypeDescription = "Voice only";
				break;
			case 5:
				authTypeDescription = "Device Biometric (fingerprint)";
				break;
			case 6:
				authTypeDescription = "PIN";
				break;
			}

			StringBuffer responseBuffer = new StringBuffer();
			String authEntryKey = "authTypeCode";
			String authDescriptionKey = "description";

			// For example, authType 5 gives {"authTypeCode":"5","description":"Device Biometric
			// (fingerprint)"}. The code is written as a string, not a number.
			responseBuffer.append("{")
			.append("\"").append(authEntryKey).append("\":").append("\"")
			.append(authType).append("\",")
			.append("\"").append(authDescriptionKey).append("\":").append("\"")
			.append(authTypeDescription).append("\"}");

			String responseMessage = responseBuffer.toString();

			// clear the buffer and append the response 
			responseBuffer = new StringBuffer();
			responseBuffer.append("{")
			.append("\"returnCode\"").append(":\"").append(0).append("\",")
			.append("\"returnMessage\"").append(":")
			.append(responseMessage).append("}");

			callbackContext.success(responseBuffer.toString());

		} catch (JSONException jsonEx) {
			callbackContext
			.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext
			.error("Error unable to get transaction security type: " + e.getMessage());
		} 
	}

	private void getOfflineTxAuthSecurityType(String action, JSONArray args,
			CallbackContext callbackContext) {

		try {
			String txDetails = args.getString(0);
			
			if (txDetails == null || txDetails.length() == 0) {
				callbackContext.error(getResponseString(-99, "Invalid transaction details parameter"));
				return;
			}
			
			// get the transaction security type 
			int authType = EzTokenSDK.getOfflineTxAuthSecurityType(txDetails);

			// Same 0..6 range as getTxAuthSecurityType, and the switch below must stay in step
			// with it.
			if (authType < 0 || authType > 6) {	
				callbackContext.error(getResponseString(-99, "Invalid txAuthType value"));
				return;					
			}		
								
			String authTypeDescription = "";

			switch (authType) {
			case 0:
				authTypeDescription = "Default";
				break;
			case 1:
				authTypeDescription = "Face or Voice";
				break;
			case 2:
				authTypeDescription = "Face and Voice";
				break;
			case 3:
				authTypeDescription = "Face only";
				break;
			case 4:
				authTypeDescription = "Voice only";
				break;
			case 5:
				authTypeDescription = "Device Biometric (fingerprint)";
				break;
			case 6:
				authTypeDescription = "PIN";
				break;
			}

			StringBuffer responseBuffer = new StringBuffer();
			String authEntryKey = "authTypeCode";
			String authDescriptionKey = "description";

			responseBuffer.append("{")
			.append("\"").append(authEntryKey).append("\":").append("\"")
			.append(authType).append("\",")
			.append("\"").append(authDescriptionKey).append("\":").append("\"")
			.append(authTypeDescription).append("\"}");

			String responseMessage = responseBuffer.toString();

			// clear the buffer and append the response 
			responseBuffer = new StringBuffer();
			responseBuffer.append("{")
			.append("\"returnCode\"").append(":\"").append(0).append("\",")
			.append("\"returnMessage\"").append(":")
			.append(responseMessage).append("}");

			callbackContext.success(responseBuffer.toString());

		} catch (JSONException jsonEx) {
			callbackContext
			.error("Failed to parse parameters: " + jsonEx.getMessage());
		} catch (EzException e) {
			callbackContext
			.error("Error unable to get transaction security type: " + e.getMessage());
		} 
	}

	// Handlers that fetch transaction details and sign transactions, with or without a PIN or data.

  /**
   * Args: 0 transaction data, 1 the text "true" or "false" in any case, passed to the SDK as a
   * boolean. Replies with {"txValues":{"sigValues":[...],"displayValues":[...]}}, where each array
   * element is a string holding one JSON object rather than a nested object.
   */
  private void getTransactionDetails(final String action, final JSONArray args, final CallbackContext callbackContext) {

    try {
      final String txData = args.getString(0);
      final String isCustomTransactionJSON = args.getString(1);

      // Check if isCustomTransactionJSON parameter is bool
      if (!isCustomTransactionJSON.equalsIgnoreCase("true") && !isCustomTransactionJSON.equalsIgnoreCase("false")) {
        // Any other text, such as "1" or "yes", is refused before the SDK is called.
        callbackContext.error("Invalid isCustomTransactionJSON parameter.");
        return;
      }

      // Fetch data.
      final ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> txDetailsList = EzTokenSDK.getTransactionDetails(txData,
          isCustomTransactionJSON.equalsIgnoreCase("true"));

      JSONArray sigValues = new JSONArray();
      JSONArray displayValues = new JSONArray();

      for (int j = 0; j < txDetailsList.size(); j++) {

        // Each list entry maps signature-value maps to display-value maps. One sigValues string
        // and one displayValues string are added per entry, so both arrays follow the list order
        // and have the same length.
        final LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>> map = txDetailsList.get(j);
        // signature values
        final Set<LinkedHashMap<String, String>> sigMap = map.keySet();
        System.out.println("sigMap size =" + sigMap.size());
        final StringBuffer sb = new StringBuffer();
        sb.append("{");
        // Declared outside the loop so that the display lookup below uses the last key the loop
        // visited.
        LinkedHashMap<String, String> sigSubMap = null;
        final Iterator<LinkedHashMap<String, String>> sigMapIterator = sigMap.iterator();
        while (sigMapIterator.hasNext()) {
          sigSubMap = sigMapIterator.next();
          for (final String key : sigSubMap.keySet()) {
            final String sigValue = sigSubMap.get(key);
            // Keys and values are quoted as JSON strings, with quotes and backslashes escaped.
            // For example, {a=1, b=2} becomes {"a":"1","b":"2"}.
            sb.append(JSONObject.quote(key)).append(":").append(JSONObject.quote(sigValue)).append(",");
          }
          // Drops the comma left after the last pair; an empty map leaves none.
          final int sbLastComma = sb.toString().lastIndexOf(",");
          if (sbLastComma == sb.length() - 1) {
            sb.deleteCharAt(sbLastComma);
          }
          sb.append("}");
        }
        sigValues.put(sb.toString());

        /*
         * Getting display values from hashmap
         */

        final LinkedHashMap<String, String> displaySubMap = map.get(sigSubMap);

        // displaySubMap is the value stored under the last signature map visited. Its pairs are
        // written the same way as the signature pairs.
        final StringBuffer ds = new StringBuffer();
        ds.append("{");
        final Set<String> subdisplayMap = displaySubMap.keySet();
        final Iterator<String> subdisplayMapIterator = subdisplayMap.iterator();
        while (subdisplayMapIterator.hasNext()) {
          final String key = subdisplayMapIterator.next();
          final String value = displaySubMap.get(key);
          ds.append(JSONObject.quote(key)).append(":").append(JSONObject.quote(value)).append(",");
        }

        final int dsLastComma = ds.toString().lastIndexOf(",");
        if (dsLastComma == ds.length() - 1) {
          ds.deleteCharAt(dsLastComma);
        }
        ds.append("}");
        displayValues.put(ds.toString());

      }
      final StringBuffer ts = new StringBuffer();
      ts.append("{");
      // JSONArray.toString escapes the quotes inside each string element, so sigValues is sent as
      // ["{\"a\":\"1\"}"]. Callers must parse each element a second time.
      ts.append("\"txValues\"").append(":{").append("\"sigValues\"").append(":").append(sigValues).append(",").append("\"displayValues\"").append(":")
          .append(displayValues).append("}}");
      System.out.println(">> getTransactionDetails output: " + ts.toString());
      callbackContext.success(ts.toString());
    } catch (final JSONException e) {
      callbackContext.error("Failed to parse parameters: " + e.getMessage());
    } catch (final EzException e) {
      callbackContext.error("Error unable to get transaction details: " + e.getMessage());
    }
  }

  /**
   * Args: 0 account string, 1 transaction data, 2 optional encrypted account password. Replies with
   * a JSON object holding "payload" from the SDK and "EzAccount", the account as text.
   */
  private void pullTransactionDetails(final String action, final JSONArray args, final CallbackContext callbackContext) {
    try {
      final String accountAsString = args.getString(0);
      EzAccount ezAccount = null;
      String ezAccountEncryptedPW = null;
      // The password index is optional; a shorter array leaves it null.
      if (args.length() > 2) {
        ezAccountEncryptedPW = args.getString(2);
      }

      // A non-empty password loads the encrypted account. A null or empty password falls back to
      // getEzAccountFromString.
      if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
        ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, ezAccountEncryptedPW);
      } else {
        ezAccount = getEzAccountFromString(accountAsString, callbackContext);
      }

      // A null account from either path is reported as an error, and nothing is pulled.
      if (ezAccount != null) {
        final String txData = args.getString(1);
        // for PullTx Feature
        final InputStream fileInputStream = cordova.getActivity().getAssets().open("EZToken/ezm.cer");
        System.out.println("EZToken/ezm.cer Path " + fileInputStream);

        final String payload = EzTokenSDK.pullTransactionDetails(ezAccount, txData, fileInputStream);

        // After the SDK call the account is read back by serial number rather than taken from
        // ezAccount. It is read in the same mode it was loaded in: as text via
        // getEzAccountAsString without a password, or with the encrypted password otherwise.
        String ezAccountString;
        if ((ezAccountEncryptedPW == null) || (ezAccountEncryptedPW.length() == 0)) {
          ezAccountString = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber()));
        } else {
          ezAccountString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), ezAccountEncryptedPW);
        }
        final JSONObject payload_ezAccount = new JSONObject();
        payload_ezAccount.put("payload", payload);
        payload_ezAccount.put("EzAccount", ezAccountString);

        callbackContext.success(payload_ezAccount.toString());
      } else {
        callbackContext.error("Error retrieving EzAccount object");
      }

    } catch (final JSONException e) {
      callbackContext.error("Failed to parse parameters: " + e.getMessage());
    } catch (final EzException e) {
      callbackContext.error("Error fetching transaction details: " + e.getMessage());
    } catch (final IOException e) {
      callbackContext.error("Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder.");
    } catch (final Exception e) {
      // The catches run from most specific to least, so this one only sees failures not matched
      // above, including runtime ones. These still reach the callback as an error.
      callbackContext.error("Error fetching transaction details: " + e.getMessage());
    }
  }

  /**
   * Args: 0 account string, 1 PIN, 2 transaction data, 3 optional encrypted password. The account
   * choice, reply shape and error handling are the same as in pullTransactionDetails, with the PIN
   * also passed to the SDK.
   */
  private void pullTransactionDetailsWithPIN(final String action, final JSONArray args, final CallbackContext callbackContext) {
    try {
      final String accountAsString = args.getString(0);
      final String ezAccountPin = args.getString(1);
      EzAccount ezAccount = null;
      String ezAccountEncryptedPW = null;
      if (args.length() > 3) {
        ezAccountEncryptedPW = args.getString(3);
      }

      if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
        ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, ezAccountEncryptedPW);
      } else {
        ezAccount = getEzAccountFromString(accountAsString, callbackContext);
      }

      System.out.println("pulltx pin received");
      if (ezAccount != null) {
        final String txData = args.getString(2);
        // for PullTx Feature
        System.out.println("pulltx ref " + txData);
        final InputStream fileInputStream = cordova.getActivity().getAssets().open("EZToken/ezm.cer");
        final String payload = EzTokenSDK.pullTransactionDetails(ezAccount, ezAccountPin, txData, fileInputStream);
        System.out.println(">> plugin.java payload [" + payload + "]");
        String ezAccountString;
        if ((ezAccountEncryptedPW == null) || (ezAccountEncryptedPW.length() == 0)) {
          ezAccountString = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber()));
        } else {
          ezAccountString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), ezAccountEncryptedPW);
        }
        final JSONObject payload_ezAccount = new JSONObject();
        payload_ezAccount.put("payload", payload);
        payload_ezAccount.put("EzAccount", ezAccountString);

        callbackContext.success(payload_ezAccount.toString());
      } else {
        callbackContext.error("Error retrieving EzAccount object");
      }

    } catch (final JSONException e) {
      callbackContext.error("Failed to parse parameters: " + e.getMessage());
    } catch (final EzException e) {
      callbackContext.error("Error fetching transaction details: " + e.getMessage());
    } catch (final IOException e) {
      callbackContext.error("Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder.");
    } catch (final Exception e) {
      callbackContext.error("Error fetching transaction details: " + e.getMessage());
    }
  }

  /**
   * Args: 0 account string, 1 transaction data, 2 labelsLineLengthCount as decimal text, 3 JSON
   * object text of the values to sign, 4 optional encrypted password. Unlike the other handlers,
   * the work runs on the Cordova thread pool. This method returns before signing ends, and the
   * callback is answered from a pool thread.
   */
  private void signTransaction(final String action, final JSONArray jsonArray, final CallbackContext callbackContext) {
    cordova.getThreadPool().execute(new Runnable() {
      @Override
      public void run() {
        try {

          final String accountAsString = jsonArray.getString(0);
          final String txData = jsonArray.getString(1);
          // Non-numeric text throws NumberFormatException, which is reported by its own catch.
          final int labelsLineLengthCount = Integer.parseInt(jsonArray.getString(2));

          // JSON values containing values to be signed
          String signingJSON = jsonArray.getString(3).trim();

          // Accepts the object sent as a JSON string literal, with outer quotes and escaped inner
          // quotes. The outer quotes are removed here, and every backslash is removed next,
          // including any inside keys or values.
          if (signingJSON.startsWith("\"") && signingJSON.endsWith("\"")) {
            signingJSON = signingJSON.substring(1, signingJSON.length() - 1);
          }

          // removes backslashes from JSON string
          signingJSON = signingJSON.replace("\\", "");

          // Convert JSON string to JSON object containing transaction data
          final JSONObject convertedSigData = new JSONObject(signingJSON);

          // optional encrypted account password
          String ezAccountEncryptedPW = null;
          if (jsonArray.length() > 4) {
            ezAccountEncryptedPW = jsonArray.getString(4);
          }

          // Associative array for signingdata
          final LinkedHashMap<String, String> signingData = new LinkedHashMap<String, String>();

          // Parse and add transaction data in JSON object to hashmap
          // Continuously read key value from converted JSON

          final Iterator<String> keys = convertedSigData.keys();
          // This map is emptied below. The map that reaches the SDK is rebuilt from a second
          // parse, in the order the keys appear in the text.
          while (keys.hasNext()) {
            final String key = keys.next();
            signingData.put(key, convertedSigData.getString(key));
          }

          // Clearing the hashmap (signingData) formed previously
          signingData.clear();

          // to get the order of the tx data for signing the same way as they are arranged.
          // search JSON string for transaction data values
          final JSONObject convertedSigDataAgain = new JSONObject(signingJSON);

          final Iterator<String> keysInOrder = convertedSigDataAgain.keys();

          // Positions are sorted, so the signing map follows the order in which the keys were
          // written rather than the JSONObject iteration order. Example: in {"b":"1","a":"2"} the
          // text "b": is found at index 1 and "a": at index 9, giving b then a.
          final TreeMap<Integer, String> indexMap = new TreeMap<Integer, String>();

          while (keysInOrder.hasNext()) {
            final String key = keysInOrder.next();
            final String quotedKey = "\"" + key + "\":";
            // indexOf returns the first match. If the same quote-key-quote-colon text appears
            // earlier inside a value, that earlier position is the one used.
            final int keyIndex = signingJSON.indexOf(quotedKey);
            indexMap.put(keyIndex, quotedKey);

          }
          final Set<Integer> indexSet = indexMap.keySet();
          for (final Integer value : indexSet) {
            final String quotedKey = indexMap.get(value);
            // Strips the leading quote and the trailing quote and colon: "b": gives b.
            final String transactionKey = quotedKey.substring(1, quotedKey.length() - 2);
            final String transactionValue = convertedSigDataAgain.getString(transactionKey);
            // Keys reach the SDK with each "/" written as "\/", so a/b is stored as a\/b. Values
            // are passed unchanged.
            signingData.put(transactionKey.replace("/", "\\/"), transactionValue);
          }

          EzAccount ezAccount = null;

          // Same account choice as the other handlers: a non-empty password loads the encrypted
          // account, otherwise getEzAccountFromString is used.
          if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
            ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, ezAccountEncryptedPW);
          } else {
            ezAccount = getEzAccountFromString(accountAsString, callbackContext);
          }

          if (ezAccount != null) {
            final InputStream fileInputStream = cordova.getActivity().getAssets().open("EZToken/ezm.cer");
            System.out.println("EZToken/ezm.cer Path " + fileInputStream);

            final String payload = EzTokenSDK.signTransaction(ezAccount, txData, signingData, labelsLineLengthCount, fileInputStream);

            String ezAccountString;

            if ((ezAccountEncryptedPW == null) || (ezAccountEncryptedPW.length() == 0)) {
              ezAccountString = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber()));
            } else {
              ezAccountString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), ezAccountEncryptedPW);
            }

            final JSONObject payload_ezAccount = new JSONObject();
            payload_ezAccount.put("payload", payload);
            payload_ezAccount.put("EzAccount", ezAccountString);

            final String payload_ezAccount_string = payload_ezAccount.toString();
            callbackContext.success(payload_ezAccount_string);
          } else {
            callbackContext.error("Error retrieving EzAccount object");
          }

        } catch (final JSONException e) {
          callbackContext.error("Failed to parse parameters: " + e.getMessage());
        } catch (final NumberFormatException e) {
          callbackContext.error("Error invalid txStatus parameter: " + e.getMessage());
        } catch (final EzException e) {
          callbackContext.error("Error unable to sign transaction: " + e.getMessage());
        } catch (final IOException e) {
          callbackContext.error("Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder.");
        } catch (final Exception e) {
          callbackContext.error("Error signing transaction: " + e.getMessage());
        }
      }
    });
  }

  /**
   * Args: 0 account string, 1 transaction data, 2 PIN, 3 labelsLineLengthCount, 4 JSON object text,
   * 5 optional encrypted password. Unwraps, strips backslashes from and orders the values as
   * signTransaction does, but runs on the calling thread.
   */
  private void signTransactionWithPIN(final String action, final JSONArray jsonArray, final CallbackContext callbackContext) {
    try {

      final String accountAsString = jsonArray.getString(0);
      final String txData = jsonArray.getString(1);
      final String ezAccountPin = jsonArray.getString(2);
      final int labelsLineLengthCount = Integer.parseInt(jsonArray.getString(3));

      // JSON values containing values to be signed
      String signingJSON = jsonArray.getString(4).trim(); // this is a JSON object

      if (signingJSON.startsWith("\"") && signingJSON.endsWith("\"")) {
        signingJSON = signingJSON.substring(1, signingJSON.length() - 1);
      }

      // removes backslashes from JSON string
      signingJSON = signingJSON.replace("\\", "");

      // Convert JSON string to JSON object containing transaction data
      final JSONObject convertedSigData = new JSONObject(signingJSON); // Parse string into JSON object

      // Associative array for signingdata
      final LinkedHashMap<String, String> signingData = new LinkedHashMap<String, String>();

      // Parse and add transaction data in JSON object to hashmap
      // Continuously read key value from converted JSON

      final Iterator<String> keys = convertedSigData.keys();
      while (keys.hasNext()) {
        final String key = keys.next();
        signingData.put(key, convertedSigData.getString(key));
      }

      // Clearing the hashmap (signingData) formed previously
      signingData.clear();

      // to get the order of the tx data for signing the same way as they are arranged.
      // search JSON string for transaction data values
      final JSONObject convertedSigDataAgain = new JSONObject(signingJSON);

      final Iterator<String> keysInOrder = convertedSigDataAgain.keys();

      // Same source-order rebuild as in signTransaction. The key order in signingData is the order
      // the SDK receives.
      final TreeMap<Integer, String> indexMap = new TreeMap<Integer, String>();

      while (keysInOrder.hasNext()) {
        final String key = keysInOrder.next();
        final String quotedKey = "\"" + key + "\":";
        final int keyIndex = signingJSON.indexOf(quotedKey);
        indexMap.put(keyIndex, quotedKey);

      }
      final Set<Integer> indexSet = indexMap.keySet();
      for (final Integer value : indexSet) {
        final String quotedKey = indexMap.get(value);
        final String transactionKey = quotedKey.substring(1, quotedKey.length() - 2);
        final String transactionValue = convertedSigDataAgain.getString(transactionKey);
        signingData.put(transactionKey.replace("/", "\\/"), transactionValue);
      }

      EzAccount ezAccount = null;
      String ezAccountEncryptedPW = null;
      if (jsonArray.length() > 5) {
        ezAccountEncryptedPW = jsonArray.getString(5);
      }

      if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
        ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, ezAccountEncryptedPW);
      } else {
        ezAccount = getEzAccountFromString(accountAsString, callbackContext);
      }

      if (ezAccount != null) {
        final InputStream fileInputStream = cordova.getActivity().getAssets().open("EZToken/ezm.cer");
        System.out.println("EZToken/ezm.cer Path " + fileInputStream);

        final String payload = EzTokenSDK.signTransaction(ezAccount, txData, ezAccountPin, signingData, labelsLineLengthCount, fileInputStream);

        String ezAccountString;

        if ((ezAccountEncryptedPW == null) || (ezAccountEncryptedPW.length() == 0)) {
          ezAccountString = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber()));
        } else {
          ezAccountString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), ezAccountEncryptedPW);
        }

        final JSONObject payload_ezAccount = new JSONObject();
        payload_ezAccount.put("payload", payload);
        payload_ezAccount.put("EzAccount", ezAccountString);

        callbackContext.success(payload_ezAccount.toString());
      } else {
        callbackContext.error("Error retrieving EzAccount object");
      }
    } catch (final JSONException e) {
      callbackContext.error("Failed to parse parameters: " + e.getMessage());
    } catch (final NumberFormatException e) {
      callbackContext.error("Error invalid txStatus parameter: " + e.getMessage());
    } catch (final EzException e) {
      callbackContext.error("Error unable to sign transaction: " + e.getMessage());
    } catch (final IOException e) {
      callbackContext.error("Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder.");
    } catch (final Exception e) {
      callbackContext.error("Error signing transaction: " + e.getMessage());
    }
  }

  /**
   * Args: 0 account string, 1 transaction data, 2 labelsLineLengthCount, 3 data to hash, 4 JSON
   * object text, 5 optional encrypted password. Runs on the calling thread.
   */
  private void signTransactionWithData(final String action, final JSONArray jsonArray, final CallbackContext callbackContext) {
    try {

      final String accountAsString = jsonArray.getString(0);
      final String txData = jsonArray.getString(1);
      final int labelsLineLengthCount = Integer.parseInt(jsonArray.getString(2));
      final String dataToHash = jsonArray.getString(3);

      // JSON values containing values to be signed
      String signingJSON = jsonArray.getString(4).trim();

      if (signingJSON.startsWith("\"") && signingJSON.endsWith("\"")) {
        signingJSON = signingJSON.substring(1, signingJSON.length() - 1);
      }

      // removes backslashes from JSON string
      signingJSON = signingJSON.replace("\\", "");

      // Convert JSON string to JSON object containing transaction data
      final JSONObject convertedSigData = new JSONObject(signingJSON);

      // Associative array for signingdata
      final LinkedHashMap<String, String> signingData = new LinkedHashMap<String, String>();

      // Parse and add transaction data in JSON object to hashmap
      // Continuously read key value from converted JSON
      final Iterator<String> keys = convertedSigData.keys();
      while (keys.hasNext()) {
        final String key = keys.next();
        signingData.put(key, convertedSigData.getString(key));
      }

      // Clearing the hashmap (signingData) formed previously
      signingData.clear();

      // to get the order of the tx data for signing the same way as they are arranged.
      // search JSON string for transaction data values
      final JSONObject convertedSigDataAgain = new JSONObject(signingJSON);

      final Iterator<String> keysInOrder = convertedSigDataAgain.keys();

      // Same source-order rebuild as in signTransaction.
      final TreeMap<Integer, String> indexMap = new TreeMap<Integer, String>();

      while (keysInOrder.hasNext()) {
        final String key = keysInOrder.next();
        final String quotedKey = "\"" + key + "\":";
        final int keyIndex = signingJSON.indexOf(quotedKey);
        indexMap.put(keyIndex, quotedKey);

      }
      final Set<Integer> indexSet = indexMap.keySet();
      for (final Integer value : indexSet) {
        final String quotedKey = indexMap.get(value);
        final String transactionKey = quotedKey.substring(1, quotedKey.length() - 2);
        final String transactionValue = convertedSigDataAgain.getString(transactionKey);
        signingData.put(transactionKey.replace("/", "\\/"), transactionValue);
      }

      EzAccount ezAccount = null;
      String ezAccountEncryptedPW = null;
      if (jsonArray.length() > 5) {
        ezAccountEncryptedPW = jsonArray.getString(5);
      }

      if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
        ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, ezAccountEncryptedPW);
      } else {
        ezAccount = getEzAccountFromString(accountAsString, callbackContext);
      }

      if (ezAccount != null) {
        final InputStream fileInputStream = cordova.getActivity().getAssets().open("EZToken/ezm.cer");
        System.out.println("EZToken/ezm.cer Path " + fileInputStream);

        final String payload = EzTokenSDK.signTransactionWithData(ezAccount, txData, signingData, labelsLineLengthCount, dataToHash, fileInputStream);

        String ezAccountString;

        if ((ezAccountEncryptedPW == null) || (ezAccountEncryptedPW.length() == 0)) {
          ezAccountString = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber()));
        } else {
          ezAccountString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), ezAccountEncryptedPW);
        }

        final JSONObject payload_ezAccount = new JSONObject();
        payload_ezAccount.put("payload", payload);
        payload_ezAccount.put("EzAccount", ezAccountString);

        callbackContext.success(payload_ezAccount.toString());
      } else {
        callbackContext.error("Error retrieving EzAccount object");
      }
    } catch (final JSONException e) {
      callbackContext.error("Failed to parse parameters: " + e.getMessage());
    } catch (final NumberFormatException e) {
      callbackContext.error("Error invalid txStatus parameter: " + e.getMessage());
    } catch (final EzException e) {
      callbackContext.error("Error unable to sign transaction: " + e.getMessage());
    } catch (final IOException e) {
      callbackContext.error("Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder.");
    } catch (final Exception e) {
      callbackContext.error("Error signing transaction with data: " + e.getMessage());
    }
  }

  /**
   * Args: 0 account string, 1 transaction data, 2 PIN, 3 labelsLineLengthCount, 4 data to hash, 5
   * JSON object text, 6 optional encrypted password. Runs on the calling thread.
   */
  private void signTransactionWithDataWithPIN(final String action, final JSONArray jsonArray, final CallbackContext callbackContext) {
    try {

      final String accountAsString = jsonArray.getString(0);
      final String txData = jsonArray.getString(1);
      final String ezAccountPin = jsonArray.getString(2);
      final int labelsLineLengthCount = Integer.parseInt(jsonArray.getString(3));
      final String dataToHash = jsonArray.getString(4);

      // JSON values containing values to be signed
      String signingJSON = jsonArray.getString(5).trim();

      if (signingJSON.startsWith("\"") && signingJSON.endsWith("\"")) {
        signingJSON = signingJSON.substring(1, signingJSON.length() - 1);
      }

      // removes backslashes from JSON string
      signingJSON = signingJSON.replace("\\", "");

      // Convert JSON string to JSON object containing transaction data
      final JSONObject convertedSigData = new JSONObject(signingJSON);

      // Associative array for signingdata
      final LinkedHashMap<String, String> signingData = new LinkedHashMap<String, String>();

      // Parse and add transaction data in JSON object to hashmap
      // Continuously read key value from converted JSON
      final Iterator<String> keys = convertedSigData.keys();
      while (keys.hasNext()) {
        final String key = keys.next();
        signingData.put(key, convertedSigData.getString(key));
      }

      // Clearing the hashmap (signingData) formed previously
      signingData.clear();

      // to get the order of the tx data for signing the same way as they are arranged.
      // search JSON string for transaction data values
      final JSONObject convertedSigDataAgain = new JSONObject(signingJSON);

      final Iterator<String> keysInOrder = convertedSigDataAgain.keys();

      // Same source-order rebuild as in signTransaction.
      final TreeMap<Integer, String> indexMap = new TreeMap<Integer, String>();

      while (keysInOrder.hasNext()) {
        final String key = keysInOrder.next();
        final String quotedKey = "\"" + key + "\":";
        final int keyIndex = signingJSON.indexOf(quotedKey);
        indexMap.put(keyIndex, quotedKey);

      }
      final Set<Integer> indexSet = indexMap.keySet();
      for (final Integer value : indexSet) {
        final String quotedKey = indexMap.get(value);
        final String transactionKey = quotedKey.substring(1, quotedKey.length() - 2);
        final String transactionValue = convertedSigDataAgain.getString(transactionKey);
        signingData.put(transactionKey.replace("/", "\\/"), transactionValue);
      }

      EzAccount ezAccount = null;
      String ezAccountEncryptedPW = null;
      if (jsonArray.length() > 6) {
        ezAccountEncryptedPW = jsonArray.getString(6);
      }

      if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
        ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, ezAccountEncryptedPW);
      } else {
        ezAccount = getEzAccountFromString(accountAsString, callbackContext);
      }

      if (ezAccount != null) {
        final InputStream fileInputStream = cordova.getActivity().getAssets().open("EZToken/ezm.cer");
        System.out.println("EZToken/ezm.cer Path " + fileInputStream);

        final String payload = EzTokenSDK.signTransactionWithData(ezAccount, txData, ezAccountPin, signingData, labelsLineLengthCount, dataToHash, fileInputStream);

        String ezAccountString;

        if ((ezAccountEncryptedPW == null) || (ezAccountEncryptedPW.length() == 0)) {
          ezAccountString = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber()));
        } else {
          ezAccountString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), ezAccountEncryptedPW);
        }

        final JSONObject payload_ezAccount = new JSONObject();
        payload_ezAccount.put("payload", payload);
        payload_ezAccount.put("EzAccount", ezAccountString);

        callbackContext.success(payload_ezAccount.toString());
      } else {
        callbackContext.error("Error retrieving EzAccount object");
      }
    } catch (final JSONException e) {
      callbackContext.error("Failed to parse parameters: " + e.getMessage());
    } catch (final NumberFormatException e) {
      callbackContext.error("Error invalid txStatus parameter: " + e.getMessage());
    } catch (final EzException e) {
      callbackContext.error("Error unable to sign transaction: " + e.getMessage());
    } catch (final IOException e) {
      callbackContext.error("Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder.");
    } catch (final Exception e) {
      callbackContext.error("Error signing transaction data with pin: " + e.getMessage());
    }
  }

  /**
   * Args: 0 account string, 1 transaction data, 2 PIN, 3 labelsLineLengthCount, 4 data to hash, 5
   * transaction values text, 6 optional encrypted password. Whether the transaction data and the
   * data to hash are empty decides which SDK overload signs.
   */
  private void signTransactionDetails(final String action, final JSONArray jsonArray, final CallbackContext callbackContext) {
    try {
      ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> transactionDetails = null;
      final String accountAsString = jsonArray.getString(0);
      final String txData = jsonArray.getString(1);
      final String ezAccountPin = jsonArray.getString(2);
      final int labelsLineLengthCount = Integer.parseInt(jsonArray.getString(3));
      final String dataToHash = jsonArray.getString(4);
      String txValues = jsonArray.getString(5).trim();

      if (txValues.startsWith("\"") && txValues.endsWith("\"")) {
        txValues = txValues.substring(1, txValues.length() - 1);
      }

      System.out.println(">> signTransactionDetails:: txValues, " + txValues);

      // json string without backslashes
      final String txValuesNoSlashes = txValues.replace("\\", "");

      // Parsers are tried in a fixed order: convertFromJSON, then convertFromSingleQuotedJSON, then
      // convertFromPlainJSON. Each is tried on the text as given and then on the text with all
      // backslashes removed, and the first non-null list is used. Reordering the calls can change
      // which parse wins for text that more than one of them accepts.
      transactionDetails = convertFromJSON(txValues);
      // fix for no slash
      if (transactionDetails == null) {
        transactionDetails = convertFromJSON(txValuesNoSlashes);
      }

      if (transactionDetails == null) {
        transactionDetails = convertFromSingleQuotedJSON(txValues);
      }
      if (transactionDetails == null) {
        transactionDetails = convertFromSingleQuotedJSON(txValuesNoSlashes);
      }

      if (transactionDetails == null) {
        transactionDetails = convertFromPlainJSON(txValues);
      }
      // fix for no slash
      if (transactionDetails == null) {
        transactionDetails = convertFromPlainJSON(txValuesNoSlashes);
      }

      // Only a recorded failure ends the call here. internalException is reset after it is
      // reported so that a later call does not report it again. When every parser returns null
      // without recording a failure, signing goes ahead with a null list.
      if (transactionDetails == null) {
        if (internalException != null) {
          callbackContext.error("Failed to sign transactionDetails: " + internalException.getMessage());
          internalException = null;
          return;
        }
      }

      EzAccount ezAccount = null;
      String ezAccountEncryptedPW = null;
      if (jsonArray.length() > 6) {
        ezAccountEncryptedPW = jsonArray.getString(6);
      }

      if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
        ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, ezAccountEncryptedPW);
      } else {
        ezAccount = getEzAccountFromString(accountAsString, callbackContext);
      }

      if (ezAccount != null) {
        System.out.println(">> ezAccount sn " + ezAccount.getAccountSerialNumber());

        final InputStream fileInputStream = cordova.getActivity().getAssets().open("EZToken/ezm.cer");
        System.out.println("EZToken/ezm.cer Path " + fileInputStream);

        String payload = null;

        // Transaction data is passed only when it is non-null and non-empty, and the same rule
        // applies to the data to hash. signTransactionWithData is used whenever there is data to
        // hash, and signTransaction otherwise.
        if (((txData != null) && !txData.equals("") && (txData.length() != 0))) {
          if (((dataToHash != null) && !dataToHash.equals("") && (dataToHash.length() != 0))) {
            payload = EzTokenSDK.signTransactionWithData(ezAccount, txData, ezAccountPin, transactionDetails, labelsLineLengthCount, dataToHash, fileInputStream);
          } else {
            payload = EzTokenSDK.signTransaction(ezAccount, txData, ezAccountPin, transactionDetails, labelsLineLengthCount, fileInputStream);
          }
        } else {
          if (((dataToHash != null) && !dataToHash.equals("") && (dataToHash.length() != 0))) {
            payload = EzTokenSDK.signTransactionWithData(ezAccount, ezAccountPin, transactionDetails, labelsLineLengthCount, dataToHash, fileInputStream);
          } else {
            payload = EzTokenSDK.signTransaction(ezAccount, ezAccountPin, transactionDetails, labelsLineLengthCount, fileInputStream);
          }
        }

        String ezAccountString;

        if ((ezAccountEncryptedPW == null) || (ezAccountEncryptedPW.length() == 0)) {
          ezAccountString = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber()));
        } else {
          ezAccountString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), ezAccountEncryptedPW);
        }

        final JSONObject payload_ezAccount = new JSONObject();
        payload_ezAccount.put("payload", payload);
        payload_ezAccount.put("EzAccount", ezAccountString);

        final String payload_ezAccount_string = payload_ezAccount.toString();
        callbackContext.success(payload_ezAccount_string);
      } else {
        callbackContext.error("Error retrieving EzAccount object");
      }

    } catch (final JSONException e) {
      callbackContext.error("Failed to parse parameters: " + e.getMessage());
    } catch (final NumberFormatException e) {
      callbackContext.error("Error invalid txStatus parameter: " + e.getMessage());
    } catch (final EzException e) {
      callbackContext.error("Error unable to sign transaction: " + e.getMessage());
    } catch (final IOException e) {
      callbackContext.error("Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder.");
    } catch (final Exception e) {
      callbackContext.error("Error signing transaction details: " + e.getMessage());
    }
  }

	
	/**
	 * Arguments are the account string, the transaction details as JSON text, and an optional
	 * txStatus. Every outcome ends in exactly one success or error callback.
	 */
	private void signOfflineTransaction(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			EzAccount ezAccount;
	    	String accountAsString = args.getString(0);
	    	String transactionDetailsAsString = args.getString(1).trim();
	    	LinkedHashMap<String, String> orderedData = new LinkedHashMap<String, String>();
	    	// Details may arrive as a JSON string literal. Its outer quotes are stripped so the
	    	// inner object text can be parsed.
	    	if (transactionDetailsAsString != null && transactionDetailsAsString.startsWith("\"") && transactionDetailsAsString.endsWith("\"")) {
	    		transactionDetailsAsString = transactionDetailsAsString.substring(1, transactionDetailsAsString.length() - 1);
	    	}
	    	// Removes every backslash, not only those before quotes. This lets a doubly encoded
	    	// object parse, but it also changes any value that itself contains a backslash.
	    	transactionDetailsAsString = transactionDetailsAsString.replace("\\", "");
	    	
	    	JSONObject jsonData = new JSONObject(transactionDetailsAsString);
	    	Iterator<String> keysTo = jsonData.keys();
	    	while(keysTo.hasNext()) {
	    	    String key = keysTo.next();
	    	    String val = jsonData.getString(key);
	    	    orderedData.put(key, val);
	    	}
	    	orderedData.clear();
	    	
	    	// Rebuild the map in the order the keys appear in the JSON text
	    	JSONObject jsonDataAgain = new JSONObject(transactionDetailsAsString);
	    	Iterator<String> keysCheckOrder = jsonDataAgain.keys();
	    	// JSONObject does not keep key order, so each key is indexed by where its quoted form
	    	// followed by a colon first occurs in the text. The TreeMap then yields keys in
	    	// textual order. For {"amount":"10","to":"x"} the entries are 1 for "amount": and 15
	    	// for "to":. Each position holds one key.
	    	TreeMap<Integer, String> keyPositions = new TreeMap<Integer, String>();
	    	while (keysCheckOrder.hasNext()) {
	    		String keyStr = keysCheckOrder.next();
	    		keyStr = "\"" + keyStr + "\":";
	    		keyPositions.put(transactionDetailsAsString.indexOf(keyStr), keyStr);
	  	  	}
	    	
	    	Set<Integer> positionSet = keyPositions.keySet();
	    	for (Integer position : positionSet) {
	    		String tempKey = keyPositions.get(position);
	    		// Drops the leading quote and the trailing quote-colon, so "amount": becomes
	    		// amount again for the lookup below.
	    		tempKey = tempKey.substring(1, tempKey.length() - 2);
	    		String tempVal = jsonDataAgain.getString(tempKey);
	    		// The map key carries every slash as \/, while the lookup above uses the plain
	    		// key. The SDK therefore receives keys in escaped form, in the order the keys
	    		// appear in the text.
	    		orderedData.put(tempKey.replace("/", "\\/"), tempVal);
	    	}
	    	
	    	String encryptionKey = null;
	    	// The optional trailing argument is an encryption key. When it is non-empty, the account string
	    	// is loaded with it, and the refreshed account is serialized back with the same value.
	    	// Otherwise the plain string form is used both ways.
	    	if (args.length() > 2) {
	    		encryptionKey = args.getString(2);
	    	}
	    	if (encryptionKey != null && encryptionKey.length() != 0) {
	    		ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, encryptionKey);
	    	} else {
	    		ezAccount = getEzAccountFromString(accountAsString, callbackContext);
	    	}
	    	
	    	if (ezAccount != null) {
	    		String signedTransaction = EzTokenSDK.signOfflineTransaction(ezAccount, orderedData);
	    		if (encryptionKey != null && encryptionKey.length() != 0) {
	    			// After signing, the account is fetched again by serial number, so the caller
	    			// receives it as stored after the signing call rather than the copy that was
	    			// passed in.
	    			accountAsString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), encryptionKey);
	    		} else {
	    			ezAccount = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber());
	    			accountAsString = getEzAccountAsString(ezAccount);
	    		}
	        	// The reply is a JSON object with "otp" holding the signed result and "EzAccount"
	        	// holding the account string to keep.
	        	JSONObject returnJson = new JSONObject();
	        	returnJson.put("otp", signedTransaction);
	        	returnJson.put("EzAccount", accountAsString);
	        	callbackContext.success(returnJson.toString());
	       	} else {
	       		String message = "Error retrieving EzAccount object";
	        	callbackContext.error(message);
	       	}
		} catch (JSONException e) {
	    	String message = "Failed to parse parameters: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (NumberFormatException e) {
	    	String message = "Error invalid txStatus parameter: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (EzException e) {
	    	String message = "Error unable to sign offline transaction: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (Exception e) {
	    	String message = "Error signing offline transaction: " + e.getMessage();
	    	callbackContext.error(message);
		}
	}
	
	/**
	 * Arguments are the account string, pin, dataPass, the details text, and an optional encryption key.
	 * Unlike the other signing handlers, this one hands the SDK the parsed structure, not a flat
	 * ordered map.
	 */
	private void signOfflineTransactionDetails(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			EzAccount ezAccount;
	    	String accountAsString = args.getString(0);
	    	String pin = args.getString(1);
	    	String dataPass = args.getString(2);
	    	String transactionDetailsAsString = args.getString(3).trim();
	    	System.out.println(">> signOfflineTransactionDetails received " + transactionDetailsAsString);
	    	if (transactionDetailsAsString != null && transactionDetailsAsString.startsWith("\"") && transactionDetailsAsString.endsWith("\"")) {
	    		transactionDetailsAsString = transactionDetailsAsString.substring(1, transactionDetailsAsString.length() - 1);
	    	}
	    	String unescapedDetails = transactionDetailsAsString.replace("\\", "");

	    	// Try each parser on the raw text and on the unescaped text
	    	ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> transactionDetails = convertFromJSON(transactionDetailsAsString);
	    	if (transactionDetails == null) {
	    		transactionDetails = convertFromJSON(unescapedDetails);
	    	}
	    	if (transactionDetails == null) {
	    		transactionDetails = convertFromSingleQuotedJSON(transactionDetailsAsString);
	    	}
	    	if (transactionDetails == null) {
	    		transactionDetails = convertFromSingleQuotedJSON(unescapedDetails);
	    	}
	    	if (transactionDetails == null) {
	    		transactionDetails = convertFromPlainJSON(transactionDetailsAsString);
	    	}
	    	if (transactionDetails == null) {
	    		transactionDetails = convertFromPlainJSON(unescapedDetails);
	    	}
	    	
	    	// Failure is reported only when every parser returned null and an exception was
	    	// recorded. The field is cleared so the next call does not report a stale error. If no
	    	// exception was recorded, signing goes on with null details.
	    	if (transactionDetails == null && internalException != null) {
	    		String message = "Failed to sign transactionDetails: " + internalException.getMessage();
	    		callbackContext.error(message);
	    		internalException = null;
	    		return;
	    	}
	    	
	    	String encryptionKey = null;
	    	if (args.length() > 4) {
	    		encryptionKey = args.getString(4);
	    	}
	    	if (encryptionKey != null && encryptionKey.length() != 0) {
	    		ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, encryptionKey);
	    	} else {
	    		ezAccount = getEzAccountFromString(accountAsString, callbackContext);
	    	}
	    	
	    	if (ezAccount != null) {
	    		// The SDK overload is chosen by whether pin and dataPass are present, each
	    		// counting as absent when null or empty. This gives four combinations: pin and
	    		// data, pin only, data only, or neither.
	    		String signedTransaction = 
	    				pin != null && !pin.equals("") && pin.length() != 0 ? 
	    						(dataPass != null && !dataPass.equals("") && dataPass.length() != 0 ? 
	    								EzTokenSDK.signOfflineTransactionWithData(ezAccount, pin, dataPass, transactionDetails) :
	    								EzTokenSDK.signOfflineTransaction(ezAccount, pin, transactionDetails)) :
	    						(dataPass != null && !dataPass.equals("") && dataPass.length() != 0 ? 
	    								EzTokenSDK.signOfflineTransactionWithData(ezAccount, dataPass, transactionDetails) :
	    								EzTokenSDK.signOfflineTransaction(ezAccount, transactionDetails));
	    		if (encryptionKey != null && encryptionKey.length() != 0) {
	    			accountAsString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), encryptionKey);
	    		} else {
	    			ezAccount = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber());
	    			accountAsString = getEzAccountAsString(ezAccount);
	    		}
	        	JSONObject returnJson = new JSONObject();
	        	returnJson.put("otp", signedTransaction);
	        	returnJson.put("EzAccount", accountAsString);
	        	callbackContext.success(returnJson.toString());
	       	} else {
	       		String message = "Error retrieving EzAccount object";
	        	callbackContext.error(message);
	       	}
		} catch (JSONException e) {
	    	String message = "Failed to parse parameters: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (NumberFormatException e) {
	    	String message = "Error invalid txStatus parameter: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (EzException e) {
	    	String message = "Error unable to sign offline transaction: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (Exception e) {
	    	String message = "Error signing offline transaction details: " + e.getMessage();
	    	callbackContext.error(message);
		}
	}
	
	/**
	 * Arguments are the account string, pin, the details JSON, and an optional encryption key. The
	 * details are ordered the same way as in signOfflineTransaction.
	 */
	private void signOfflineTransactionWithPIN(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			EzAccount ezAccount;
	    	String accountAsString = args.getString(0);
	    	String pin = args.getString(1);
	    	String transactionDetailsAsString = args.getString(2).trim();
	    	LinkedHashMap<String, String> orderedData = new LinkedHashMap<String, String>();
	    	if (transactionDetailsAsString != null && transactionDetailsAsString.startsWith("\"") && transactionDetailsAsString.endsWith("\"")) {
	    		transactionDetailsAsString = transactionDetailsAsString.substring(1, transactionDetailsAsString.length() - 1);
	    	}
	    	transactionDetailsAsString = transactionDetailsAsString.replace("\\", "");
	    	
	    	JSONObject jsonData = new JSONObject(transactionDetailsAsString);
	    	Iterator<String> keysTo = jsonData.keys();
	    	while(keysTo.hasNext()) {
	    	    String key = keysTo.next();
	    	    String val = jsonData.getString(key);
	    	    orderedData.put(key, val);
	    	}
	    	orderedData.clear();
	    	
	    	// Rebuild the map in the order the keys appear in the JSON text
	    	JSONObject jsonDataAgain = new JSONObject(transactionDetailsAsString);
	    	Iterator<String> keysCheckOrder = jsonDataAgain.keys();
	    	TreeMap<Integer, String> keyPositions = new TreeMap<Integer, String>();
	    	while (keysCheckOrder.hasNext()) {
	    		String keyStr = keysCheckOrder.next();
	    		keyStr = "\"" + keyStr + "\":";
	    		keyPositions.put(transactionDetailsAsString.indexOf(keyStr), keyStr);
	  	  	}
	    	
	    	Set<Integer> positionSet = keyPositions.keySet();
	    	for (Integer position : positionSet) {
	    		String tempKey = keyPositions.get(position);
	    		tempKey = tempKey.substring(1, tempKey.length() - 2);
	    		String tempVal = jsonDataAgain.getString(tempKey);
	    		orderedData.put(tempKey.replace("/", "\\/"), tempVal);
	    	}

	    	String encryptionKey = null;
	    	if (args.length() > 3) {
	    		encryptionKey = args.getString(3);
	    	}
	    	if (encryptionKey != null && encryptionKey.length() != 0) {
	    		ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, encryptionKey);
	    	} else {
	    		ezAccount = getEzAccountFromString(accountAsString, callbackContext);
	    	}
	    	
	    	if (ezAccount != null) {
	    		String signedTransaction = EzTokenSDK.signOfflineTransaction(ezAccount, pin, orderedData);
	    		if (encryptionKey != null && encryptionKey.length() != 0) {
	    			accountAsString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), encryptionKey);
	    		} else {
	    			ezAccount = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber());
	    			accountAsString = getEzAccountAsString(ezAccount);
	    		}
	        	JSONObject returnJson = new JSONObject();
	        	returnJson.put("otp", signedTransaction);
	        	returnJson.put("EzAccount", accountAsString);
	        	callbackContext.success(returnJson.toString());
	       	} else {
	       		String message = "Error retrieving EzAccount object";
	        	callbackContext.error(message);
	       	}
		} catch (JSONException e) {
	    	String message = "Failed to parse parameters: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (NumberFormatException e) {
	    	String message = "Error invalid txStatus parameter: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (EzException e) {
	    	String message = "Error unable to sign offline transaction: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (Exception e) {
	    	String message = "Error signing offline transaction with pin: " + e.getMessage();
	    	callbackContext.error(message);
		}
	}
	
	/**
	 * Arguments are the account string, data, the details JSON, and an optional encryption key.
	 */
	private void signOfflineTransactionWithData(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			EzAccount ezAccount;
	    	String accountAsString = args.getString(0);
	    	String data = args.getString(1);
	    	String transactionDetailsAsString = args.getString(2).trim();
	    	LinkedHashMap<String, String> orderedData = new LinkedHashMap<String, String>();
	    	if (transactionDetailsAsString != null && transactionDetailsAsString.startsWith("\"") && transactionDetailsAsString.endsWith("\"")) {
	    		transactionDetailsAsString = transactionDetailsAsString.substring(1, transactionDetailsAsString.length() - 1);
	    	}
	    	transactionDetailsAsString = transactionDetailsAsString.replace("\\", "");
	    	
	    	JSONObject jsonData = new JSONObject(transactionDetailsAsString);
	    	Iterator<String> keysTo = jsonData.keys();
	    	while(keysTo.hasNext()) {
	    	    String key = keysTo.next();
	    	    String val = jsonData.getString(key);
	    	    orderedData.put(key, val);
	    	}
	    	orderedData.clear();
	    	
	    	// Rebuild the map in the order the keys appear in the JSON text
	    	JSONObject jsonDataAgain = new JSONObject(transactionDetailsAsString);
	    	Iterator<String> keysCheckOrder = jsonDataAgain.keys();
	    	TreeMap<Integer, String> keyPositions = new TreeMap<Integer, String>();
	    	while (keysCheckOrder.hasNext()) {
	    		String keyStr = keysCheckOrder.next();
	    		keyStr = "\"" + keyStr + "\":";
	    		keyPositions.put(transactionDetailsAsString.indexOf(keyStr), keyStr);
	  	  	}
	    	
	    	Set<Integer> positionSet = keyPositions.keySet();
	    	for (Integer position : positionSet) {
	    		String tempKey = keyPositions.get(position);
	    		tempKey = tempKey.substring(1, tempKey.length() - 2);
	    		String tempVal = jsonDataAgain.getString(tempKey);
	    		orderedData.put(tempKey.replace("/", "\\/"), tempVal);
	    	}
	    	
	    	String encryptionKey = null;
	    	if (args.length() > 3) {
	    		encryptionKey = args.getString(3);
	    	}
	    	if (encryptionKey != null && encryptionKey.length() != 0) {
	    		ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, encryptionKey);
	    	} else {
	    		ezAccount = getEzAccountFromString(accountAsString, callbackContext);
	    	}
	    	
	    	if (ezAccount != null) {
	    		String signedTransaction = EzTokenSDK.signOfflineTransactionWithData(ezAccount, data, orderedData);
	    		if (encryptionKey != null && encryptionKey.length() != 0) {
	    			accountAsString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), encryptionKey);
	    		} else {
	    			ezAccount = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber());
	    			accountAsString = getEzAccountAsString(ezAccount);
	    		}
	        	JSONObject returnJson = new JSONObject();
	        	returnJson.put("otp", signedTransaction);
	        	returnJson.put("EzAccount", accountAsString);
	        	callbackContext.success(returnJson.toString());
	       	} else {
	       		String message = "Error retrieving EzAccount object";
	        	callbackContext.error(message);
	       	}
		} catch (JSONException e) {
	    	String message = "Failed to parse parameters: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (NumberFormatException e) {
	    	String message = "Error invalid txStatus parameter: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (EzException e) {
	    	String message = "Error unable to sign offline transaction: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (Exception e) {
	    	String message = "Error signing offline transaction with data: " + e.getMessage();
	    	callbackContext.error(message);
		}
	}
	
	/**
	 * Arguments are the account string, data, pin, the details JSON, and an optional encryption key.
	 * Data is passed to the SDK before pin.
	 */
	private void signOfflineTransactionWithDataWithPIN(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			EzAccount ezAccount;
	    	String accountAsString = args.getString(0);
	    	String data = args.getString(1);
	    	String pin = args.getString(2);
	    	String transactionDetailsAsString = args.getString(3).trim();
	    	LinkedHashMap<String, String> orderedData = new LinkedHashMap<String, String>();
	    	if (transactionDetailsAsString != null && transactionDetailsAsString.startsWith("\"") && transactionDetailsAsString.endsWith("\"")) {
	    		transactionDetailsAsString = transactionDetailsAsString.substring(1, transactionDetailsAsString.length() - 1);
	    	}
	    	transactionDetailsAsString = transactionDetailsAsString.replace("\\", "");
	    	
	    	JSONObject jsonData = new JSONObject(transactionDetailsAsString);
	    	Iterator<String> keysTo = jsonData.keys();
	    	while(keysTo.hasNext()) {
	    	    String key = keysTo.next();
	    	    String val = jsonData.getString(key);
	    	    orderedData.put(key, val);
	    	}
	    	orderedData.clear();
	    	
	    	// Rebuild the map in the order the keys appear in the JSON text
	    	JSONObject jsonDataAgain = new JSONObject(transactionDetailsAsString);
	    	Iterator<String> keysCheckOrder = jsonDataAgain.keys();
	    	TreeMap<Integer, String> keyPositions = new TreeMap<Integer, String>();
	    	while (keysCheckOrder.hasNext()) {
	    		String keyStr = keysCheckOrder.next();
	    		keyStr = "\"" + keyStr + "\":";
	    		keyPositions.put(transactionDetailsAsString.indexOf(keyStr), keyStr);
	  	  	}
	    	
	    	Set<Integer> positionSet = keyPositions.keySet();
	    	for (Integer position : positionSet) {
	    		String tempKey = keyPositions.get(position);
	    		tempKey = tempKey.substring(1, tempKey.length() - 2);
	    		String tempVal = jsonDataAgain.getString(tempKey);
	    		orderedData.put(tempKey.replace("/", "\\/"), tempVal);
	    	}
	    	
	    	String encryptionKey = null;
	    	if (args.length() > 4) {
	    		encryptionKey = args.getString(4);
	    	}
	    	if (encryptionKey != null && encryptionKey.length() != 0) {
	    		ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, encryptionKey);
	    	} else {
	    		ezAccount = getEzAccountFromString(accountAsString, callbackContext);
	    	}
	    	
	    	if (ezAccount != null) {
	    		String signedTransaction = EzTokenSDK.signOfflineTransactionWithData(ezAccount, data, pin, orderedData);
	    		if (encryptionKey != null && encryptionKey.length() != 0) {
	    			accountAsString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), encryptionKey);
	    		} else {
	    			ezAccount = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber());
	    			accountAsString = getEzAccountAsString(ezAccount);
	    		}
	        	JSONObject returnJson = new JSONObject();
	        	returnJson.put("otp", signedTransaction);
	        	returnJson.put("EzAccount", accountAsString);
	        	callbackContext.success(returnJson.toString());
	       	} else {
	       		String message = "Error retrieving EzAccount object";
	        	callbackContext.error(message);
	       	}
		} catch (JSONException e) {
	    	String message = "Failed to parse parameters: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (NumberFormatException e) {
	    	String message = "Error invalid txStatus parameter: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (EzException e) {
	    	String message = "Error unable to sign offline transaction: " + e.getMessage();
	    	callbackContext.error(message);
		} catch (Exception e) {
	    	String message = "Error signing offline transaction data with pin: " + e.getMessage();
	    	callbackContext.error(message);
		}
	}
	
	/**
	 * returncode -1 means fingerprint is unsupported and is sent through error. Otherwise 0 means
	 * fingerprints are registered and 1 means none are, both sent through success.
	 */
	private void isTouchAuthSupported(String action, JSONArray args, final CallbackContext callbackContext) {
		try {
			Context appContext = cordova.getActivity().getApplicationContext();
			if (!EzTokenSDK.isFingerprintSupported(appContext)) {
				callbackContext.error("{\"returncode\":\"" + "-1" + "\"}");
			} else {
				if (EzTokenSDK.isFingerprintRegistered(appContext)) {
					callbackContext.success("{\"returncode\":\"" + "0" + "\"}");
				} else {
					callbackContext.success("{\"returncode\":\"" + "1" + "\"}");
				}				
			}
		} catch (EzException e) {
	    	callbackContext.error("Error getting fingerprint support " + e.getMessage());
		} catch (Exception e) {
	    	callbackContext.error("Error getting fingerprint support " + e.getMessage());
		}
	}
	
	private void doFingerprintAuth(String action, final JSONArray args, final CallbackContext callbackContext) {
		final Context context = cordova.getActivity().getApplicationContext();
		final Activity activity = cordova.getActivity();
		// The dialog is built and shown on the UI thread. Argument parsing also happens there, so
		// a JSONException is reported from that thread with returncode -101.
		cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	try {
            		String title = args.getString(0);
            		String message = null;
            		if (args.length() > 1) {
            			message = args.getString(1);
            		}

            		boolean fingerprintSupported = EzTokenSDK.isFingerprintSupported(context);
            		boolean fingerprintRegistered = EzTokenSDK.isFingerprintRegistered(context);
            		if (!fingerprintSupported) {
            			callbackContext.error("{\"returncode\":\"" + "-1" + "\",\"returnMessage\":\"Fingerprint authentication not supported\"}");
            		} else if (!fingerprintRegistered){
            			callbackContext.error("{\"returncode\":\"" + "1" + "\",\"returnMessage\":\"No fingerprints enrolled\"}");
            		} else {
	            		// Defaults replace only empty strings. A missing second argument leaves
	            		// message null, and it stays null.
	            		if (title != null && (title.equals("") || title.length() == 0)) {
	            			title = "Fingerprint Authentication";
	            		}
	            		if (message != null && (message.equals("") || message.length() == 0)) {
	            			message = "Scan your fingerprint";
	            		}
	            		
	            		// Style, layout and view ids are resolved by name at run time. The app
	            		// must ship CustomDialogTheme, custom_dialog_layout, tvTitle, tvMessage,
	            		// dialog_root and btnNegative, because getIdentifier returns 0 for a
	            		// missing name.
	            		int themeId = activity.getResources().getIdentifier("CustomDialogTheme", "style", activity.getPackageName());
	            		final Dialog fingerprintDialog = new Dialog(activity, themeId);
	            		fingerprintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	            		int layoutId = activity.getResources().getIdentifier("custom_dialog_layout", "layout", activity.getPackageName());
	            		fingerprintDialog.setContentView(layoutId);
	
	            		int titleViewId = activity.getResources().getIdentifier("tvTitle", "id", activity.getPackageName());
	            		TextView tvTitle = (TextView) fingerprintDialog.findViewById(titleViewId);
	            		tvTitle.setText(title);

	            		int messageViewId = activity.getResources().getIdentifier("tvMessage", "id", activity.getPackageName());
	            		TextView tvMessage = (TextView) fingerprintDialog.findViewById(messageViewId);
	            		tvMessage.setText(message);
	
	            		// This resolves the same tvMessage view as above. It is kept final so the
	            		// SDK callback can change the prompt text.
	            		int promptViewId = activity.getResources().getIdentifier("tvMessage", "id", activity.getPackageName());
	            		final TextView tvMsg = (TextView) fingerprintDialog.findViewById(promptViewId);
	
	            		fingerprintDialog.setCancelable(true);
	            		// Back can dismiss the dialog, but a touch outside it cannot.
	            		fingerprintDialog.setCanceledOnTouchOutside(false);
	
	            		EzTokenSDK.AbsFingerprint fingerprintCallback =  new EzTokenSDK.AbsFingerprint(context) {
	            			public void fingerprintAuthenticated(int returnCode, String returnMessage) {
	            				// This shake moves 20 px along x and swings through 4 cycles
	            				// within 500 ms.
	            				TranslateAnimation shakeAnim = new TranslateAnimation(0, 20, 0, 0);
	            				shakeAnim.setDuration(500);
	            				shakeAnim.setInterpolator(new CycleInterpolator(4));
	            				// returncode 0 stops the scan, reports success and closes the
	            				// dialog. 1 reports error and leaves the dialog open. -3 shows a
	            				// timeout, then stops, closes and reports error after 1.5 s. Any
	            				// other code prompts a retry and restores the prompt after 1.5 s.
	            				if (returnCode == 0) {
	            					try {
												EzTokenSDK.stopFingerprintAuthentication();
											} catch (EzException e) {
											}
			
	            					String returnJson = "{\"returncode\":\"" + returnCode + "\",\"returnMessage\":\"" + returnMessage + "\"}";
	            					callbackContext.success(returnJson);
	            					if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
	            						fingerprintDialog.cancel();
	            					}
	            				} else if (returnCode == 1) {
	            					String returnJson = "{\"returncode\":\"" + returnCode + "\",\"returnMessage\":\"" + returnMessage + "\"}";
	            					callbackContext.error(returnJson);
	            				} else if (returnCode == -3) {
	            					final String returnJson = "{\"returncode\":\"" + returnCode + "\",\"returnMessage\":\"" + returnMessage + "\"}";
	            					tvMsg.setText("Fingerprint timeout, try again later");
	            					tvMsg.startAnimation(shakeAnim);
	            					// new Handler() binds to the calling thread's Looper, so this
	            					// callback must arrive on a thread that has one.
	            					new Handler().postDelayed(new Runnable() {
	            						public void run() {
	            							try {
												EzTokenSDK.stopFingerprintAuthentication();
											} catch (EzException e) {
											}
	            							fingerprintDialog.cancel();
	            							callbackContext.error(returnJson);
														}
													}, 1500);
	            				} else {
	            					tvMsg.setText("Try again");
	            					tvMsg.startAnimation(shakeAnim);
	            					new Handler().postDelayed(new Runnable() {
	            						public void run() {
                                                    tvMsg.setText("Scan your fingerprint");
	            						}
	            					}, 1500);
	            				}
	            			}
	            		};
	            		
	    				EzTokenSDK.doFingerprintAuth(fingerprintDialog, 
	    						cordova.getActivity().getResources().getIdentifier("dialog_root", "id", cordova.getActivity().getPackageName()), 
	    						cordova.getActivity().getResources().getIdentifier("btnNegative", "id", cordova.getActivity().getPackageName()),
	    						fingerprintCallback);
            		}
            	} catch (EzException e) {
            		// SDK failures and argument failures share returncode -101. The message is
            		// inserted unescaped into the JSON text.
            		callbackContext.error("{\"returncode\":\"" + "-101" + "\",\"returnMessage\":\"" + e.getMessage() + "\"}");
            	} catch (JSONException e) {
            		callbackContext.error("{\"returncode\":\"" + "-101" + "\",\"returnMessage\":\"" + e.getMessage() + "\"}");
            	}
            }
		});
	}
	
	/**
	 * Both arguments are passed to the SDK as they are. A null or empty result counts as failure,
	 * and the saved account string comes back in returnMessage.
	 */
	private void saveEzAccount(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			String ezAccountAsString = EzTokenSDK.saveEzAccount(args.getString(0), args.getString(1));
			if (ezAccountAsString == null || ezAccountAsString.length() == 0) {
				// These replies use the key returnCode, while the fingerprint replies use
				// returncode.
				callbackContext.error("{\"returnCode\":\"" + "-1" + "\",\"returnMessage\":\"Error saving EzAccount object\"}");
			} else {
	        	String returnJson = "{\"returnCode\":\"" + "0" + "\",\"returnMessage\":\"" + ezAccountAsString + "\"}";
	        	callbackContext.success(returnJson);
			}
		} catch (JSONException e) {
	    	String message = "Error saving EzAccount object " + e.getMessage();
	    	callbackContext.error("{\"returnCode\":\"" + "-1" + "\",\"returnMessage\":\"" + message + "\"}");
		} catch (EzException e) {
	    	String message = "Error saving EzAccount object " + e.getMessage();
	    	callbackContext.error("{\"returnCode\":\"" + "-1" + "\",\"returnMessage\":\"" + message + "\"}");
		}
	}
	
	/**
	 * The argument is passed to the SDK, and the stored account string comes back in
	 * returnMessage.
	 */
	private void loadLocalEzAccount(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			String ezAccountAsString = EzTokenSDK.loadLocalEzAccount(args.getString(0));
			System.out.println(">>>> loadLocalEzAccount plugin len " + (ezAccountAsString != null ? ezAccountAsString.length() : 0));
			// An empty or missing account is still sent through success with returnCode -1.
			// Callers must check returnCode, because only exceptions reach the error callback.
			if (ezAccountAsString == null || ezAccountAsString.length() == 0) {
				JSONObject response = new JSONObject();
				response.put("returnCode", "-1");
				response.put("returnMessage", "Error loading EzAccount object");
				callbackContext.success(response.toString());
			} else {
				JSONObject response = new JSONObject();
				response.put("returnCode", "0");
				response.put("returnMessage", ezAccountAsString);
				callbackContext.success(response.toString());
			}
		} catch (JSONException e) {
			String message = "Error loading EzAccount object " + e.getMessage();
			JSONObject response = new JSONObject();
			callbackContext.error("{\"returnCode\":\"" + "-1" + "\",\"returnMessage\":\"" + message + "\"}");
		} catch (EzException e) {
	    	String message = "Error loading EzAccount object " + e.getMessage();
	    	callbackContext.error("{\"returnCode\":\"" + "-1" + "\",\"returnMessage\":\"" + message + "\"}");
		}
	}

	/**
	 * Updates the specified EzAccount.
	 *
	 * @param action the action parameter
	 * @param args the array of string arguments.
	 * @param callbackContext  the callback context
	 */
	private void updateEzAccount(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			String ezAccountPassword = args.getString(0);
			String ezAccountString = args.getString(1);
			// The password comes first and the account string second. Either one missing raises a
			// JSONException, reported with returnCode -1.
			boolean status = EzTokenSDK.updateEzAccount(ezAccountPassword, ezAccountString);
			if (!status) {
				String errMessage = "Error updating EzAccount object";
				callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + errMessage + "\"}");
			} else {
				String okMessage = "EzAccount update successful";
				callbackContext.success("{\"returnCode\":\"0\",\"returnMessage\":\"" + okMessage + "\"}");
			}
		} catch (JSONException e) {
			String errMessage = "Error updating EzAccount object " + e.getMessage();
			callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + errMessage + "\"}");
		} catch (EzException e) {
			String errMessage = "Error updating EzAccount object " + e.getMessage();
			callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + errMessage + "\"}");
		}
	}

	/**
	 * Deletes the specified EzAccount object.
	 *
	 * @param action the action parameter
	 * @param args the array of string arguments. EzAccount serial number.
	 * @param callbackContext  the callback context
	 */
	private void deleteEzAccount(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			String ezAccountSerialNumber = args.getString(0);
			// A false return from the SDK is reported as an error with returnCode -1. Success uses
			// returnCode "0" as a string.
			boolean status = EzTokenSDK.deleteEzAccount(ezAccountSerialNumber);
			if (!status) {
				String okMessage = "Error deleting EzAccount object";
				callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + okMessage + "\"}");
			} else {
				String okMessage = "EzAccount deletion successful";
				callbackContext.success("{\"returnCode\":\"0\",\"returnMessage\":\"" + okMessage + "\"}");
			}
		} catch (JSONException e) {
			String errMessage = "Error deleting EzAccount object " + e.getMessage();
			callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + errMessage + "\"}");
		} catch (EzException e) {
			String errMessage = "Error deleting EzAccount object " + e.getMessage();
			callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + errMessage + "\"}");
		}
	}

	/**
	 * Deletes all the EzAccount objects stored on the device
	 *
	 * @param action the action parameter
	 * @param args the array of string arguments.
	 * @param callbackContext  the callback context
	 */
	private void deleteAllEzAccounts(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			// No arguments are read, so any args passed are ignored.
			boolean status = EzTokenSDK.deleteAllEzAccounts();
			if (!status) {
				String okMessage = "Error deleting all EzAccount objects";
				callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + okMessage + "\"}");
			} else {
				String okMessage = "Deleting all EzAccounts successful";
				callbackContext.success("{\"returnCode\":\"0\",\"returnMessage\":\"" + okMessage + "\"}");
			}
		} catch (EzException e) {
			String errMessage = "Error deleting all EzAccount objects " + e.getMessage();
			callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + errMessage + "\"}");
		}
	}

	/**
	 * Gets a list of all the UIDs stored on the device
	 *
	 * @param action the action parameter
	 * @param args the array of string arguments.
	 * @param callbackContext  the callback context
	 */
	private void getAllUIDs(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			ArrayList<String> uids = EzTokenSDK.getAllUids();
			// An empty list is reported as an error with "No uids found." rather than as an empty
			// array.
			if (uids == null || uids.size() == 0) {
				String errMessage = "No uids found.";
				callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + errMessage + "\"}");
			} else {
				JSONArray array = new JSONArray(uids);
				JSONObject returnObject = new JSONObject();
				returnObject.put("returnCode","0");
				// On success returnMessage holds a JSON array of uid strings, unlike the plain
				// text message of other calls.
				returnObject.put("returnMessage",array);
				callbackContext.success(returnObject.toString());
			}
		} catch (JSONException e) {
			String errMessage = "Error getting uids " + e.getMessage();
			callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + errMessage + "\"}");
		} catch (EzException e) {
			String errMessage = "Error getting uids " + e.getMessage();
			callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + errMessage + "\"}");
		}
	}

	/**
	 * Synchronizes the token information and generates a synchronization payload.
	 *
	 * @param action the action parameter
	 * @param args the array of string arguments. EzAccount string, security token and an optional account secret.
	 * @param callbackContext  the callback context
	 */
	private void synchronizeToken(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			String ezAccountParamStr = args.getString(0);
			String securityToken = args.getString(1);
			String ezmSecretParam = null;
			// The secret is optional. When it is absent or empty, the account string is parsed
			// without decryption.
			if (args.length() > 2) {
				ezmSecretParam = args.getString(2);
			}
			EzAccount ezAccountObj = null;
			if (ezmSecretParam != null && ezmSecretParam.length() != 0) {
				ezAccountObj = EzTokenSDK.loadEncryptedEzTokenAccount(ezAccountParamStr, ezmSecretParam);
			} else {
				ezAccountObj = getEzAccountFromString(ezAccountParamStr, callbackContext);
			}
			if (ezAccountObj != null) {
				// The certificate must be bundled as assets/EZToken/ezm.cer. If the open fails,
				// the IOException clause below reports it.
				InputStream ins = this.cordova.getActivity().getAssets().open("EZToken/ezm.cer");
				System.out.println(">> calling sdk syncToken API");
				String tokenSyncData = EzTokenSDK.synchronizeToken(ezAccountObj, securityToken, ins);
				System.out.println(">> plugin.java sync payload [" + tokenSyncData + "]");
				String updatedEz = null;
				// The account is read back by serial number after the SDK call, using the same
				// secret as on input. The returned "EzAccount" is therefore encrypted when the
				// input was and plain when it was not.
				if (ezmSecretParam != null && ezmSecretParam.length() != 0) {
					updatedEz = EzTokenSDK.getEzTokenAccount(ezAccountObj.getAccountSerialNumber(), ezmSecretParam);
				} else {
					updatedEz = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(ezAccountObj.getAccountSerialNumber()));
				}
				JSONObject obj = new JSONObject();
				obj.put("payload", tokenSyncData);
				obj.put("EzAccount", updatedEz);
				callbackContext.success(obj.toString());
			} else {
				System.out.println(">> Error retrieving EzAccount object....");
				callbackContext.error("Error retrieving EzAccount object");
			}
		} catch (JSONException e) {
			String errMSG = "Failed to parse parameters: " + e.getMessage();
			callbackContext.error(errMSG);
		} catch (EzException e) {
			callbackContext.error("Error unable to generate synchronization payload: " + e.getMessage());
		} catch (IOException e) {
			callbackContext.error("Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder.");
		} catch (Exception e) {
			callbackContext.error("Error generating synchronization payload: " + e.getMessage());
		}
	}

	/**
	 * Generates online signature data for the provided EzAccount object.
	 *
	 * @param action the action parameter
	 * @param args the array of arguments. EzAccount string, transaction data, data fields
	 * (array or JSON array string) and an optional account secret.
	 * @param callbackContext  the callback context
	 */
	private void generateOnlineSignatureData(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			String ezAccountParamStr = args.getString(0);
			String transactionData = args.getString(1);
			String[] dataFields = null;
			boolean useArrayParam = true;
			JSONArray dataFieldsArray = null;
			// Data fields may be a JSON array or a string holding one. A missing, blank or
			// unparsable value makes the second getString throw or skip, which leaves
			// dataFieldsArray null instead of failing the call.
			try {
				dataFieldsArray = args.getJSONArray(2);
			} catch (JSONException e) {
				useArrayParam = false;
			}
			if (!useArrayParam) {
				try {
					String dataFieldsParams = args.getString(2);
					if (dataFieldsParams != null && dataFieldsParams.trim().length() > 0) {
						dataFieldsArray = new JSONArray(dataFieldsParams);
					}
				} catch (JSONException e) {
					dataFieldsArray = null;
				}
			}
			String ezmSecretParam = null;
			if (args.length() > 3) {
				ezmSecretParam = args.getString(3);
			}
			EzAccount ezAccountObj = null;
			if (ezmSecretParam != null && ezmSecretParam.length() != 0) {
				ezAccountObj = EzTokenSDK.loadEncryptedEzTokenAccount(ezAccountParamStr, ezmSecretParam);
			} else {
				ezAccountObj = getEzAccountFromString(ezAccountParamStr, callbackContext);
			}
			// An empty array is treated like a missing one, and the SDK then gets null dataFields.
			if (dataFieldsArray != null && dataFieldsArray.length() > 0) {
				int size = dataFieldsArray.length();
				dataFields = new String[size];
				for (int idx = 0; idx < size; idx++) {
					dataFields[idx] = dataFieldsArray.getString(idx);
				}
			}
			if (ezAccountObj != null) {
				InputStream ins = this.cordova.getActivity().getAssets().open("EZToken/ezm.cer");
				String onlinePayload = EzTokenSDK.generateOnlineSignatureData(ezAccountObj, transactionData, dataFields, ins);
				// Both a null payload and a null account re-read end in the same error text. Only
				// a result with both values succeeds.
				if (onlinePayload != null) {
					String updatedEz = null;
					if (ezmSecretParam != null && ezmSecretParam.length() != 0) {
						updatedEz = EzTokenSDK.getEzTokenAccount(ezAccountObj.getAccountSerialNumber(), ezmSecretParam);
					} else {
						updatedEz = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(ezAccountObj.getAccountSerialNumber()));
					}
					if (updatedEz != null) {
						JSONObject obj = new JSONObject();
						obj.put("payload", onlinePayload);
						obj.put("EzAccount", updatedEz);
						callbackContext.success(obj.toString());
					} else {
						String errMessage = "Error unable to generate online signature data payload.";
						callbackContext.error(errMessage);
					}
				} else {
					String errMessage = "Error unable to generate online signature data payload";
					callbackContext.error(errMessage);
				}
			} else {
				callbackContext.error("Error retrieving EzAccount object");
			}
		} catch (JSONException e) {
			String errMessage = "Failed to parse parameters: " + e.getMessage();
			callbackContext.error(errMessage);
		} catch (Exception e) {
			String errMessage = "Error unable to generate online signature data payload: " + e.getMessage();
			callbackContext.error(errMessage);
		}
	}

	/**
	 * Authenticates the fingerprint and uses the data to generate the online
	 * signature data payload. An on screen fingerprint dialog is presented and
	 * the user must touch the finger print reader.
	 *
	 * @param action the action parameter
	 * @param args the array of string arguments. dialog title string, dialog message string,
	 * EzAccount string, then the transaction data, data fields and account secret passed on
	 * to the online signature generation.
	 * @param callbackContext  the callback context
	 */
	private void doFingerprintAuthWithSignature(final String action, final JSONArray args, final CallbackContext callbackContext) {
		final Context context = this.cordova.getActivity().getApplicationContext();
		final Activity currentActivity = this.cordova.getActivity();
		System.out.println(">> args length " + args.length());
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					final String dialogTitle, ezAccountParams, transactionData, dataFields, ezmSecret;
					String dialogMessage = null;
					dialogTitle = args.getString(0);
					if (args.length() > 1) {
						dialogMessage = args.getString(1);
					}
					// Indexes 2 to 5 are read unconditionally. With fewer than six arguments a
					// JSONException reaches the outer catch and reports -101, even though index 1
					// is guarded as optional.
					ezAccountParams = args.getString(2);
					transactionData = args.getString(3);
					dataFields = args.getString(4);
					ezmSecret = args.getString(5);
					// Both checks run before either result is used. Unsupported hardware reports
					// returncode -1, and no enrolled fingerprint reports 1. These replies use the
					// key "returncode", not "returnCode".
					boolean devicesCapable = EzTokenSDK.isFingerprintSupported(context);
					boolean fingerprintRegistered  = EzTokenSDK.isFingerprintRegistered(context);
					if (devicesCapable) {
						if (fingerprintRegistered) {
							final String finalDialogTitle;
							final String finalDialogMessage;
							// An empty title falls back to the default text. Any other value,
							// including one that is only spaces, is shown as given.
							if (dialogTitle != null && (dialogTitle.equals("") || dialogTitle.length() == 0)) {
								finalDialogTitle = "Fingerprint Authentication";
							} else {
								finalDialogTitle = dialogTitle;
							}
							// dialogMessage stays null when only one argument exists. In that case
							// the else branch passes null on to the message view.
							if (dialogMessage != null && (dialogMessage.equals("") || dialogMessage.length() == 0)) {
								finalDialogMessage = "Scan your fingerprint";
							} else {
								finalDialogMessage = dialogMessage;
							}
							// The theme, layout and view ids are resolved by name in the app
							// package, so these resources must exist there. getIdentifier returns
							// 0 for a missing name.
							final Dialog customFingerPrintDialog = new Dialog(currentActivity, currentActivity.getResources().getIdentifier("CustomDialogTheme", "style", currentActivity.getPackageName()));
							customFingerPrintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							customFingerPrintDialog.setContentView(currentActivity.getResources().getIdentifier("custom_dialog_layout", "layout", currentActivity.getPackageName()));
							final TextView tvDialogTitle = (TextView) customFingerPrintDialog.findViewById(currentActivity.getResources().getIdentifier("tvTitle", "id", currentActivity.getPackageName()));
							tvDialogTitle.setText(finalDialogTitle);
							TextView tvDialogText = (TextView) customFingerPrintDialog.findViewById(currentActivity.getResources().getIdentifier("tvMessage", "id", currentActivity.getPackageName()));
							tvDialogText.setText(finalDialogMessage);
							// This looks up the same "tvMessage" view as tvDialogText, so the
							// status texts set in the callback replace the prompt shown at open.
							final TextView tvDialogTextInner = (TextView) customFingerPrintDialog.findViewById(currentActivity.getResources().getIdentifier("tvMessage", "id", currentActivity.getPackageName()));
							// The back key can dismiss the dialog, but a touch outside it cannot.
							customFingerPrintDialog.setCancelable(true);
							customFingerPrintDialog.setCanceledOnTouchOutside(false);
							EzTokenSDK.AbsFingerprint cb = new EzTokenSDK.AbsFingerprint(context) {
								@Override
								public void fingerprintAuthenticated(int reason, String message) {
									// This shakes the text 20 px sideways. CycleInterpolator(4)
									// fits 4 swings into the 500 ms, so each swing takes 125 ms.
									TranslateAnimation animation = new TranslateAnimation(0, 20, 0, 0);
									animation.setDuration(500);
									animation.setInterpolator(new CycleInterpolator(4));
									// 0: authenticated, 1: error, -3: timeout, anything else: retry
									if (reason == 0) {
										try {
											// A failure to stop the sensor is ignored, so the
											// dialog still closes and signing still runs.
											EzTokenSDK.stopFingerprintAuthentication();
										} catch (EzException e) {
											// Nothing to do
										}
										if (customFingerPrintDialog != null && customFingerPrintDialog.isShowing()) {
											customFingerPrintDialog.cancel();
										}
										try {
											JSONArray generateSigArgsArray = new JSONArray();
											// This argument order is what
											// generateOnlineSignatureData expects. dataFields goes
											// into the data-fields slot, which is parsed as a JSON
											// array string or else ignored. ezmSecret goes into
											// the account-secret slot, and an empty value there
											// selects the plain account-string path.
											generateSigArgsArray.put(0, ezAccountParams);
											generateSigArgsArray.put(1, transactionData);
											generateSigArgsArray.put(2, dataFields);
											generateSigArgsArray.put(3, ezmSecret);
											// That method sends the result through the same
											// callbackContext, so this branch makes no success or
											// error call of its own.
											generateOnlineSignatureData("", generateSigArgsArray, callbackContext);
										} catch (JSONException e) {
											String errMessage = "{\"returncode\":\"-101\",\"returnMessage\":\"" + e.getMessage() + "\"}";
											callbackContext.error(errMessage);
										}
									} else if (reason == 1) {
										String errMessage = "{\"returncode\":\"" + reason + "\",\"returnMessage\":\"" + message + "\"}";
										callbackContext.error(errMessage);
									} else if (reason == -3) {
										// On a timeout the message is shown, and the sensor is
										// stopped, the dialog closed and the error reported only
										// after 1500 ms.
										final String errMessage = "{\"returncode\":\"" + reason + "\",\"returnMessage\":\"" + message + "\"}";
										tvDialogTextInner.setText("Fingerprint timeout, try again later");
										tvDialogTextInner.startAnimation(animation);
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												try {
													EzTokenSDK.stopFingerprintAuthentication();
												} catch (EzException e) {
													// Nothing to do
												}
												customFingerPrintDialog.cancel();
												callbackContext.error(errMessage);
											}
										}, 1500);
									} else {
										// Any reason code other than 0, 1 or -3 leaves the dialog
										// open. It shows "Try again" and restores the prompt after
										// 1500 ms.
										tvDialogTextInner.setText("Try again");
										tvDialogTextInner.startAnimation(animation);
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												tvDialogTextInner.setText("Scan your fingerprint");
											}
										}, 1500);
									}
								}
							};
							// The SDK receives the dialog together with the ids of its root and
							// negative button, and it drives the sensor from them.
							EzTokenSDK.doFingerprintAuth(
									customFingerPrintDialog,
									cordova.getActivity().getResources().getIdentifier("dialog_root", "id", cordova.getActivity().getPackageName()),
									cordova.getActivity().getResources().getIdentifier("btnNegative", "id", cordova.getActivity().getPackageName()),
									cb);
						} else {
							String errorMsg = "{\"returncode\":\"1\",\"returnMessage\":\"No fingerprints enrolled\"}";
							callbackContext.error(errorMsg);
						}
					} else {
						String errorMsg = "{\"returncode\":\"-1\",\"returnMessage\":\"Fingerprint authentication not supported\"}";
						callbackContext.error(errorMsg);
					}
				} catch (EzException | JSONException e) {
					String errorMsg = "{\"returncode\":\"-101\",\"returnMessage\":\"" + e.getMessage() + "\"}";
					callbackContext.error(errorMsg);
				}
			}
		};
		// Building the Dialog and touching its views must happen on the Android UI thread, so all
		// argument parsing and checks also run there, and their errors are reported from inside
		// the runnable.
		this.cordova.getActivity().runOnUiThread(runnable);
	}
	
	/**
	 * Enables or disables logging.
	 * 
	 * @param action the action parameter
	 * @param args the array of string arguments. Flag indicating whether to enable or disable logging,
	 * and an optional log mode ("debug" or "console").
	 * @param callbackContext  the callback context
	 */
	private void setLoggingEnabled(final String action, final JSONArray args, final CallbackContext callbackContext) {
		try {
			String enableLogging = args.getString(0);
			// 1: normal, 2: debug, 3: console
			int logMode = 1;
			// Only the exact, case-sensitive string "true" enables logging. When logging is
			// disabled, the mode argument is ignored and mode 1 is passed.
			boolean logEnable = enableLogging != null && enableLogging.equals("true");
			if (logEnable) {
				if (args.length() > 1) {
					String mode = args.getString(1);
					System.out.println(">> mode param: [" + mode + "]");
					// The mode match ignores case. Any value other than "debug" or "console" keeps
					// mode 1.
					if (mode != null && mode.toLowerCase().equals("debug")) {
						logMode = 2;
					} else if (mode != null && mode.toLowerCase().equals("console")) {
						logMode = 3;
					}
				}
			}
			System.out.println(">> logging mode " + logMode);
			EzTokenSDK.setLoggingEnabled(this.cordova.getActivity().getApplicationContext(), logEnable, logMode);
			String message = logEnable ? "Logging enabled" : "Logging disabled";
			String success = "{\"returnCode\":\"0\",\"returnMessage\":\"" + message + "\"}";
			callbackContext.success(success);
		} catch (Exception e) {
			String errMessage = e.getMessage();
			callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + errMessage + "\"}");
		}
	}
	
	/**
	 * Returns the path to the SDK log file via callbackContext
	 *
	 * @param action the action parameter
	 * @param args the array of string arguments.
	 * @param callbackContext  the callback context
	 */
	private void getLogFilePath(final String action, final JSONArray args, final CallbackContext callbackContext) {
		final String logFilePath = EzTokenSDK.getLogFilePath(this.cordova.getActivity().getApplicationContext());
		// A null path is the only failure case. Otherwise the path becomes the returnMessage text.
		if (logFilePath == null) {
			callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"Unable to get log file path\"}");
		} else {
			callbackContext.success("{\"returnCode\":\"0\",\"returnMessage\":\"" + logFilePath + "\"}");
		}
	}
	
	/**
	 * Returns the SDK logs to the JS layer
	 * 
	 * @param action the action parameter
	 * @param args the array of string arguments.
	 * @param callbackContext  the callback context
	 */
	private void getLogs(final String action, final JSONArray args, final CallbackContext callbackContext) {
		final String logData = EzTokenSDK.getLogs(this.cordova.getActivity().getApplicationContext());
		// A null result is the only failure case. Otherwise the log text becomes the
		// returnMessage.
		if (logData == null) {
			callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"Unable to get logs\"}");
		} else {
			callbackContext.success("{\"returnCode\":\"0\",\"returnMessage\":" + JSONObject.quote(logData) + "}");
		}
	}
	
	/**
	 * Clears and deletes the SDK log file
	 * 
	 * @param action the action parameter
	 * @param args the array of string arguments.
	 * @param callbackContext  the callback context
	 */
	private void deleteLogFile(final String action, final JSONArray args, final CallbackContext callbackContext) {
		// No result from the SDK is checked, so this call always reports success.
		EzTokenSDK.clearLogFile(this.cordova.getActivity().getApplicationContext());
		callbackContext.success("{\"returnCode\":\"0\",\"returnMessage\":\"Log file cleared/deleted.\"}");
	}

	/**
	 * Processes an activation string with RASP data.
	 * 
	 * @param action    the action parameter
	 * @param args      the push identifier (push id), the activation string (activation code),
	 * 					a boolean either true or false to enable or disable ITC mode, then the RASP data string.
	 * @param callbackContext  the callback context
	 */
	private void processActivationStringWithRASPData(String action, JSONArray args, CallbackContext callbackContext) {	
		try {
			String pushID = args.getString(0);
			
			// pushID and activationString are checked before the asset is opened, so empty input
			// fails without touching ITC or the certificate.
			if (pushID == null || pushID.equals("") || pushID.length() == 0) {
				String errorString = getResponseString(-99, "Null or empty pushID parameter." );
				callbackContext.error(errorString);
				return;
			}
			
			String activationString = args.getString(1);
			
			if (activationString == null || activationString.equals("") || activationString.length() == 0) {
				String errorString = getResponseString(-99, "Null or empty activationString parameter." );
				callbackContext.error(errorString);
				return;
			}
			
			InputStream ezmCert = this.cordova.getActivity().getAssets().open("EZToken/ezm.cer");
			System.out.println("EZToken/ezm.cer Path " + ezmCert);
			String raspData = null;
			String itc = null;
			String responseEnrolement = "";
			
			// ITC is set before the RASP argument is checked. A call rejected for empty RASP data
			// has therefore already changed the ITC mode.
			if(args.length() > 2) {
				 itc = args.getString(2);
			}
			
			if(itc != null && itc.length() > 0) {
				// Only "true", in any case, requests 32. If the SDK rejects that value, it falls
				// back to 2, and every other value or a missing value uses 2.
				if (itc.equalsIgnoreCase("true")) {
					try {
						EzTokenSDK.setTokenITC(32);
					} catch (Exception ex) {
						EzTokenSDK.setTokenITC(2);
					}
				} else {
					EzTokenSDK.setTokenITC(2);
				}
			} else {
				/*
				 * Without the ITC parameter use the default mode
				 */
				EzTokenSDK.setTokenITC(2);
			}
			
			if(args.length() > 3) {
				raspData = args.getString(3);
			}
			
			if (raspData == null || raspData.equals("") || raspData.length() == 0) {
				ezmCert.close();
				String errorString = getResponseString(-99, "Invalid raspData parameter. Cannot be null or empty." );
				callbackContext.error(errorString);
				return;
			}

			// The certificate stream opened above is passed straight to the SDK together with the
			// RASP data.
			responseEnrolement = EzTokenSDK.processActivationString(pushID, activationString, ezmCert, raspData);
			callbackContext.success(responseEnrolement);
		} catch (JSONException e) {
			// Every failure in this method is reported through getResponseString with code -99.
			String errorString = getResponseString(-99, "Failed to parse parameters.\n" + e.getMessage());
			callbackContext.error(errorString);
		} catch (IOException e) {
			String errorString = getResponseString(-99, "Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder.\n" + e.getMessage());
			callbackContext.error(errorString);
		} catch (EzException e) {
			String errorString = getResponseString(-99, "Error : " + e.getMessage());
			callbackContext.error(errorString);
		}
	}
	
	/**
	 * Processes a scanned activation code with RASP data.
	 * 
	 * @param action    the action parameter
	 * @param args      the push identifier (push id), the activation string (activation code),
	 * 					a boolean either true or false to enable or disable ITC mode, then the RASP data string.
	 * @param callbackContext  the callback context
	 */
	private void processActivationScanWithRASPData(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			String pushID =  args.getString(0);
			
			if (pushID == null || pushID.equals("") || pushID.length() == 0) {
				String errorString = getResponseString(-99, "Null or empty pushID parameter." );
				callbackContext.error(errorString);
				return;
			}
			
			String activationString = args.getString(1);
			
			if (activationString == null || activationString.equals("") || activationString.length() == 0) {
				String errorString = getResponseString(-99, "Null or empty activationString parameter." );
				callbackContext.error(errorString);
				return;
			}
			
			InputStream ezmCert = this.cordova.getActivity().getAssets().open("EZToken/ezm.cer");
			System.out.println("EZToken/ezm.cer Path " + ezmCert);
			String raspData = null;
			String itc = null;
			String responseEnrolement = "";
			
			// ITC is set here before the RASP argument is checked, so a rejected call can still
			// change the mode.
			if(args.length() > 2) {
				 itc = args.getString(2);
			}
			
			if(itc != null && itc.length() > 0) {
				// Same ITC rule as processActivationStringWithRASPData: "true" in any case
				// requests 32, and any failure or other value uses 2.
				if (itc.equalsIgnoreCase("true")) {
					try {
						EzTokenSDK.setTokenITC(32);
					} catch (Exception ex) {
						EzTokenSDK.setTokenITC(2);
					}
				} else {
					EzTokenSDK.setTokenITC(2);
				}
			} else {
				/*
				 * Without the ITC parameter use the default mode
				 */
				EzTokenSDK.setTokenITC(2);
			}
			
			if(args.length() > 3) {
				raspData = args.getString(3);
			}
			
			if (raspData == null || raspData.equals("") || raspData.length() == 0) {
				ezmCert.close();
				String errorString = getResponseString(-99, "Invalid raspData parameter. Cannot be null or empty." );
				callbackContext.error(errorString);
				return;
			}

			responseEnrolement = EzTokenSDK.processActivationScan(pushID, activationString, ezmCert, raspData);
			callbackContext.success(responseEnrolement);
		} catch (JSONException e) {
			String errorString = getResponseString(-99, "Failed to parse parameters.\n" + e.getMessage());
			callbackContext.error(errorString);
		} catch (IOException e) {
			String errorString = getResponseString(-99, "Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder.\n" + e.getMessage());
			callbackContext.error(errorString);
		} catch (EzException e) {
			String errorString = getResponseString(-99, "Error : " + e.getMessage());
			callbackContext.error(errorString);
		}
	}

	/**
	 * Every failure is reported through callbackContext.error with code -99. On success, a JSON string
	 * with "payload" and "EzAccount" is returned.
	 */

    /**
     * Argument layout: 0 account, 1 device serial, 2 transaction ref, 3 optional password, 4
     * raspData. raspData must be present and non-empty even though index 4 is read only when it
     * exists.
     */
    private void pullTransactionDetailsWithRASPData(String action, JSONArray data, CallbackContext callbackContext) {
        try {

	        String ezAccountAsString = data.getString(0);
	        
	        if (ezAccountAsString == null || ezAccountAsString.equals("") || ezAccountAsString.length()==0) 
        	{
		    	callbackContext.error(getResponseString(-99, "Null or empty account string parameter."));
		    	return;
        	}
	        
        	String ezTokenDeviceSerialNumber = data.getString(1);
        	
	        String eztokenFilePassword = null;
	        if (data.length() > 3)
	        	eztokenFilePassword = data.getString(3);
	        
	        String raspData = null;
	        if (data.length() > 4)
	        	raspData = data.getString(4); 
	        if (raspData == null || raspData.equals("") || raspData.length()==0) 
        	{
		    	callbackContext.error(getResponseString(-99, "Invalid raspData parameter. Cannot be null or empty."));
		    	return;
        	}
	        
        	EzAccount ezAccount = null;
        	// A non-empty password means the account string is treated as encrypted and decoded
        	// with that password; otherwise it is parsed as a plain account string.
        	if(eztokenFilePassword != null && (eztokenFilePassword.length() != 0)){
            	ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(ezAccountAsString, eztokenFilePassword);
        	}else{
	        	ezAccount = getEzAccountFromString(ezAccountAsString, callbackContext);
        	}

	        if (ezAccount != null) {
		        // The transaction ref is checked only after the account loads, so an account
		        // failure is reported before a missing ref.
		        String transactionRef = data.getString(2);
				if(transactionRef == null || transactionRef.equals("") || transactionRef.length()==0){
			    	callbackContext.error(getResponseString(-99, "Null or empty txref parameter"));
			    	return;
				}
				
				System.out.println("pulltx ref "+transactionRef);
		        InputStream ezmCert = null;
					// A missing asset raises IOException, which the IOException handler reports
					// with the cer file hint.
					ezmCert = cordova.getActivity().getAssets().open("EZToken/ezm.cer");
		        String ezTokenPayload = null;
				
		        // An empty device serial selects the overload without a serial; a non-empty one is
		        // passed through.
		        if(ezTokenDeviceSerialNumber.equals("") || ezTokenDeviceSerialNumber.length()==0){
	    	        ezTokenPayload = EzTokenSDK.pullTransactionDetails(ezAccount, transactionRef, ezmCert, raspData);
		        }else{
		        	ezTokenPayload = EzTokenSDK.pullTransactionDetails(ezAccount, ezTokenDeviceSerialNumber, transactionRef, ezmCert, raspData);
		        }
		        
		        System.out.println(">> plugin.java payload [" + ezTokenPayload + "]");
		        
		        String updatedEzAccountStr = null;
		        // The updated account is returned in the same form it arrived in: encrypted with
		        // the same password, or as a plain string.
		        if(eztokenFilePassword != null && eztokenFilePassword.length()!=0){
		            updatedEzAccountStr = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), eztokenFilePassword);
		        }else {
		            updatedEzAccountStr = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber()));
		        }
		        
		    	JSONObject jsonObject = new JSONObject();
	
		        jsonObject.put("payload", ezTokenPayload);
		        jsonObject.put("EzAccount", updatedEzAccountStr);
		        
		        callbackContext.success(jsonObject.toString());
	        }
	        else
                callbackContext.error(getResponseString(-99, "Error retrieving EzAccount object"));
        } catch (JSONException e) {
	    	callbackContext.error(getResponseString(-99, "Failed to parse parameters: " + e.getMessage()));
        } catch (EzException e) {
	    	callbackContext.error(getResponseString(-99, "Error fetching transaction details: " + e.getMessage()));
        } catch (IOException e) {
	    	callbackContext.error(getResponseString(-99, "Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder: " + e.getMessage()));
        } catch (Exception e) {
	    	callbackContext.error(getResponseString(-99, "Error fetching transaction details: " + e.getMessage()));
        }
    }

	/**
	 * Argument layout: 0 account, 1 device serial, 2 transaction ref, 3 txStatus, 4 reference data
	 * (empty means offline), 5 txValues, 6 optional password, 7 authType, 8 raspData.
	 */
	private void signTransactionDetailsWithRASPData(String action, JSONArray data, CallbackContext callbackContext) {
		try {
	        String ezAccountAsString = data.getString(0);
	        if (ezAccountAsString == null || ezAccountAsString.equals("") || ezAccountAsString.length()==0) 
        	{
		    	callbackContext.error(getResponseString(-99, "Null or empty account string parameter."));
		    	return;
        	}
	        
        	String ezTokenDeviceSerialNumber = data.getString(1);
			String transactionRef = data.getString(2);
			if(transactionRef == null || transactionRef.equals("") || transactionRef.length()==0){
		    	callbackContext.error(getResponseString(-99, "Null or empty txref parameter"));
		    	return;
			}
			
	        int txStatus = 0;
	        try {
	        	// A missing index raises JSONException, which is handled here; non-numeric text
	        	// raises NumberFormatException, which reaches the outer handler.
	        	txStatus = Integer.parseInt(data.getString(3));
			} catch (JSONException e) {
		    	callbackContext.error(getResponseString(-99, "Null, empty or invalid txStatus parameter"));
		    	return;
			}
	        // Only 1 and 2 pass; every other parsed number is rejected.
	        if(txStatus != 1 && txStatus != 2){
		    	callbackContext.error(getResponseString(-99, "Invalid txStatus parameter. txStatus Value must be 1 or 2."));
		    	return;
	        }
			
	        String txReferenceData = data.getString(4);
	        String strValues = null;
	        try {
			strValues = data.getString(5).trim();
			}catch(Exception  e){}
			if (strValues == null || strValues.equals("") || strValues.length()==0) {
		    	callbackContext.error(getResponseString(-99, "Null or empty txValues parameter"));
		    	return;
			}
			ArrayList<LinkedHashMap<LinkedHashMap<String,String>, LinkedHashMap<String,String>>> values = null;
			
			if (strValues!= null && !strValues.equals("") && strValues.length()!=0) {
            	// One pair of surrounding quotes is removed, so "\"[...]\"" is parsed as [...].
            	if(strValues.startsWith("\"") && strValues.endsWith("\"")){
            		strValues = strValues.substring(1, strValues.length()-1);
            	}
            	System.out.println(">> signTransactionDetails:: txValues, "+strValues);
            	
	        	// This copy drops every backslash, so an escaped {\"k\":\"v\"} becomes {"k":"v"}
	        	// for the retries below.
	        	String unescapedValues = strValues.replace("\\", "");
	        	
	        	// Try each parser on the raw and the unescaped values until one succeeds
	        	values = convertFromJSON(strValues);
	        	if(values == null){
	        		values = convertFromJSON(unescapedValues);
	        	}
	        	if(values == null){
	        		values = convertFromSingleQuotedJSON(strValues);
	        	}
	        	if(values == null){
	        		values = convertFromSingleQuotedJSON(unescapedValues);
	        	}
	        	if(values == null){
	        		values = convertFromPlainJSON(strValues);
	        	}
	        	if(values == null){
	        		values = convertFromPlainJSON(unescapedValues);
	        	}
	        	// The error is reported only when every parser returned null and a stored
	        	// exception exists; otherwise signing goes on with values still null. Clearing the
	        	// field keeps this message from being reported by a later call.
	        	if(values == null && this.internalException != null){
			    	callbackContext.error(getResponseString(-99, "Null or empty txValues parameter "+ this.internalException.getMessage()));
			    	internalException = null;
			    	return;
	        	}
			}else{
		    	callbackContext.error(getResponseString(-99, "Null or empty txValues parameter"));
		    	return;
			}

			String eztokenFilePassword = null;
			if (data.length() > 6) {
				eztokenFilePassword = data.getString(6);
			}
			
			String strAuthType = null;
			if (data.length() > 7) {
				strAuthType = data.getString(7);
			}
			
			if (strAuthType == null || strAuthType.equals("") || strAuthType.length() == 0) 
        	{
		    	callbackContext.error(getResponseString(-99, "Invalid txAuthType parameter. Cannot be null or empty, valid values are \"0\",\"1\",\"2\",\"3\",\"4\",\"5\" and \"6\""));
		    	return;
        	}
			
			int authType = 0;
			try {
				// Only parsing happens here; the accepted range is not checked in this method.
				authType = Integer.parseInt(strAuthType);
        	} catch (Exception e) {
			    	callbackContext.error(getResponseString(-99, "Invalid txAuthType parameter ["+ strAuthType + "].\n" + e.getMessage() +"\"}"));
			    	return;
        	}
			
			String raspData = null;
	        if (data.length() > 8)
	        	raspData = data.getString(8); 
	        if (raspData == null || raspData.equals("") || raspData.length()==0) 
        	{
		    	callbackContext.error(getResponseString(-99, "Invalid raspData parameter. Cannot be null or empty"));
		    	return;
        	}
	        
			EzAccount ezAccount = null;
        	if(eztokenFilePassword != null && eztokenFilePassword.length()!=0){
	        	ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(ezAccountAsString, eztokenFilePassword);
        	} else{
	        	ezAccount = getEzAccountFromString(ezAccountAsString, callbackContext);
        	}

	        if (ezAccount != null) {
	        	System.out.println(">> ezAccount sn "+ezAccount.getAccountSerialNumber());

	        	// A missing asset raises IOException, which the IOException handler reports with
	        	// the cer file hint.
	        	InputStream ezmCertPath = cordova.getActivity().getAssets().open("EZToken/ezm.cer");
	        	System.out.println("EZToken/ezm.cer Path "+ezmCertPath);
				
				// An empty txReferenceData selects signTransaction; any other value selects
				// signTransactionWithData, which also receives it.
				boolean isOffLine = (txReferenceData == null || txReferenceData.equals("") || txReferenceData.length()==0);
				String ezTokenPayload = null;
				// An empty device serial selects the overload without a serial; a non-empty one is
				// passed through.
				if(ezTokenDeviceSerialNumber.equals("") || ezTokenDeviceSerialNumber.length()==0){
					ezTokenPayload = (isOffLine)?EzTokenSDK.signTransaction(ezAccount, transactionRef, values, txStatus, ezmCertPath, authType, raspData):EzTokenSDK.signTransactionWithData(ezAccount, transactionRef, values, txStatus, txReferenceData, ezmCertPath, authType, raspData);
				} else {
					ezTokenPayload = (isOffLine)?EzTokenSDK.signTransaction(ezAccount, ezTokenDeviceSerialNumber, transactionRef, values, txStatus, ezmCertPath, authType, raspData):EzTokenSDK.signTransactionWithData(ezAccount, ezTokenDeviceSerialNumber, transactionRef, values, txStatus, txReferenceData, ezmCertPath, authType, raspData);
				}
				
	        	String updatedEzAccount = null;
		        if(eztokenFilePassword != null && eztokenFilePassword.length()!=0){
		        	updatedEzAccount = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), eztokenFilePassword);
		        } else {
		        	updatedEzAccount = getEzAccountAsString(EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber()));
		        }
		        
		    	JSONObject jsonObject = new JSONObject();
		        jsonObject.put("payload", ezTokenPayload);
		        jsonObject.put("EzAccount", updatedEzAccount);
		        callbackContext.success(jsonObject.toString());
	        }
			else
                callbackContext.error(getResponseString(-99, "Error retrieving EzAccount object"));
        } catch (JSONException e) {
	    	callbackContext.error(getResponseString(-99, "Failed to parse parameters: " + e.getMessage()));
        } catch (NumberFormatException e) {
            callbackContext.error(getResponseString(-99, "Error invalid txStatus parameter: " + e.getMessage()));
        } catch (EzException e) {
            callbackContext.error(getResponseString(-99, "Error unable to sign transaction: " + e.getMessage()));
        } catch (IOException e) {
	    	callbackContext.error(getResponseString(-99, "Failed open ezm.cer. Ensure the file ezm.cer is in the assets folder."));
        } catch (Exception e) {
	    	callbackContext.error(getResponseString(-99, "Error signing transaction details: " + e.getMessage()));
        }
    }


	//generate online signature data payload method 
	private void generateOnlineSignatureDataWithRASPData(final String action, final JSONArray args, final CallbackContext callbackContext) {
	
		EzAccount account 		= null;
		String[] sigValues 		= null;
		String payload			= null;
		
		//read args
        try {
	        String ezAccountAsString 	= args.getString(0);
	        String paymentRequest 	= args.getString(1);
	        JSONArray jsigValues 	= null;
	        boolean useArrayParam				= true;
	        try {
	        	jsigValues 		= args.getJSONArray(2);
	        } catch (JSONException jex) {
	        	//args 2 is not a JSON array
	        	useArrayParam = false;
	        }
		    if ( !useArrayParam ) {
		        try {
		            String sigValuesParam 		= args.getString(2);
		            if ( sigValuesParam == null || sigValuesParam.trim().length() <= 0 ) {
		            	jsigValues = null;
		            } else {
		            	jsigValues = new JSONArray(sigValuesParam);
		            }
        		} catch (JSONException jex) {
        	        	jsigValues = null;
        		}
		    }
	        String password = null;
	        if (args.length() > 3) {
	        	password 		= args.getString(3);
	        }
	        String stxAuthType		= null;
	        if (args.length() > 4) {
	        	stxAuthType 	= args.getString(4);
	        }
	        
	        if ( stxAuthType == null || stxAuthType.equals("") || stxAuthType.length() == 0 ) {
	        	String errormsg = "Invalid txAuthType parameter. Cannot be null or empty, valid values are \"0\",\"1\",\"2\",\"3\",\"4\",\"5\" and \"6\"";
	            callbackContext.error(getResponseString(-99,errormsg));
	            return;
	        }
	        
	        int txAuthType			= -1;
	        try {
	        	txAuthType = Integer.parseInt(stxAuthType);    
	        } catch (NumberFormatException nex) {
	        	String errormsg = "Invalid txAuthType parameter ["+stxAuthType+"].\n"+nex.getMessage();
	            callbackContext.error("{\"returnCode\":\"-99\",\"returnMessage\":"+JSONObject.quote(errormsg)+"}");
	            return;
	        }
	        
	        String rbaRefId			= null;
	        if (args.length() > 5) {
	        	rbaRefId = args.getString(5);
	        }
	        if ( rbaRefId == null || rbaRefId.equals("") || rbaRefId.length() == 0 ) {
	            callbackContext.error("{\"returnCode\":\"-99\",\"returnMessage\":\"Invalid rbaRefId parameter. Cannot be null or empty\"}");
	            return;
	        }
	        
	        
	        String rbaTxId			= null;
	        if (args.length() > 6) {        
	        	rbaTxId	 = args.getString(6);
	        }
	        if ( rbaTxId == null || rbaTxId.equals("") || rbaTxId.length() == 0 ) {
	            callbackContext.error("{\"returnCode\":\"-99\",\"returnMessage\":\"Invalid rbaTxId parameter. Cannot be null or empty\"}");
	            return;
	        }
	        
	        String raspData = null;
	        if (args.length() > 7) {
	        	raspData = args.getString(7);
	        }
	        if ( raspData == null || raspData.equals("") || raspData.length() == 0 ) {
	            callbackContext.error("{\"returnCode\":\"-99\",\"returnMessage\":\"Invalid raspData parameter. Cannot be null or empty\"}");
	            return;
	        }
	        
	        
		    //retrieve the the EzAccount object related to the serial number provided
		    if( password != null && password.length() != 0) {
		    	account 	= EzTokenSDK.loadEncryptedEzTokenAccount(ezAccountAsString,password);
	    	} else {
	    		account 	= getEzAccountFromString(ezAccountAsString,callbackContext);
	        }
	        
	        
	        //convert the JSONArray to String array
		    if ( jsigValues != null && jsigValues.length() > 0 ) {
		        
		        sigValues = new String[jsigValues.length()]; 
		        for (int i=0,length=jsigValues.length();i<length;i++) {
		        	sigValues[i] = jsigValues.getString(i);
		        }
		        
		    }
		    
		    if ( account == null ) {
	        	callbackContext.error("{\"returnCode\":\"-99\",\"returnMessage\":\"Error retrieving EzAccount object\"}");
		        return;
		    }
		        
		    //generate the online signature data payload
		    payload					= EzTokenSDK.generateOnlineSignatureData(	account, 
		    														paymentRequest, 
		    														sigValues, 
		    														cordova.getActivity().getAssets().open("EZToken/ezm.cer"), 
		    														txAuthType, 
		    														raspData, 
		    														rbaRefId, 
		    														rbaTxId);
		    if ( payload != null ) {
		    	
				//after successful signature generation then we will reflect this change back to the client app
	            String sSerialNumber 	= null;
		    	String updatedEzAccount 		= null;
		        if( password != null && password.length() != 0) {
		        	sSerialNumber 	= account.getAccountSerialNumber();
	    	    	updatedEzAccount 		= EzTokenSDK.getEzTokenAccount(sSerialNumber,password);
	        	} else {
	        		sSerialNumber 	= account.getAccountSerialNumber();
	    	    	updatedEzAccount 		= getEzAccountAsString(EzTokenSDK.getEzTokenAccount(sSerialNumber));
	            }
	            
		        if ( updatedEzAccount == null ) {
		        	callbackContext.error("{\"returnCode\":\"-99\",\"returnMessage\":\"Error unable to update EzAccount\"}");
			        return;
		        }
		        JSONObject jsonResult	= new JSONObject();
		        jsonResult.put("payload", payload);
		        jsonResult.put("EzAccount", updatedEzAccount);
		        callbackContext.success(jsonResult.toString());
		        
		    } else {
		        callbackContext.error("{\"returnCode\":\"-99\",\"returnMessage\":\"Error unable to generate online signature data payload.\"}");
		        return;
		    }
	        
        } catch (JSONException jex) {
    		callbackContext.error("{\"returnCode\":\"-99\",\"returnMessage\":\"Failed to parse parameters: " + jex.getMessage() + "\"}");
        } catch (Exception ex) {
    		callbackContext.error("{\"returnCode\":\"-99\",\"returnMessage\":\"Error unable to generate online signature data payload: " + ex.getMessage() + "\"}");
        }
        
	}
	
	private void set32BitArchMode(final String action, final JSONArray args, final CallbackContext callbackContext) {
		
		boolean mode = false;
		
		try {
			
			String sMode =  args.getString(0);  
			if ( sMode != null && sMode.equals( "true" ) ) {
				mode = true;
			}
	        System.out.println(">> enable 32-bit mode "+mode);
	        EzTokenSDK.set32BitArchMode(mode);
	        
	    	callbackContext.success("{\"returnCode\":\"0\",\"returnMessage\":\""+(mode?"32-bit architecture mode enabled":"32-bit architecture mode disabled")+"\"}");
			
		} catch (Exception ex) {
			callbackContext.error("{\"returnCode\":\"-1\",\"returnMessage\":\"" + ex.getMessage() + "\"}");
		}
	}
	
	//method to retrieve an EzAccount object from a Base64 encoded string
	private EzAccount getEzAccountFromString(String ezAccountAsString, CallbackContext callbackContext) {
		EzAccount account = null;
		byte[] ezAccountAsByteArray = Base64.decode(ezAccountAsString, Base64.DEFAULT);
		ByteArrayInputStream bis = new ByteArrayInputStream(ezAccountAsByteArray);
		ObjectInputStream in;
		try {
			in = new ObjectInputStream(bis) {
				// Only an account and its byte array field are read from the string
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!desc.getName().equals(EzAccount.class.getName()) && !desc.getName().equals("[B")) {
						throw new InvalidClassException(desc.getName(), "not part of an EzAccount");
					}
					return super.resolveClass(desc);
				}
			};
			account = (EzAccount) in.readObject();
		} catch (StreamCorruptedException e) {
			callbackContext.error("Error retrieving EzAccount object: " + e.getMessage());
		} catch (IOException e) {
			callbackContext.error("Error retrieving EzAccount object: " + e.getMessage());
		} catch (ClassNotFoundException e) {
			callbackContext.error("Error retrieving EzAccount object: " + e.getMessage());
		}
		return account;
	}

	//method to generate Base64 encoded string out of the EzAccount object retrieved
	private String getEzAccountAsString(EzAccount account) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out;
		String ezAccountAsString = null;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(account);
			out.flush();
			byte[] ezAccountAsByteArray = bos.toByteArray();
			ezAccountAsString = Base64.encodeToString(ezAccountAsByteArray, Base64.DEFAULT)
					.trim().replaceAll("\\s+", "");
		} catch (IOException e) {
			ezAccountAsString = null;
			//keep silent
		}
		return ezAccountAsString;
	}
		
	private ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> convertFromPlainJSON(String input) {
		
		System.out.println("+++++++++++++ convertFromPlainJSON enters...");
		
		try {
			
			//remove the first and last characters if the payload starts and/or ends with "
			if ( input.startsWith("\"") ) {
				input = input.substring(1);
			}
			if ( input.endsWith("\"") ) {
				input = input.substring(0,input.length()-1);
			}
			
			//turn string-encoded nested objects into plain JSON objects
			if ( input.contains(":\"{\"sigValues") ) {
				input = input.replace(":\"{\"sigValues",":{\"sigValues");
			}
			if ( input.contains(":\"{\"displayValues") ) {
				input = input.replace(":\"{\"displayValues",":{\"displayValues");
			}
			if ( input.endsWith("]}\"}") ) {
				int iPos = input.lastIndexOf("]}\"}");
				input = input.substring(0,iPos) + "]}}";
			}
			if ( input.contains("{\"sigValues\":[\"{\"") ) {
				input = input.replace("{\"sigValues\":[\"{\"","{\"sigValues\":[{\"");
			}
			if ( input.contains("}\"],\"displayValues\":[\"{") ) {
				input = input.replace("}\"],\"displayValues\":[\"{","}],\"displayValues\":[{");
			}
			if ( input.contains("}\"]}}") ) {
				input = input.replace("}\"]}}","}]}}");
			}
			
		    JSONObject jsonObject = new JSONObject(input);
		    
		    String xtractedSigValues 	= null;
		    Pattern pattern1 	= Pattern.compile("\"sigValues\":\\[.*\\],");
		    Matcher matcher1 	= pattern1.matcher(input);
		    if ( matcher1.find() ) {
		    	xtractedSigValues = matcher1.group(0);
		    }
		    
		    System.out.println(">> xtractedSigValues "+xtractedSigValues);
		    String[] xtractedSigValuesSplit = xtractedSigValues.split("\\}\"?,\"?\\{");
		    for(String s0:xtractedSigValuesSplit) {
		    	System.out.println(">> splitSigVal "+s0);
		    }
		    
		    String xtractedDispValues 	= null;
		    Pattern pattern2 	= Pattern.compile("\"displayValues\":\\[.*\\](,*)");
		    Matcher matcher2 	= pattern2.matcher(input);
		    if ( matcher2.find() ) {
		    	xtractedDispValues = matcher2.group(0);
		    }
		    
		    System.out.println(">> xtractedDispValues "+xtractedDispValues);
		    String[] xtractedDispValuesSplit = xtractedDispValues.split("\\}\"?,\"?\\{");
		    for(String s0:xtractedDispValuesSplit) {
		    	System.out.println(">> splitDispValue "+s0);
		    }
			
			JSONObject txValuesObject 	= jsonObject.getJSONObject("txValues");
			JSONArray sigValues 		= txValuesObject.getJSONArray("sigValues");
			JSONArray displayValues 	= txValuesObject.getJSONArray("displayValues");
			if ( sigValues.length() != displayValues.length() ) {
				return null;
			}
			// convert JSONObject to Map, keeping the keys in the order they appear in the payload
			ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> superArrayList = new ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>>();
			for (int i = 0, length = sigValues.length(); i < length; i++) {
				LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>> map = new LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>();
				JSONObject sigValuesObject = null;
				try {
					sigValuesObject 				= sigValues.getJSONObject(i);
				} catch (JSONException sve) {
					String sigValue 	= sigValues.getString(i);
					sigValuesObject = new JSONObject(sigValue);
				}
				String sigEltJSONString		= sigValuesObject.toString();
				System.out.println(">> sigEltJSONString "+sigEltJSONString);
				Iterator<String> sigKeys 	= sigValuesObject.keys();
				TreeMap<Integer,String> sigKeyPositions	= new TreeMap<Integer,String>();
				for ( ;sigKeys.hasNext(); ) {
					String jsonField 	= sigKeys.next();
					int iPos			= xtractedSigValuesSplit[i].indexOf(jsonField);
					sigKeyPositions.put(iPos, jsonField);
				}
				LinkedHashMap<String, String> sigElt = new LinkedHashMap<String, String>();
				for (Integer position : sigKeyPositions.keySet()) {
				    String sigKey = sigKeyPositions.get(position);
				    String sigValue = sigValuesObject.getString(sigKey);
				    sigElt.put(sigKey, sigValue);
				    System.out.println(">> added "+sigKey+","+sigValue);
				}
				JSONObject displayValueObject = null;
				try {
					displayValueObject 	= displayValues.getJSONObject(i);
				} catch (JSONException dve) {
					String displayValue = displayValues.getString(i);
					displayValueObject 	= new JSONObject(displayValue);
				}
				String displayJSONString	= displayValueObject.toString();
				Iterator<String> dispKeys = displayValueObject.keys();
				TreeMap<Integer,String> dispKeyPositions	= new TreeMap<Integer,String>();
				for ( ;dispKeys.hasNext(); ) {
					String jsonField 	= dispKeys.next();
					int iPos			= xtractedDispValuesSplit[i].indexOf(jsonField);
					dispKeyPositions.put(iPos, jsonField);
				}
				LinkedHashMap<String, String> dispElt = new LinkedHashMap<String, String>();
				for (Integer position : dispKeyPositions.keySet()) {
				    String dispKey = dispKeyPositions.get(position);
					String dispValue = displayValueObject.getString(dispKey);
					dispElt.put(dispKey, dispValue);
				}
				map.put(sigElt, dispElt);
				superArrayList.add(map);
			}
			System.out.println("superArrayList : " + superArrayList);
			internalException = null;
			return superArrayList;
		} catch (Exception e) {
			System.out.println("exception in convertToJSON " + e.getMessage() );
			internalException = e;
			return null;
		}
	}

	// Helpers that convert JSON transaction values into maps and escape or unescape Java-style strings.

    /**
     * Convert JSON string to an ArrayList of LinkedHashMaps
     */
    // Attention: This part is not generic, but only converts from one specific format
    // 1st version for clump of reformatting
    @SuppressWarnings("unused")
    private ArrayList<LinkedHashMap<LinkedHashMap<String,String>,LinkedHashMap<String, String>>> convertFromJSON(String json) {
    	System.out.println("+++++++++++++ convertFromJSON enters..." );
    	System.out.println("++++++++++++ " + json);
    	char[] quotes = {'\'', '"'};
    	String rawSigValues = "";
    	Matcher rawSigMatcher = Pattern.compile("\"sigValues\":\\[.*\\],").matcher(json);
    	if (rawSigMatcher.find()) {
    		rawSigValues = rawSigMatcher.group(0);
    		System.out.println(">> xtractesSigValues0 " + rawSigValues);
    	}
    	// escape quotes found inside values enclosed in escaped quotes
    	Matcher valueMatcher = Pattern.compile(":(\\\\[\"'])(?:(?=(\\\\?))\\2.)*?\\1").matcher(rawSigValues);
    	String escapedJSON = null;
    	boolean found = false;
    	while (valueMatcher.find()) {
    		String match = valueMatcher.group(0);
    		String rest = match.substring(match.indexOf("\\\"") + 2);
    		String value = rest.substring(0, rest.indexOf("\\\""));
    		if (value.indexOf(quotes[0]) > -1 || value.indexOf(quotes[1]) > -1) {
    			String escapedValue = value.replace("" + quotes[0], "\\u0027").replace("" + quotes[1], "\\u0022");
    			if (escapedJSON == null) {
    				escapedJSON = json.replace(value, escapedValue);
    			} else {
    				escapedJSON = escapedJSON.replace(value, escapedValue);
    			}
    		}
    		found = true;
    	}
    	String updatedjson = found ? escapedJSON : json;
    	System.out.println(">> updatedjson " + updatedjson);
    	String trimmedJSON = updatedjson;
    	String xtractedSigValues = null, xtractedDispValues = null;
    	try {
            System.out.println(">> trimmedJSON " + trimmedJSON);

    		if (trimmedJSON.startsWith("\"")) {
    			trimmedJSON = trimmedJSON.substring(1);
    		}
    		if(trimmedJSON.endsWith("\"")) {
    			trimmedJSON = trimmedJSON.substring(0, trimmedJSON.length() - 1);
    		}
    		if (trimmedJSON.contains(":\"{\"sigValues")){ //remove leading quote before embedded JSON
    			trimmedJSON = trimmedJSON.replace(":\"{\"sigValues", ":{\"sigValues");
    		}
    		if (trimmedJSON.contains(":\"{\"displayValues")){
    			trimmedJSON = trimmedJSON.replace(":\"{\"displayValues", ":{\"displayValues"); // remove leading quote
    		}
    		if (trimmedJSON.endsWith("]}\"}")){
    			int idx = trimmedJSON.lastIndexOf("]}\"}"); //remove trailing quote
    			String sub = trimmedJSON.substring(0, idx);
    			trimmedJSON = sub + "]}}";
    		}
    		boolean first = false, second = false, third = false;
    		if (trimmedJSON.contains("{\"sigValues\":[\"{\"")){
    			trimmedJSON = trimmedJSON.replace("{\"sigValues\":[\"{\"","{\"sigValues\":[{\"");  // remove quote
    			first = true;
    		}
    		if (trimmedJSON.contains("\"}\"],\"displayValues\":[\"{\"")){
        		trimmedJSON = trimmedJSON.replace("\"}\"],\"displayValues\":[\"{\"","\"}],\"displayValues\":[{\"");  // remove quote
        		second = true;
    		}
    		if (trimmedJSON.contains("\"}\"]}}") && first && second){
    			trimmedJSON = trimmedJSON.replace("\"}\"]}}", "\"}]}}"); // rid of trailing quote
    			third = true;
    		}
    		// remove the quotes between the array elements
    		if (first && second && third){
	    		StringBuffer sTemp = new StringBuffer();
				sTemp.append("\"}\',\'{\""); 
				StringBuffer sTemp2 = new StringBuffer();
				sTemp2.append("\"},{\"");
				while (trimmedJSON.indexOf(sTemp.toString()) != -1) {
					System.out.println(">> while loop " );
					trimmedJSON = trimmedJSON.replace(sTemp.subSequence(0, sTemp.length()),
								sTemp2.subSequence(0, sTemp2.length()));
				}
				sTemp = new StringBuffer();
				sTemp.append("\"}\"" + "," + "\"{\"");
				while (trimmedJSON.indexOf(sTemp.toString()) != -1) {
					System.out.println(">> while loop 2 " );
					trimmedJSON = trimmedJSON.replace(sTemp.subSequence(0, sTemp.length()),
								sTemp2.subSequence(0, sTemp2.length()));
				}
    		}
    		System.out.println("json " + "<" + trimmedJSON + ">");
            JSONObject jObject = new JSONObject(trimmedJSON);

            // isolate sigValues
    		Pattern pattern = Pattern.compile("\"sigValues\":\\[.*\\],");
    		Matcher matcher = pattern.matcher(trimmedJSON);
    		if (matcher.find()) {
    			xtractedSigValues = matcher.group(0); //retrieve from offset 0 only if the group is found
    		}
    		System.out.println(">> xtractedSigValues " + xtractedSigValues);
    		String sigSplits[] = xtractedSigValues.split("\\}\"?,\"?\\{");
    		for (String s:sigSplits) {
    			System.out.println(">> splitSigVal " + s);
    		}
    		// isolate displayValues
    		pattern = Pattern.compile("\"displayValues\":\\[.*\\](,*)");
    		matcher = pattern.matcher(trimmedJSON);
    		if (matcher.find()) {
    			xtractedDispValues = matcher.group(0); //retrieve from offset 0 only if the group is found
    		}
    		System.out.println(">> xtractedDispValues " + xtractedDispValues);
    		String dispSplits[] = xtractedDispValues.split("\\}\"?,\"?\\{");
    		for (String s:dispSplits) {
    			System.out.println(">> splitDispValue " + s);
    		}

            JSONObject txobj = jObject.getJSONObject("txValues");

            //retrieve the sigValues array
            JSONArray jArrayForsigValues = txobj.getJSONArray("sigValues");
            System.out.println(">> sigValues str " + jArrayForsigValues.toString());
            //retrieve the displayValues array
            JSONArray jArrayForDisplayValues = txobj.getJSONArray("displayValues");

            int sigArrLen = jArrayForsigValues.length();
    		System.out.println(">>> sigArrLen " + sigArrLen);
            int dispArrLen = jArrayForDisplayValues.length();
            if (sigArrLen != dispArrLen) {
            	// sigValues and displayValues should have the same size
            	return null;
            }
            // prep up the object to return
            ArrayList<LinkedHashMap<LinkedHashMap<String,String>,
            	LinkedHashMap<String, String>>> superArrayList = new ArrayList<LinkedHashMap<LinkedHashMap<String,String>, LinkedHashMap<String, String>>>();

            for (int i = 0; i < sigArrLen; i++) {
            	LinkedHashMap<LinkedHashMap<String,String>,
            		LinkedHashMap<String, String>> mapMap =
            			new LinkedHashMap<LinkedHashMap<String,String>, LinkedHashMap<String, String>>();

            	//fetches the i'th transaction
            	JSONObject sigEltObj = null;
            	try {
            		sigEltObj = jArrayForsigValues.getJSONObject(i); // for array of JSON elements
            		System.out.println(">> json obj converted ok...");
            	} catch(JSONException jsone) { // element is a JSON string
            		System.out.println(">> json obj not converted, using string...");
            		String sigEltString = jArrayForsigValues.getString(i); // array of JSON string
            		System.out.println(">> raw sigVal string from sigValues " + sigEltString);
            		sigEltString = escapeJavaStyleString(sigEltString);
            		System.out.println(">> escaped sigVal string from sigValues " + sigEltString);
            		sigEltObj = new JSONObject(sigEltString);
            	}

            	String sigEltJSONString = sigEltObj.toString();
            	System.out.println(">> sigEltJSONString " + sigEltJSONString);

                @SuppressWarnings("unchecked")
				Iterator<String> keys = sigEltObj.keys();
                TreeMap<Integer, String> indexMap = new TreeMap<Integer, String>();

                // track index of each key in this element's part of the string,
                // and store the keys in a sorted map and use it instead.
                while(keys.hasNext()) {
                    String key = keys.next();
                    System.out.println(">> searching in " + sigSplits[i]);
                    int idx = sigSplits[i].indexOf('"' + key + '"');
                    System.out.println(">> processing key " + key +", " + idx);
                    if (idx == -1) {
                    	System.out.println(">> key " + key + " not found, retrying...");
                    	idx = sigSplits[i].indexOf(key); // key without surrounding quotes
                    }
                    System.out.println(">> indexing key " + key +", " + idx);
                    indexMap.put(idx, key);
                }
                System.out.println(">> indexMap " + indexMap);

                // iterate in order of key occurences in string, use ordered map but not mandatory
                // and set corresponding values
                LinkedHashMap<String, String> sigElt = new LinkedHashMap<String, String>();
                Set<Integer> set = indexMap.keySet();

                // pull json keys in order and add to map
                for (int idx: set) {
                	String key = indexMap.get(idx);
                	String val = sigEltObj.getString(key);
                	sigElt.put(key, val);
                	System.out.println(">> added " + key + "," + val);
                }
                // not lexical order though...

                sigElt.clear();
                //Setting corresponding values to the keys, know their keys by now but not their order
        		Integer[] array = set.toArray(new Integer[0]);

        		int size = set.size();
        		String[] vals = new String[size];
        		String arrayofkeyvals = sigSplits[i];
				for (int j = 0; j < array.length - 1; j++) {
					// for a given key startIndex id the start of its value.
					// in the split part of xtractedSigValues as it was retrieved from the original JSON object
					int startIndex = array[j] + indexMap.get(array[j]).length();
					vals[j] = arrayofkeyvals.substring(startIndex, array[j + 1]);
					int start = vals[j].indexOf("\":\"");
					int prefixLength = 3;
					System.out.println(">> start for prefix " + start + ", " + vals[j]);
					if (start < 0) {
						start = vals[j].indexOf("\\\":\\\"");
						prefixLength = 5;
					}
					System.out.println(">>> start for prefix " + start + ", " + vals[j]);
					int end = vals[j].indexOf("\\\",");
					if (end == -1) {
						end = vals[j].indexOf("\",");
					}
					vals[j] = vals[j].substring(start + prefixLength, end);
					System.out.println(">>" + vals[j]);
					// A value is escaped twice in the text: in its element's JSON and in the
					// string that holds the element.
					vals[j] = unEscapeJava(unEscapeJava(vals[j]));
					sigElt.put(indexMap.get(array[j]), vals[j]);
				}

				int currentLastIndex = array.length - 1;

				int startLast = array[currentLastIndex] + indexMap.get(indexMap.lastKey()).length();
				vals[size - 1] = arrayofkeyvals.substring(startLast);
				System.out.println(">> last elt " + vals[size - 1]);
	    		int start1 = vals[size - 1].indexOf("\\\":\\\"");
	    		int end1;
				if (i == sigArrLen - 1) {
				    end1 = vals[size - 1].indexOf("\\\"}\"]");
				} else {
					System.out.println(">> not the last elt in sigArr");
					end1 = vals[size - 1].lastIndexOf("\\\"");
				}
				System.out.println(">>> start " + start1 + ", " + vals[size - 1]);
				System.out.println(">>> end  " + end1 + ", " + vals[size - 1]);
	    		if (i == sigArrLen - 1) {
	    			vals[size - 1] = vals[size - 1].substring(start1 + 5, end1);
	    		} else {
	    			vals[size - 1] = vals[size - 1].substring(start1 + 5, end1);
	    		}

	    		vals[size - 1] = unEscapeJava(unEscapeJava(vals[size - 1]));

				sigElt.put(indexMap.get(array[array.length - 1]), vals[size - 1]);
				for (int j = 0; j < size; j++) {
					String vall = vals[j];
					System.out.println(">> extracted value "+ vall);
				}

            	// similarly for display values
				JSONObject dispEltObj = null;
	            	try {
				dispEltObj = jArrayForDisplayValues.getJSONObject(i); // for array of JSON elements
	            	} catch(JSONException jsone) { // element is a JSON string
	            		String dispEltString = jArrayForDisplayValues.getString(i); // array of JSON string
	            		dispEltObj = new JSONObject(dispEltString);
	            	}

           	String dispEltJSONString = dispEltObj.toString();

                @SuppressWarnings("unchecked")
				Iterator<String> dispKeys = dispEltObj.keys();
                TreeMap<Integer, String> dispIndexMap = new TreeMap<Integer, String>();

                while(dispKeys.hasNext()) {
                    String key = dispKeys.next();
                    int idx = dispSplits[i].indexOf(key);
                    dispIndexMap.put(idx, key);
                }
                LinkedHashMap<String, String> dispElt = new LinkedHashMap<String, String>();
                Set<Integer> dispSet = dispIndexMap.keySet();
                for (int idx: dispSet) {
                	String key = dispIndexMap.get(idx);
                	String val = dispEltObj.getString(key);
                	dispElt.put(key, val);
                }

                mapMap.put(sigElt, dispElt);
                superArrayList.add(mapMap);
            }
            System.out.println("superArrayList : " + superArrayList);
            return superArrayList;

        } catch (Exception e) {
            System.out.println("exception in convertToJSON " + e.getMessage());
            internalException = e;
        }

        return null;
    }

    // 2nd version for clump of reformatting
    @SuppressWarnings("unused")
	private ArrayList<LinkedHashMap<LinkedHashMap<String,String>,LinkedHashMap<String, String>>> convertFromSingleQuotedJSON(String json) {
    	System.out.println("+++++++++++++ convertFromSingleQuotedJSON enters..." );
    	String trimmedJSON = json;
    	String xtractedSigValues = null, xtractedDispValues = null;
    	try {

    		if (trimmedJSON.startsWith("\"")) {
    			trimmedJSON = trimmedJSON.substring(1);
    		}
    		if(trimmedJSON.endsWith("\"")) {
    			trimmedJSON = trimmedJSON.substring(0, trimmedJSON.length() - 1);
    		}
    		if (trimmedJSON.contains(":\"{\"sigValues")){
    			trimmedJSON = trimmedJSON.replace(":\"{\"sigValues", ":{\"sigValues");
    		}
    		if (trimmedJSON.contains(":\"{\"displayValues")){
    			trimmedJSON = trimmedJSON.replace(":\"{\"displayValues", ":{\"displayValues");
    		}
    		if (trimmedJSON.endsWith("]}\"}")){
    			int idx = trimmedJSON.lastIndexOf("]}\"}");
    			String sub = trimmedJSON.substring(0, idx);
    			trimmedJSON = sub + "]}}";
    		}
    		if (trimmedJSON.contains("{\"sigValues\":[\"{\"")){
    			trimmedJSON = trimmedJSON.replace("{\"sigValues\":[\"{\"","{\"sigValues\":[{'");  // both quotes since they will be converted
    		}
    		if (trimmedJSON.contains("\"}\"],\"displayValues\":[\"{\"")){
        		trimmedJSON = trimmedJSON.replace("\"}\"],\"displayValues\":[\"{\"","'}],\"displayValues\":[{'");  // both quotes since they will be converted
    		}
    		if (trimmedJSON.contains("\"}\"]}}")){
    			trimmedJSON = trimmedJSON.replace("\"}\"]}}", "'}]}}");
    		}
    		// use single quotes around keys and values
    		trimmedJSON = trimmedJSON.replaceAll("\":\"", "':'").replaceAll("\",\"", "','");
    		StringBuffer sTemp = new StringBuffer();
			sTemp.append("\"}\',\'{\"");
			StringBuffer sTemp2 = new StringBuffer();
			sTemp2.append("'},{'");
			while (trimmedJSON.indexOf(sTemp.toString()) != -1) {
				trimmedJSON = trimmedJSON.replace(sTemp.subSequence(0, sTemp.length()),
							sTemp2.subSequence(0, sTemp2.length()));
			}
			System.out.println("json " + "<" + trimmedJSON + ">");
            JSONObject jObject = new JSONObject(trimmedJSON);
            Pattern pattern = Pattern.compile("\"sigValues\":\\[.*\\],");
    		Matcher matcher = pattern.matcher(trimmedJSON);
    		if (matcher.find()) {
    			xtractedSigValues = matcher.group(0); //retrieve from offset 0 only if the group is found
    		}
    		System.out.println(">> xtractedSigValues " + xtractedSigValues);
    		String sigSplits[] = xtractedSigValues.split("\\},\\{");
    		for (String s:sigSplits) {
    			System.out.println(">> splitSigVal " + s);
    		}
    		// isolate displayValues
    		pattern = Pattern.compile("\"displayValues\":\\[.*\\](,*)");
    		matcher = pattern.matcher(trimmedJSON);
    		if (matcher.find()) {
    			xtractedDispValues = matcher.group(0); //retrieve from offset 0 only if the group is found
    		}
    		System.out.println(">> xtractedDispValues " + xtractedDispValues);
    		String dispSplits[] = xtractedDispValues.split("\\},\\{");
    		for (String s:dispSplits) {
    			System.out.println(">> splitDispValue " + s);
    		}

            JSONObject txobj = jObject.getJSONObject("txValues");

            //retrieve the sigValues array
            JSONArray jArrayForsigValues = txobj.getJSONArray("sigValues");
            System.out.println("sigValues str " + jArrayForsigValues.toString());
            //retrieve the displayValues array
            JSONArray jArrayForDisplayValues = txobj.getJSONArray("displayValues");

            int sigArrLen = jArrayForsigValues.length();
    		System.out.println(">>> sigArrLen " + sigArrLen);
            int dispArrLen = jArrayForDisplayValues.length();
            if (sigArrLen != dispArrLen) {
            	// sigValues and displayValues should have the same size
            	return null;
            }
            // prep up the object to return
            ArrayList<LinkedHashMap<LinkedHashMap<String,String>,
            	LinkedHashMap<String, String>>> superArrayList = new ArrayList<LinkedHashMap<LinkedHashMap<String,String>, LinkedHashMap<String, String>>>();

            for (int i = 0; i < sigArrLen; i++) {
            	LinkedHashMap<LinkedHashMap<String,String>,
            		LinkedHashMap<String, String>> mapMap =
            			new LinkedHashMap<LinkedHashMap<String,String>, LinkedHashMap<String, String>>();

            	//fetches the i'th transaction
            	JSONObject sigEltObj = null;
            	try {
            		sigEltObj = jArrayForsigValues.getJSONObject(i); // for array of JSON elements
            	} catch(JSONException jsone) { // element is a JSON string
            		String sigEltString = jArrayForsigValues.getString(i); // array of JSON string
            		sigEltObj = new JSONObject(sigEltString);
            	}

            	String sigEltJSONString = sigEltObj.toString();
            	System.out.println(">> sigEltJSONString " + sigEltJSONString);

                @SuppressWarnings("unchecked")
				Iterator<String> keys = sigEltObj.keys();
                TreeMap<Integer, String> indexMap = new TreeMap<Integer, String>();

                // track index of each key in this element's part of the string,
                // and store the keys in a sorted map and use it instead.
                while(keys.hasNext()) {
                    String key = keys.next();
                    int idx = sigSplits[i].indexOf("'" + key + "'");
                    indexMap.put(idx, key);
                }
                // iterate in order of key occurences in string, use ordered map but not mandatory
                // and set corresponding values
                LinkedHashMap<String, String> sigElt = new LinkedHashMap<String, String>();
                Set<Integer> set = indexMap.keySet();

                // pull json keys in order and add to map
                for (int idx: set) {
                	String key = indexMap.get(idx);
                	String val = sigEltObj.getString(key);
                	sigElt.put(key, val);
                	System.out.println(">> added " + key + "," + val);
                }
                // not lexical order though...

            	// similarly for display values
				JSONObject dispEltObj = null;
	            	try {
				dispEltObj = jArrayForDisplayValues.getJSONObject(i); // for array of JSON elements
	            	} catch(JSONException jsone) { // element is a JSON string
	            		String dispEltString = jArrayForDisplayValues.getString(i); // array of JSON string
	            		dispEltObj = new JSONObject(dispEltString);
	            	}

           	String dispEltJSONString = dispEltObj.toString();

                @SuppressWarnings("unchecked")
				Iterator<String> dispKeys = dispEltObj.keys();
                TreeMap<Integer, String> dispIndexMap = new TreeMap<Integer, String>();

                while(dispKeys.hasNext()) {
                    String key = dispKeys.next();
                    int idx = dispSplits[i].indexOf(key);
                    dispIndexMap.put(idx, key);
                }
                LinkedHashMap<String, String> dispElt = new LinkedHashMap<String, String>();
                Set<Integer> dispSet = dispIndexMap.keySet();
                for (int idx: dispSet) {
                	String key = dispIndexMap.get(idx);
                	String val = dispEltObj.getString(key);
                	dispElt.put(key, val);
                }

                mapMap.put(sigElt, dispElt);
                superArrayList.add(mapMap);
            }
            System.out.println("superArrayList : " + superArrayList);
            return superArrayList;

        } catch (Exception e) {
            System.out.println("exception in convertToJSON " + e.getMessage());
            internalException = e;
        }

        return null;
    }

    /**
	 * <p>
	 * Unescapes any Java literals found in the <code>String</code>.
	 * </p>
	 * <p>
	 * For example, it will turn a sequence of <code>'\'</code> and <code>'n'</code> into a newline
	 * character, unless the <code>'\'</code> is preceded by another <code>'\'</code>.
	 * </p>
	 * @param str
	 *            the <code>String</code> to unescape
	 * @throws Exception
	 *             if a unicode escape cannot be parsed
	 */
    /*
		 * if backslash is found then mark its occurrence and go to next iteration
		 * if backslash was found earlier then
		 *   if then char is
		 *      n, then replace with newline char and update backslash flag to false
		 *      r, then same with CR
		 *      f, same with form feed
		 *      b, same with backspace
		 *      t, same with tab
		 *      u, then you are expected to have 4 following hex Unicode values. Set a flag that it is Unicode
		 *         and the next 4 chars are accumulated into a String buffer
		 *      ", ' or \, then write that char and update backslash flag to false
		 */
	private String unEscapeJava(String str) throws Exception {
		StringWriter out = new StringWriter(str.length());
		int sz;
		sz = str.length();
		StringBuffer unicode = new StringBuffer(4);
		boolean hadSlash = false;
		boolean inUnicode = false;
		for (int i = 0; i < sz; i++) {
			char ch = str.charAt(i);
			if (inUnicode) {
				// if in unicode, then we're reading unicode
				// values in somehow
				unicode.append(ch);
				if (unicode.length() == 4) {
					// unicode now contains the four hex digits
					// which represents our unicode character
					try {
						int value = Integer.parseInt(unicode.toString(), 16);
						out.write((char) value);
						unicode.setLength(0);
						inUnicode = false;
						hadSlash = false;
					} catch (NumberFormatException nfe) {
						throw new Exception("Unable to parse unicode value: " + unicode, nfe);
					}
				}
				continue;
			}

			if (hadSlash) {
				hadSlash = false;
				switch (ch) {
				case '\\':
					out.write('\\');
					break;
				case '\'':
					out.write('\'');
					break;
				case '\"':
					out.write('"');
					break;
				case 'r':
					out.write('\r');
					break;
				case 'f':
					out.write('\f');
					break;
				case 't':
					out.write('\t');
					break;
				case 'n':
					out.write('\n');
					break;
				case 'b':
					out.write('\b');
					break;
				case 'u':
					{
						// uh-oh, we're in unicode country....
						inUnicode = true;
						break;
					}
				default :
					out.write(ch);
					break;
				}
				continue;
			} else if (ch == '\\') {
				hadSlash = true;
				continue;
			}
			out.write(ch);
		}
		if (hadSlash) {
			out.write('\\');
		}
		System.out.println(">> unescaped "+out.toString());
		return out.toString();
	}

    private String hex(char ch) {
        return Integer.toHexString(ch).toUpperCase(Locale.ENGLISH);
    }

    /**
	 * <p>
	 * Escapes the characters in a <code>String</code> using JavaScript string rules
	 * (quotes, forward slash, backslash, control chars and non-ASCII chars),
	 * then unescapes the escaped result again with {@link #unEscapeJava(String)}.
	 * </p>
	 *
	 * @param str
	 *            String to escape values in
	 * @return the unescaped result, <code>null</code> if unescaping fails
	 */
	private String escapeJavaStyleString(String str) throws IOException {
		StringWriter out = new StringWriter(str.length() * 2);
		int sz;
		sz = str.length();
		for (int i = 0; i < sz; i++) {
			char ch = str.charAt(i);
			// handle unicode
			if (ch > 0xfff) {
				out.write("\\u" + hex(ch));
			} else if (ch > 0xff) {
				out.write("\\u0" + hex(ch));
			} else if (ch > 0x7f) {
				out.write("\\u00" + hex(ch));
			} else if (ch < 32) {
				switch (ch) {
				case '\b':

					out.write('\\');
					out.write('b');
					break;
				case '\n':
					out.write('\\');
					out.write('n');
					break;
				case '\t':
					out.write('\\');
					out.write('t');
					break;
				case '\f':
					out.write('\\');
					out.write('f');
					break;
				case '\r':
					out.write('\\');
					out.write('r');
					break;
				default :
					if (ch > 0xf) {
						out.write("\\u00" + hex(ch));
					} else {
						out.write("\\u000" + hex(ch));
					}
					break;
				}
			} else {
				switch (ch) {
					case '\'':
						out.write('\\');
						out.write('\'');
						break;
					case '"':
						out.write('\\');
						out.write('"');
						break;
					case '\\':
						out.write('\\');
						out.write('\\');
						break;
					case '/':
						out.write('\\');
						out.write('/');
						break;
					default :
						out.write(ch);
						break;
				}
			}
		}
		System.out.println(">> escaped "+ out.toString());
		try {
			String unescapedOut = unEscapeJava(out.toString());
			return unescapedOut;
		} catch(Exception cte) {
			System.out.println("@@@@ " + cte.getMessage());
		}
		return null;
	}

	// Builds the JSON response string
	private String getResponseString(int returnCode, String returnMessage) {

		return "{\"returnCode\":\"" + returnCode + "\",\"returnMessage\":\"" + returnMessage + "\"}";
	}

}
