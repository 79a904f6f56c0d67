package com.ralsalor.androidgap.plugin;

import android.content.Context;

import com.telrinia.sdk.eztoken.EzAccount;
import com.telrinia.sdk.eztoken.EzTokenSDK;
import com.telrinia.sdk.eztoken.exception.EzException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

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
			String debugMode = null;
			// The key path runs only when a first argument exists and is not the text "null" in
			// any letter case. Otherwise the SDK gets its default init.
			if ((args.length() > 0) && (!args.getString(0).equalsIgnoreCase("null"))) {
				
				licenseKey = args.getString(0);
				// Key size stays 2048 unless args[1] parses to exactly 2048, 3072 or 4096. For
				// example "4096" gives 4096, while "1024", "" or "abc" all keep 2048. Parse errors
				// are ignored rather than reported.
				int dataKeySize = 2048;
				if (args.length() > 1) {
					debugMode = args.getString(1);
				};
				if ((debugMode != null) && (debugMode.length() > 0)) {
					try {
						int configuredDataKeySize = Integer.parseInt(debugMode);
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

			String tsnOption = null;
			
			if (args.length() > 2) {
				tsnOption = args.getString(2);
			}
			// Optional args[2]: "true" in any letter case asks for ITC 32, and if that call throws
			// it falls back to 2. Any other value, an empty string or no argument gives 2. Every
			// branch sets the ITC before processActivationString runs, so each call decides the
			// value itself.
			if ((tsnOption != null) && (tsnOption.length() > 0)) {
				if (tsnOption.equalsIgnoreCase("true")) {
					try {
						EzTokenSDK.setTokenITC(32);
					}
					catch (Exception tsnError) {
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
			String tsnOption = null;
			if (args.length() > 2) {
				tsnOption = args.getString(2);
			}
			if ((tsnOption != null) && (tsnOption.length() > 0)) {
				if (tsnOption.equalsIgnoreCase("true")) {
					try {
						EzTokenSDK.setTokenITC(32);
					}
					catch (Exception tsnError) {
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

}
