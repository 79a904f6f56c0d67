package com.ralsalor.androidgap.plugin;
import android.util.Base64;

import com.telrinia.sdk.eztoken.EzAccount;
import com.telrinia.sdk.eztoken.EzTokenSDK;
import com.telrinia.sdk.eztoken.exception.EzException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzTokenSDKPlugin extends CordovaPlugin {

	/**
	 * Expects args of account, PIN and an optional account template. On success it returns a JSON
	 * string of the form {"otp":..., "EzAccount":...}.
	 */
	private void getOTPWithPIN(String action, JSONArray args,
			CallbackContext callbackContext) {

		EzAccount account = null;

		try {
			String accountAsString = args.getString(0);
			String PIN = args.getString(1);
			String accountTemplate = null;

			if (args.length() > 2) {
				accountTemplate = args.getString(2);
			}

			// An empty template is treated the same as a missing one, so the account string is
			// read as a plain account.
			if (accountTemplate != null && accountTemplate.length() != 0) {
				account = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, accountTemplate);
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
					// same form it was loaded in: template-encrypted or plain. That export is
					// returned with the OTP.
					if (accountTemplate != null && accountTemplate.length() != 0) {
						encryptedAccount = EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber(), accountTemplate);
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
	 * Expects args of account, a JSON string holding a "sigdata" array, and an optional template.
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

					String accountTemplate = null;
					if (_args.length() > 2) {
						accountTemplate = _args.getString(2);
					}

					if (accountTemplate != null && accountTemplate.length() != 0) {
						account = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, accountTemplate);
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

							if (accountTemplate != null && accountTemplate.length() != 0) {
								encryptedAccount = EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber(), accountTemplate);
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
	 * template to index 3. This one runs on the calling thread.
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

			String accountTemplate = null;
			if (args.length() > 3) {
				accountTemplate = args.getString(3);
			}

			if (accountTemplate != null && accountTemplate.length() != 0) {
				account = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, accountTemplate);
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

					if (accountTemplate != null && accountTemplate.length() != 0) {
						encryptedAccount = EzTokenSDK.getEzTokenAccount(account.getAccountSerialNumber(), accountTemplate);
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
				String sdkorderedKey = tm.get(order.intValue());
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
			String displayJsonString = args.getString(1);

			// check if isFromQRCode is true or false
			if (!(displayJsonString.equalsIgnoreCase("true") || displayJsonString.equalsIgnoreCase("false"))) {
				String errorMessage = "Invalid isFromQRCodeScan parameter: ";
				callbackContext.error(errorMessage);
				return;
			}

			boolean isFromQRCode = Boolean.parseBoolean(displayJsonString);

			// get the signature and transaction values
			ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> offlineTransactionDetails = EzTokenSDK.getOfflineTransactionDetails(sigJsonString, isFromQRCode);

			// create the JSON object for the offline transaction values
			JSONObject txValuesJsonObject = new JSONObject();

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

				JSONObject sigEntryJson = null;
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
						sigEntryJson = new JSONObject();
						sigEntryJson.put(sigEntryKey, keyValue);
						// Keys and values are copied in without escaping, so the text is valid
						// JSON only while they contain no quote or backslash.
						sigEntryBuffer.append("\"").append(sigEntryKey).append("\"").append(":").append("\"").append(keyValue).append("\",");
					}
					// If the map is empty, lastIndexOf finds no comma and returns -1. deleteCharAt
					// then throws StringIndexOutOfBoundsException, which neither catch block
					// handles.
					int lastCommaIndex = sigEntryBuffer.toString().lastIndexOf(",");
					sigEntryBuffer = sigEntryBuffer.deleteCharAt(lastCommaIndex);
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
				
				JSONObject valEntryJson = null;
				StringBuffer valEntryBuffer = new StringBuffer("{");
				for (String key : valueKeys) {
					valEntryKey = key;
					String keyValue =  transactionValues.get(key);
					valEntryJson = new JSONObject();
					valEntryJson.put(valEntryKey, keyValue);
					valEntryBuffer.append("\"").append(valEntryKey).append("\"").append(":").append("\"").append(keyValue).append("\",");
	
				}
				// As with the signature entry, an empty display map makes lastIndexOf return -1
				// and deleteCharAt throw.
				int lastCommaIndex = valEntryBuffer.toString().lastIndexOf(",");
				valEntryBuffer = valEntryBuffer.deleteCharAt(lastCommaIndex);
				valEntryBuffer.append("}");
				valJsonArray.put(valEntryBuffer.toString());
			}

			txValuesJsonObject.put("sigValues", sigJsonArray);
			txValuesJsonObject.put("displayValues", valJsonArray);

			// This hand-built text is what gets returned:
			// {"txValues":{"sigValues":[...],"displayValues":[...]}}. Each array element is a JSON
			// string that holds an object.
			StringBuffer txValuesBuffer = new StringBuffer("{");
			txValuesBuffer.append("\"").append("txValues").append("\"").append(":{")
			.append("\"").append("sigValues").append("\"").append(":")
			.append(sigJsonArray).append(",")
			.append("\"").append("displayValues").append("\"").append(":")
			.append(valJsonArray).append("}}");

			JSONObject returnObject = new JSONObject();
			returnObject.put("txValues", txValuesJsonObject.toString());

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
					// Serial numbers are written unquoted, so the array is valid JSON only when
					// each one is a numeric literal. For example, 123 and 456 give
					// {"returnCode":"0","returnMessage":[123,456]}.
					responseBuffer.append(userTokenSerialNumbers[i]);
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
					// Same unquoted formatting as getTransactionPullSnos, so each serial number
					// must be a numeric literal.
					responseBuffer.append(userTokenSerialNumbers[i]);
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
				String sdkorderedKey = tm.get(order.intValue());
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
			String authType_code = "description";

			// For example, authType 5 gives {"authTypeCode":"5","description":"Device Biometric
			// (fingerprint)"}. The code is written as a string, not a number.
			responseBuffer.append("{")
			.append("\"").append(authEntryKey).append("\":").append("\"")
			.append(authType).append("\",")
			.append("\"").append(authType_code).append("\":").append("\"")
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
			String authType_code = "description";

			responseBuffer.append("{")
			.append("\"").append(authEntryKey).append("\":").append("\"")
			.append(authType).append("\",")
			.append("\"").append(authType_code).append("\":").append("\"")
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
}
