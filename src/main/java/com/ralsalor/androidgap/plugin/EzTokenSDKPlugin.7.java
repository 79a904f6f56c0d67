package com.ralsalor.androidgap.plugin;
import android.util.Base64;

import com.telrinia.sdk.eztoken.EzAccount;
import com.telrinia.sdk.eztoken.EzTokenSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzTokenSDKPlugin extends CordovaPlugin {
	
	private Exception internalException;

	//generate online signature data payload method 
	private void generateOnlineSignatureDataWithRASPData(final String action, final JSONArray args, final CallbackContext callbackContext) {
	
		EzAccount account 		= null;
		String[] sigValues 		= null;
		String payload			= null;
		
		//read args
        try {
	        String serialNumber 	= args.getString(0);
	        String paymentRequest 	= args.getString(1);
	        JSONArray jsigValues 	= null;
	        boolean b				= true;
	        try {
	        	jsigValues 		= args.getJSONArray(2);
	        } catch (JSONException jex) {
	        	//args 2 is not a JSON array
	        	b = false;
	        }
		    if ( !b ) {
		        try {
		            String tempstr 		= args.getString(2);
		            if ( tempstr == null || tempstr.trim().length() <= 0 ) {
		            	jsigValues = null;
		            } else {
		            	jsigValues = new JSONArray(tempstr);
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
	            callbackContext.error("{\"returnCode\":\"-99\",\"returnMessage\":\""+errormsg+"\"}");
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
		    	account 	= EzTokenSDK.loadEncryptedEzTokenAccount(serialNumber,password);
	    	} else {
	    		account 	= getEzAccountFromString(serialNumber,callbackContext);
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
		    	String sdbaccount 		= null;
		        if( password != null && password.length() != 0) {
		        	sSerialNumber 	= account.getAccountSerialNumber();
	    	    	sdbaccount 		= EzTokenSDK.getEzTokenAccount(sSerialNumber,password);
	        	} else {
	        		sSerialNumber 	= account.getAccountSerialNumber();
	    	    	sdbaccount 		= getEzAccountAsString(EzTokenSDK.getEzTokenAccount(sSerialNumber));
	            }
	            
		        if ( sdbaccount == null ) {
		        	callbackContext.error("{\"returnCode\":\"-99\",\"returnMessage\":\"Error unable to update EzAccount\"}");
			        return;
		        }
		        JSONObject jsonResult	= new JSONObject();
		        jsonResult.put("payload", payload);
		        jsonResult.put("EzAccount", sdbaccount);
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
	        cordova.getActivity().getApplicationContext();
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
			in = new ObjectInputStream(bis);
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
		
	private ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> convertFromJSON0(String input) {
		
		System.out.println("+++++++++++++ convertFromJSON0 enters...");
		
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
		    String[] xtractedSigValuesSplit = xtractedSigValues.split("\\}\",\"\\{");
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
		    String[] xtractedDispValuesSplit = xtractedDispValues.split("\\}\",\"\\{");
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
				Iterator<String> keys0last 	= sigValuesObject.keys();
				TreeMap<Integer,String> sigEmap	= new TreeMap<Integer,String>();
				for ( ;keys0last.hasNext(); ) {
					String jsonField 	= keys0last.next();
					int iPos			= xtractedSigValuesSplit[i].indexOf(jsonField);
					sigEmap.put(iPos, jsonField);
				}
				LinkedHashMap<String, String> last2Map = new LinkedHashMap<String, String>();
				for (Integer genIntKey : sigEmap.keySet()) {
				    String sigEely = sigEmap.get(genIntKey);
				    String sigEelych = sigValuesObject.getString(sigEely);
				    last2Map.put(sigEely, sigEelych);
				    System.out.println(">> added "+sigEely+","+sigEelych);
				}
				JSONObject displayValueObject = null;
				try {
					displayValueObject 	= displayValues.getJSONObject(i);
				} catch (JSONException dve) {
					String displayValue = displayValues.getString(i);
					displayValueObject 	= new JSONObject(displayValue);
				}
				String displayJSONString	= displayValueObject.toString();
				Iterator<String> keys0last0 = displayValueObject.keys();
				TreeMap<Integer,String> dispEmap	= new TreeMap<Integer,String>();
				for ( ;keys0last0.hasNext(); ) {
					String jsonField 	= keys0last0.next();
					int iPos			= xtractedDispValuesSplit[i].indexOf(jsonField);
					dispEmap.put(iPos, jsonField);
				}
				LinkedHashMap<String, String> last3Map = new LinkedHashMap<String, String>();
				for (Integer genIntKey : dispEmap.keySet()) {
				    String dispEly = dispEmap.get(genIntKey);
					String dispEelych = displayValueObject.getString(dispEly);
					last3Map.put(dispEly, dispEelych);
				}
				map.put(last2Map, last3Map);
				superArrayList.add(map);
			}
			System.out.println("superArrayList : " + superArrayList);
			internalException = null;
			return superArrayList;
		} catch (Exception e1) {
			System.out.println("exception in convertToJSON " + e1.getMessage() );
			return null;
		}
	}
}
