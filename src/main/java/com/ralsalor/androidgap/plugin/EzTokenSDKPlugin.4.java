package com.ralsalor.androidgap.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.telrinia.sdk.eztoken.EzAccount;
import com.telrinia.sdk.eztoken.EzTokenSDK;
import com.telrinia.sdk.eztoken.exception.EzException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzTokenSDKPlugin extends CordovaPlugin {
	
	/**
	 * Read and cleared by signOfflineTransactionDetails after all of its parsers return null.
	 */
	private Exception internalException;
	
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
	    	    String val = (String) jsonData.getString(key);
	    	    orderedData.put(key, val);
	    	}
	    	orderedData.clear();
	    	
	    	// Rebuild the map in the order the keys appear in the JSON text
	    	JSONObject jsonDataAgain = new JSONObject(transactionDetailsAsString);
	    	Iterator<?> keysCheckOrder = jsonDataAgain.keys();
	    	// JSONObject does not keep key order, so each key is indexed by where its quoted form
	    	// followed by a colon first occurs in the text. The TreeMap then yields keys in
	    	// textual order. For {"amount":"10","to":"x"} the entries are 1 for "amount": and 15
	    	// for "to":. Each position holds one key.
	    	TreeMap<Integer, String> keyPositions = new TreeMap<Integer, String>();
	    	while (keysCheckOrder.hasNext()) {
	    		String keyStr = (String) keysCheckOrder.next();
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
	    		orderedData.put(("" + tempKey).replace("/", "\\/"), tempVal);
	    	}
	    	
	    	String txStatus = null;
	    	// The optional trailing argument is txStatus. When it is non-empty, the account string
	    	// is loaded with it, and the refreshed account is serialized back with the same value.
	    	// Otherwise the plain string form is used both ways.
	    	if (args.length() > 2) {
	    		txStatus = args.getString(2);
	    	}
	    	if (txStatus != null && txStatus.length() != 0) {
	    		ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, txStatus);
	    	} else {
	    		ezAccount = getEzAccountFromString(accountAsString, callbackContext);
	    	}
	    	
	    	if (ezAccount != null) {
	    		String signedTransaction = EzTokenSDK.signOfflineTransaction(ezAccount, orderedData);
	    		if (txStatus != null && txStatus.length() != 0) {
	    			// After signing, the account is fetched again by serial number, so the caller
	    			// receives it as stored after the signing call rather than the copy that was
	    			// passed in.
	    			accountAsString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), txStatus);
	    		} else {
	    			ezAccount = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber());
	    			accountAsString = getEzAccountAsString(ezAccount);
	    		}
	        	String ezAccountAsString = accountAsString;
	        	// The reply is a JSON object with "otp" holding the signed result and "EzAccount"
	        	// holding the account string to keep.
	        	JSONObject returnJson = new JSONObject();
	        	returnJson.put("otp", signedTransaction);
	        	returnJson.put("EzAccount", ezAccountAsString);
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
	 * Arguments are the account string, pin, dataPass, the details text, and an optional txStatus.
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
	    		transactionDetails = convertFromJSON1(transactionDetailsAsString);
	    	}
	    	if (transactionDetails == null) {
	    		transactionDetails = convertFromJSON1(unescapedDetails);
	    	}
	    	if (transactionDetails == null) {
	    		transactionDetails = convertFromJSON0(transactionDetailsAsString);
	    	}
	    	if (transactionDetails == null) {
	    		transactionDetails = convertFromJSON0(unescapedDetails);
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
	    	
	    	String txStatus = null;
	    	if (args.length() > 4) {
	    		txStatus = args.getString(4);
	    	}
	    	if (txStatus != null && txStatus.length() != 0) {
	    		ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, txStatus);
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
	    		if (txStatus != null && txStatus.length() != 0) {
	    			accountAsString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), txStatus);
	    		} else {
	    			ezAccount = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber());
	    			accountAsString = getEzAccountAsString(ezAccount);
	    		}
	        	String ezAccountAsString = accountAsString;
	        	JSONObject returnJson = new JSONObject();
	        	returnJson.put("otp", signedTransaction);
	        	returnJson.put("EzAccount", ezAccountAsString);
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
	 * Arguments are the account string, pin, the details JSON, and an optional txStatus. The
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
	    	    String val = (String) jsonData.getString(key);
	    	    orderedData.put(key, val);
	    	}
	    	orderedData.clear();
	    	
	    	// Rebuild the map in the order the keys appear in the JSON text
	    	JSONObject jsonDataAgain = new JSONObject(transactionDetailsAsString);
	    	Iterator<?> keysCheckOrder = jsonDataAgain.keys();
	    	TreeMap<Integer, String> keyPositions = new TreeMap<Integer, String>();
	    	while (keysCheckOrder.hasNext()) {
	    		String keyStr = (String) keysCheckOrder.next();
	    		keyStr = "\"" + keyStr + "\":";
	    		keyPositions.put(transactionDetailsAsString.indexOf(keyStr), keyStr);
	  	  	}
	    	
	    	Set<Integer> positionSet = keyPositions.keySet();
	    	for (Integer position : positionSet) {
	    		String tempKey = keyPositions.get(position);
	    		tempKey = tempKey.substring(1, tempKey.length() - 2);
	    		String tempVal = jsonDataAgain.getString(tempKey);
	    		orderedData.put(("" + tempKey).replace("/", "\\/"), tempVal);
	    	}

	    	String txStatus = null;
	    	if (args.length() > 3) {
	    		txStatus = args.getString(3);
	    	}
	    	if (txStatus != null && txStatus.length() != 0) {
	    		ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, txStatus);
	    	} else {
	    		ezAccount = getEzAccountFromString(accountAsString, callbackContext);
	    	}
	    	
	    	if (ezAccount != null) {
	    		String signedTransaction = EzTokenSDK.signOfflineTransaction(ezAccount, pin, orderedData);
	    		if (txStatus != null && txStatus.length() != 0) {
	    			accountAsString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), txStatus);
	    		} else {
	    			ezAccount = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber());
	    			accountAsString = getEzAccountAsString(ezAccount);
	    		}
	        	String ezAccountAsString = accountAsString;
	        	JSONObject returnJson = new JSONObject();
	        	returnJson.put("otp", signedTransaction);
	        	returnJson.put("EzAccount", ezAccountAsString);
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
	 * Arguments are the account string, data, the details JSON, and an optional txStatus.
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
	    	    String val = (String) jsonData.getString(key);
	    	    orderedData.put(key, val);
	    	}
	    	orderedData.clear();
	    	
	    	// Rebuild the map in the order the keys appear in the JSON text
	    	JSONObject jsonDataAgain = new JSONObject(transactionDetailsAsString);
	    	Iterator<?> keysCheckOrder = jsonDataAgain.keys();
	    	TreeMap<Integer, String> keyPositions = new TreeMap<Integer, String>();
	    	while (keysCheckOrder.hasNext()) {
	    		String keyStr = (String) keysCheckOrder.next();
	    		keyStr = "\"" + keyStr + "\":";
	    		keyPositions.put(transactionDetailsAsString.indexOf(keyStr), keyStr);
	  	  	}
	    	
	    	Set<Integer> positionSet = keyPositions.keySet();
	    	for (Integer position : positionSet) {
	    		String tempKey = keyPositions.get(position);
	    		tempKey = tempKey.substring(1, tempKey.length() - 2);
	    		String tempVal = jsonDataAgain.getString(tempKey);
	    		orderedData.put(("" + tempKey).replace("/", "\\/"), tempVal);
	    	}
	    	
	    	String txStatus = null;
	    	if (args.length() > 3) {
	    		txStatus = args.getString(3);
	    	}
	    	if (txStatus != null && txStatus.length() != 0) {
	    		ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, txStatus);
	    	} else {
	    		ezAccount = getEzAccountFromString(accountAsString, callbackContext);
	    	}
	    	
	    	if (ezAccount != null) {
	    		String signedTransaction = EzTokenSDK.signOfflineTransactionWithData(ezAccount, data, orderedData);
	    		if (txStatus != null && txStatus.length() != 0) {
	    			accountAsString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), txStatus);
	    		} else {
	    			ezAccount = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber());
	    			accountAsString = getEzAccountAsString(ezAccount);
	    		}
	        	String ezAccountAsString = accountAsString;
	        	JSONObject returnJson = new JSONObject();
	        	returnJson.put("otp", signedTransaction);
	        	returnJson.put("EzAccount", ezAccountAsString);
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
	 * Arguments are the account string, data, pin, the details JSON, and an optional txStatus.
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
	    	    String val = (String) jsonData.getString(key);
	    	    orderedData.put(key, val);
	    	}
	    	orderedData.clear();
	    	
	    	// Rebuild the map in the order the keys appear in the JSON text
	    	JSONObject jsonDataAgain = new JSONObject(transactionDetailsAsString);
	    	Iterator<?> keysCheckOrder = jsonDataAgain.keys();
	    	TreeMap<Integer, String> keyPositions = new TreeMap<Integer, String>();
	    	while (keysCheckOrder.hasNext()) {
	    		String keyStr = (String) keysCheckOrder.next();
	    		keyStr = "\"" + keyStr + "\":";
	    		keyPositions.put(transactionDetailsAsString.indexOf(keyStr), keyStr);
	  	  	}
	    	
	    	Set<Integer> positionSet = keyPositions.keySet();
	    	for (Integer position : positionSet) {
	    		String tempKey = keyPositions.get(position);
	    		tempKey = tempKey.substring(1, tempKey.length() - 2);
	    		String tempVal = jsonDataAgain.getString(tempKey);
	    		orderedData.put(("" + tempKey).replace("/", "\\/"), tempVal);
	    	}
	    	
	    	String txStatus = null;
	    	if (args.length() > 4) {
	    		txStatus = args.getString(4);
	    	}
	    	if (txStatus != null && txStatus.length() != 0) {
	    		ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountAsString, txStatus);
	    	} else {
	    		ezAccount = getEzAccountFromString(accountAsString, callbackContext);
	    	}
	    	
	    	if (ezAccount != null) {
	    		String signedTransaction = EzTokenSDK.signOfflineTransactionWithData(ezAccount, data, pin, orderedData);
	    		if (txStatus != null && txStatus.length() != 0) {
	    			accountAsString = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber(), txStatus);
	    		} else {
	    			ezAccount = EzTokenSDK.getEzTokenAccount(ezAccount.getAccountSerialNumber());
	    			accountAsString = getEzAccountAsString(ezAccount);
	    		}
	        	String ezAccountAsString = accountAsString;
	        	JSONObject returnJson = new JSONObject();
	        	returnJson.put("otp", signedTransaction);
	        	returnJson.put("EzAccount", ezAccountAsString);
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
	            		int layoutId = activity.getResources().getIdentifier("CustomDialogTheme", "style", activity.getPackageName());
	            		final Dialog scanFingerFailedDialog = new Dialog(activity, layoutId);
	            		scanFingerFailedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	            		int resourceId = activity.getResources().getIdentifier("custom_dialog_layout", "layout", activity.getPackageName());
	            		scanFingerFailedDialog.setContentView(resourceId);
	
	            		int resourceId1 = activity.getResources().getIdentifier("tvTitle", "id", activity.getPackageName());
	            		TextView tvTitle = (TextView) scanFingerFailedDialog.findViewById(resourceId1);
	            		tvTitle.setText(title);

	            		int resourceId2 = activity.getResources().getIdentifier("tvMessage", "id", activity.getPackageName());
	            		TextView tvMessage = (TextView) scanFingerFailedDialog.findViewById(resourceId2);
	            		tvMessage.setText(message);
	
	            		// This resolves the same tvMessage view as above. It is kept final so the
	            		// SDK callback can change the prompt text.
	            		int resourceId3 = activity.getResources().getIdentifier("tvMessage", "id", activity.getPackageName());
	            		final TextView tvMsg = (TextView) scanFingerFailedDialog.findViewById(resourceId3);
	
	            		scanFingerFailedDialog.setCancelable(true);
	            		// Back can dismiss the dialog, but a touch outside it cannot.
	            		scanFingerFailedDialog.setCanceledOnTouchOutside(false);
	
	            		EzTokenSDK.AbsFingerprint absfp =  new EzTokenSDK.AbsFingerprint(context) {
	            			public void fingerprintAuthenticated(int returnCode, String returnMessage) {
	            				// This shake moves 20 px along x and swings through 4 cycles
	            				// within 500 ms.
	            				TranslateAnimation shakeAnim = new TranslateAnimation(0, 20, 0, 0);
	            				shakeAnim.setDuration(500);
	            				shakeAnim.setInterpolator(new CycleInterpolator(4));
	            				// returncode 0 stops the scan, reports success and closes the
	            				// dialog. 1 reports error and leaves the dialog open. -3 shows a
	            				// timeout, then stops and closes after 1.5 s. Any other code
	            				// prompts a retry and restores the prompt after 1.5 s.
	            				if (returnCode == 0) {
	            					try {
												EzTokenSDK.stopFingerprintAuthentication();
											} catch (EzException e) {
											}
			
	            					String returnJson = "{\"returncode\":\"" + returnCode + "\",\"returnMessage\":\"" + returnMessage + "\"}";
	            					callbackContext.success(returnJson);
	            					if (scanFingerFailedDialog != null && scanFingerFailedDialog.isShowing()) {
	            						scanFingerFailedDialog.cancel();
	            					}
	            				} else if (returnCode == 1) {
	            					String returnJson = "{\"returncode\":\"" + returnCode + "\",\"returnMessage\":\"" + returnMessage + "\"}";
	            					callbackContext.error(returnJson);
	            				} else if (returnCode == -3) {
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
	            							scanFingerFailedDialog.cancel();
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
	            		
	    				EzTokenSDK.doFingerprintAuth(scanFingerFailedDialog, 
	    						cordova.getActivity().getResources().getIdentifier("dialog_root", "id", cordova.getActivity().getPackageName()), 
	    						cordova.getActivity().getResources().getIdentifier("btnNegative", "id", cordova.getActivity().getPackageName()),
	    						absfp);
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
}
