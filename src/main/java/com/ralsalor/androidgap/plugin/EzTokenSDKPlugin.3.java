package com.ralsalor.androidgap.plugin;

import com.telrinia.sdk.eztoken.EzAccount;
import com.telrinia.sdk.eztoken.EzTokenSDK;
import com.telrinia.sdk.eztoken.exception.EzException;
import java.io.IOException;
import java.io.InputStream;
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

// Handlers that fetch transaction details and sign transactions, with or without a PIN or data.
public class EzTokenSDKPlugin extends CordovaPlugin {

  // Failure recorded while converting transaction values; reported and reset by signTransactionDetails.
  private Exception internalException;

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
          (isCustomTransactionJSON.equalsIgnoreCase("true") ? true : false));

      // Parse Transaction Values into JSONObject, to create JSONArray (internal Array) to be used with JSONObject (txValues).
      JSONObject tempTxValues = new JSONObject();
      JSONArray sigValues = new JSONArray();
      JSONArray displayValues = new JSONArray();
      JSONObject tempSigValue;
      JSONObject tempDisplayValue;

      // for each data set, create internal JSONObjects to be added to the tempTxValues JSONObject.
      for (int j = 0; j < txDetailsList.size(); j++) {

        // Each list entry maps signature-value maps to display-value maps. One sigValues string
        // and one displayValues string are added per entry, so both arrays follow the list order
        // and have the same length.
        final LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>> map = txDetailsList.get(j);
        // signature values
        final Set<LinkedHashMap<String, String>> sigMap = map.keySet();
        System.out.println("sigMap size =" + sigMap.size());
        tempSigValue = new JSONObject();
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
            tempSigValue.put(key, sigValue);

            // Keys and values are copied between quotes as they are, with no escaping. For
            // example, {a=1, b=2} becomes {"a":"1","b":"2"}.
            sb.append("\"").append(key).append("\"").append(":").append("\"").append(sigValue).append("\"").append(",");
          }
          // Drops the comma left after the last pair.
          sb.deleteCharAt(sb.toString().lastIndexOf(",")).append("}");
        }
        sigValues.put(sb.toString());

        /*
         * Getting display values from hashmap
         */

        final LinkedHashMap<String, String> displaySubMap = map.get(sigSubMap);

        // displaySubMap is the value stored under the last signature map visited. Its pairs are
        // written the same way as the signature pairs.
        tempDisplayValue = new JSONObject();
        final StringBuffer ds = new StringBuffer();
        ds.append("{");
        final Set<String> subdisplayMap = displaySubMap.keySet();
        final Iterator subdisplayMapIterator = subdisplayMap.iterator();
        while (subdisplayMapIterator.hasNext()) {
          final String key = (String) subdisplayMapIterator.next();
          final String value = displaySubMap.get(key);
          tempDisplayValue.put(key, value);
          ds.append("\"").append(key).append("\"").append(":").append("\"").append(value).append("\"").append(",");
        }

        ds.deleteCharAt(ds.toString().lastIndexOf(",")).append("}");
        displayValues.put(ds.toString());

      }
      tempTxValues.put("sigValues", sigValues);
      tempTxValues.put("displayValues", displayValues);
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
   * Args: 0 account label, 1 transaction data, 2 optional encrypted account password. Replies with
   * a JSON object holding "payload" from the SDK and "EzAccount", the account as text.
   */
  private void pullTransactionDetails(final String action, final JSONArray args, final CallbackContext callbackContext) {
    try {
      final String accountLabel = args.getString(0);
      EzAccount ezAccount = null;
      String ezAccountEncryptedPW = null;
      // The password index is optional; a shorter array leaves it null.
      if (args.length() > 2) {
        ezAccountEncryptedPW = args.getString(2);
      }

      // A non-empty password loads the encrypted account. A null or empty password falls back to
      // getEzAccountFromString.
      if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
        ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountLabel, ezAccountEncryptedPW);
      } else {
        ezAccount = getEzAccountFromString(accountLabel, callbackContext);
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
   * Args: 0 account label, 1 PIN, 2 transaction data, 3 optional encrypted password. The account
   * choice, reply shape and error handling are the same as in pullTransactionDetails, with the PIN
   * also passed to the SDK.
   */
  private void pullTransactionDetailsWithPIN(final String action, final JSONArray args, final CallbackContext callbackContext) {
    try {
      final String accountLabel = args.getString(0);
      final String ezAccountPin = args.getString(1);
      EzAccount ezAccount = null;
      String ezAccountEncryptedPW = null;
      if (args.length() > 3) {
        ezAccountEncryptedPW = args.getString(3);
      }

      if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
        ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountLabel, ezAccountEncryptedPW);
      } else {
        ezAccount = getEzAccountFromString(accountLabel, callbackContext);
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
   * Args: 0 account label, 1 transaction data, 2 labelsLineLengthCount as decimal text, 3 JSON
   * object text of the values to sign, 4 optional encrypted password. Unlike the other handlers,
   * the work runs on the Cordova thread pool. This method returns before signing ends, and the
   * callback is answered from a pool thread.
   */
  private void signTransaction(final String action, final JSONArray jsonArray, final CallbackContext callbackContext) {
    cordova.getThreadPool().execute(new Runnable() {
      @Override
      public void run() {
        try {

          final String accountLabel = jsonArray.getString(0);
          final String txData = jsonArray.getString(1);
          // Non-numeric text throws NumberFormatException, which is reported by its own catch.
          final int labelsLineLengthCount = Integer.parseInt(jsonArray.getString(2));

          // JSON values containing values to be signed
          String hardcodedJSON = jsonArray.getString(3).trim();

          // Accepts the object sent as a JSON string literal, with outer quotes and escaped inner
          // quotes. The outer quotes are removed here, and every backslash is removed next,
          // including any inside keys or values.
          if (hardcodedJSON.startsWith("\"") && hardcodedJSON.endsWith("\"")) {
            hardcodedJSON = hardcodedJSON.substring(1, hardcodedJSON.length() - 1);
          }

          // removes backslashes from JSON string
          hardcodedJSON = hardcodedJSON.replace("\\", "");

          // Convert JSON string to JSON object containing transaction data
          final JSONObject convertedSigData = new JSONObject(hardcodedJSON);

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
          final JSONObject convertedSigData2 = new JSONObject(hardcodedJSON);

          final Iterator<String> keys2 = convertedSigData2.keys();

          // Positions are sorted, so the signing map follows the order in which the keys were
          // written rather than the JSONObject iteration order. Example: in {"b":"1","a":"2"} the
          // text "b": is found at index 1 and "a": at index 9, giving b then a.
          final TreeMap<Integer, String> indexMap = new TreeMap<Integer, String>();

          while (keys2.hasNext()) {
            final String key = keys2.next();
            final String key2 = "\"" + key + "\":";
            // indexOf returns the first match. If the same quote-key-quote-colon text appears
            // earlier inside a value, that earlier position is the one used.
            final int index1 = hardcodedJSON.indexOf(key2);
            indexMap.put(index1, key2);

          }
          final Set<Integer> indexSet = indexMap.keySet();
          for (final Integer value : indexSet) {
            final String valueKey2 = indexMap.get(value.intValue());
            // Strips the leading quote and the trailing quote and colon: "b": gives b.
            final String transactionKey2 = valueKey2.substring(1, valueKey2.length() - 2);
            final String value2 = convertedSigData2.getString(transactionKey2);
            // Keys reach the SDK with each "/" written as "\/", so a/b is stored as a\/b. Values
            // are passed unchanged.
            signingData.put(transactionKey2.replace("/", "\\/"), value2);
          }

          EzAccount ezAccount = null;

          // Same account choice as the other handlers: a non-empty password loads the encrypted
          // account, otherwise getEzAccountFromString is used.
          if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
            ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountLabel, ezAccountEncryptedPW);
          } else {
            ezAccount = getEzAccountFromString(accountLabel, callbackContext);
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
   * Args: 0 account label, 1 transaction data, 2 PIN, 3 labelsLineLengthCount, 4 JSON object text,
   * 5 optional encrypted password. Unwraps, strips backslashes from and orders the values as
   * signTransaction does, but runs on the calling thread.
   */
  private void signTransactionWithPIN(final String action, final JSONArray jsonArray, final CallbackContext callbackContext) {
    try {

      final String accountLabel = jsonArray.getString(0);
      final String txData = jsonArray.getString(1);
      final String ezAccountPin = jsonArray.getString(2);
      final int labelsLineLengthCount = Integer.parseInt(jsonArray.getString(3));

      // JSON values containing values to be signed
      String hardcodedJSON = jsonArray.getString(4).trim(); // this is a JSON object

      if (hardcodedJSON.startsWith("\"") && hardcodedJSON.endsWith("\"")) {
        hardcodedJSON = hardcodedJSON.substring(1, hardcodedJSON.length() - 1);
      }

      // removes backslashes from JSON string
      hardcodedJSON = hardcodedJSON.replace("\\", "");

      // Convert JSON string to JSON object containing transaction data
      final JSONObject convertedSigData = new JSONObject(hardcodedJSON); // Parse string into JSON object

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
      final JSONObject convertedSigData2 = new JSONObject(hardcodedJSON);

      final Iterator<String> keys2 = convertedSigData2.keys();

      // Same source-order rebuild as in signTransaction. The key order in signingData is the order
      // the SDK receives.
      final TreeMap<Integer, String> indexMap = new TreeMap<Integer, String>();

      while (keys2.hasNext()) {
        final String key = keys2.next();
        final String key2 = "\"" + key + "\":";
        final int index1 = hardcodedJSON.indexOf(key2);
        indexMap.put(index1, key2);

      }
      final Set<Integer> indexSet = indexMap.keySet();
      for (final Integer value : indexSet) {
        final String valueKey2 = indexMap.get(value.intValue());
        final String transactionKey2 = valueKey2.substring(1, valueKey2.length() - 2);
        final String value2 = convertedSigData2.getString(transactionKey2);
        signingData.put(transactionKey2.replace("/", "\\/"), value2);
      }

      EzAccount ezAccount = null;
      String ezAccountEncryptedPW = null;
      if (jsonArray.length() > 5) {
        ezAccountEncryptedPW = jsonArray.getString(5);
      }

      if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
        ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountLabel, ezAccountEncryptedPW);
      } else {
        ezAccount = getEzAccountFromString(accountLabel, callbackContext);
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
   * Args: 0 account label, 1 transaction data, 2 labelsLineLengthCount, 3 data to hash, 4 JSON
   * object text, 5 optional encrypted password. Runs on the calling thread.
   */
  private void signTransactionWithData(final String action, final JSONArray jsonArray, final CallbackContext callbackContext) {
    try {

      final String accountLabel = jsonArray.getString(0);
      final String txData = jsonArray.getString(1);
      final int labelsLineLengthCount = Integer.parseInt(jsonArray.getString(2));
      final String dataToHash = jsonArray.getString(3);

      // JSON values containing values to be signed
      String hardcodedJSON = jsonArray.getString(4).trim();

      if (hardcodedJSON.startsWith("\"") && hardcodedJSON.endsWith("\"")) {
        hardcodedJSON = hardcodedJSON.substring(1, hardcodedJSON.length() - 1);
      }

      // removes backslashes from JSON string
      hardcodedJSON = hardcodedJSON.replace("\\", "");

      // Convert JSON string to JSON object containing transaction data
      final JSONObject convertedSigData = new JSONObject(hardcodedJSON);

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
      final JSONObject convertedSigData2 = new JSONObject(hardcodedJSON);

      final Iterator<String> keys2 = convertedSigData2.keys();

      // Same source-order rebuild as in signTransaction.
      final TreeMap<Integer, String> indexMap = new TreeMap<Integer, String>();

      while (keys2.hasNext()) {
        final String key = keys2.next();
        final String key2 = "\"" + key + "\":";
        final int index1 = hardcodedJSON.indexOf(key2);
        indexMap.put(index1, key2);

      }
      final Set<Integer> indexSet = indexMap.keySet();
      for (final Integer value : indexSet) {
        final String valueKey2 = indexMap.get(value.intValue());
        final String transactionKey2 = valueKey2.substring(1, valueKey2.length() - 2);
        final String value2 = convertedSigData2.getString(transactionKey2);
        signingData.put(transactionKey2.replace("/", "\\/"), value2);
      }

      EzAccount ezAccount = null;
      String ezAccountEncryptedPW = null;
      if (jsonArray.length() > 5) {
        ezAccountEncryptedPW = jsonArray.getString(5);
      }

      if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
        ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountLabel, ezAccountEncryptedPW);
      } else {
        ezAccount = getEzAccountFromString(accountLabel, callbackContext);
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
   * Args: 0 account label, 1 transaction data, 2 PIN, 3 labelsLineLengthCount, 4 data to hash, 5
   * JSON object text, 6 optional encrypted password. Runs on the calling thread.
   */
  private void signTransactionWithDataWithPIN(final String action, final JSONArray jsonArray, final CallbackContext callbackContext) {
    try {

      final String accountLabel = jsonArray.getString(0);
      final String txData = jsonArray.getString(1);
      final String ezAccountPin = jsonArray.getString(2);
      final int labelsLineLengthCount = Integer.parseInt(jsonArray.getString(3));
      final String dataToHash = jsonArray.getString(4);

      // JSON values containing values to be signed
      String hardcodedJSON = jsonArray.getString(5).trim();

      if (hardcodedJSON.startsWith("\"") && hardcodedJSON.endsWith("\"")) {
        hardcodedJSON = hardcodedJSON.substring(1, hardcodedJSON.length() - 1);
      }

      // removes backslashes from JSON string
      hardcodedJSON = hardcodedJSON.replace("\\", "");

      // Convert JSON string to JSON object containing transaction data
      final JSONObject convertedSigData = new JSONObject(hardcodedJSON);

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
      final JSONObject convertedSigData2 = new JSONObject(hardcodedJSON);

      final Iterator<String> keys2 = convertedSigData2.keys();

      // Same source-order rebuild as in signTransaction.
      final TreeMap<Integer, String> indexMap = new TreeMap<Integer, String>();

      while (keys2.hasNext()) {
        final String key = keys2.next();
        final String key2 = "\"" + key + "\":";
        final int index1 = hardcodedJSON.indexOf(key2);
        indexMap.put(index1, key2);

      }
      final Set<Integer> indexSet = indexMap.keySet();
      for (final Integer value : indexSet) {
        final String valueKey2 = indexMap.get(value.intValue());
        final String transactionKey2 = valueKey2.substring(1, valueKey2.length() - 2);
        final String value2 = convertedSigData2.getString(transactionKey2);
        signingData.put(transactionKey2.replace("/", "\\/"), value2);
      }

      EzAccount ezAccount = null;
      String ezAccountEncryptedPW = null;
      if (jsonArray.length() > 6) {
        ezAccountEncryptedPW = jsonArray.getString(6);
      }

      if ((ezAccountEncryptedPW != null) && (ezAccountEncryptedPW.length() != 0)) {
        ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountLabel, ezAccountEncryptedPW);
      } else {
        ezAccount = getEzAccountFromString(accountLabel, callbackContext);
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
   * Args: 0 account label, 1 transaction data, 2 PIN, 3 labelsLineLengthCount, 4 data to hash, 5
   * transaction values text, 6 optional encrypted password. Whether the transaction data and the
   * data to hash are empty decides which SDK overload signs.
   */
  private void signTransactionDetails(final String action, final JSONArray jsonArray, final CallbackContext callbackContext) {
    try {
      ArrayList<LinkedHashMap<LinkedHashMap<String, String>, LinkedHashMap<String, String>>> listOfMap0 = null;
      final String accountLabel = jsonArray.getString(0);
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

      // Parsers are tried in a fixed order: convertFromJSON, then convertFromJSON1, then
      // convertFromJSON0. Each is tried on the text as given and then on the text with all
      // backslashes removed, and the first non-null list is used. Reordering the calls can change
      // which parse wins for text that more than one of them accepts.
      listOfMap0 = convertFromJSON(txValues);
      // fix for no slash
      if (listOfMap0 == null) {
        listOfMap0 = convertFromJSON(txValuesNoSlashes);
      }

      if (listOfMap0 == null) {
        listOfMap0 = convertFromJSON1(txValues);
      }
      if (listOfMap0 == null) {
        listOfMap0 = convertFromJSON1(txValuesNoSlashes);
      }

      if (listOfMap0 == null) {
        listOfMap0 = convertFromJSON0(txValues);
      }
      // fix for no slash
      if (listOfMap0 == null) {
        listOfMap0 = convertFromJSON0(txValuesNoSlashes);
      }

      // Only a recorded failure ends the call here. internalException is reset after it is
      // reported so that a later call does not report it again. When every parser returns null
      // without recording a failure, signing goes ahead with a null list.
      if (listOfMap0 == null) {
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
        ezAccount = EzTokenSDK.loadEncryptedEzTokenAccount(accountLabel, ezAccountEncryptedPW);
      } else {
        ezAccount = getEzAccountFromString(accountLabel, callbackContext);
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
            payload = EzTokenSDK.signTransactionWithData(ezAccount, txData, ezAccountPin, listOfMap0, labelsLineLengthCount, dataToHash, fileInputStream);
          } else {
            payload = EzTokenSDK.signTransaction(ezAccount, txData, ezAccountPin, listOfMap0, labelsLineLengthCount, fileInputStream);
          }
        } else {
          if (((dataToHash != null) && !dataToHash.equals("") && (dataToHash.length() != 0))) {
            payload = EzTokenSDK.signTransactionWithData(ezAccount, ezAccountPin, listOfMap0, labelsLineLengthCount, dataToHash, fileInputStream);
          } else {
            payload = EzTokenSDK.signTransaction(ezAccount, ezAccountPin, listOfMap0, labelsLineLengthCount, fileInputStream);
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

}
