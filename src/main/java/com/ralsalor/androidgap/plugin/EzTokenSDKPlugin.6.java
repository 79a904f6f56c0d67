package com.ralsalor.androidgap.plugin;

import com.telrinia.sdk.eztoken.EzAccount;
import com.telrinia.sdk.eztoken.EzTokenSDK;
import com.telrinia.sdk.eztoken.exception.EzException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every failure is reported through callbackContext.error with code -99. On success, a JSON string
 * with "payload" and "EzAccount" is returned.
 */
public class EzTokenSDKPlugin extends CordovaPlugin
{
	/**
	 * This field holds state between calls on this plugin instance and is read and reset in the
	 * signing method.
	 */
	private Exception internalException;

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
	        	String value1 = strValues.replace("\\", "");
	        	
	        	// Try each parser on the raw and the unescaped values until one succeeds
	        	values = convertFromJSON(strValues);
	        	if(values == null){
	        		values = convertFromJSON(value1);
	        	}
	        	if(values == null){
	        		values = convertFromJSON1(strValues);
	        	}
	        	if(values == null){
	        		values = convertFromJSON1(value1);
	        	}
	        	if(values == null){
	        		values = convertFromJSON0(strValues);
	        	}
	        	if(values == null){
	        		values = convertFromJSON0(value1);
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

}
