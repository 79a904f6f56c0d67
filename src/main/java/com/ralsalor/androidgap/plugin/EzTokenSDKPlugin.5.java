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
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that bridges EzToken SDK calls to the JavaScript layer.
 */
public class EzTokenSDKPlugin extends CordovaPlugin {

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
					final String dialogTitle, ezAccountParams, transactionData, dataField0, dataField1;
					String cancelButton = null;
					dialogTitle = args.getString(0);
					if (args.length() > 1) {
						cancelButton = args.getString(1);
					}
					// Indexes 2 to 5 are read unconditionally. With fewer than six arguments a
					// JSONException reaches the outer catch and reports -101, even though index 1
					// is guarded as optional.
					ezAccountParams = args.getString(2);
					transactionData = args.getString(3);
					dataField0 = args.getString(4);
					dataField1 = args.getString(5);
					// Both checks run before either result is used. Unsupported hardware reports
					// returncode -1, and no enrolled fingerprint reports 1. These replies use the
					// key "returncode", not "returnCode".
					boolean devicesCapable = EzTokenSDK.isFingerprintSupported(context);
					boolean fingerprintRegistered  = EzTokenSDK.isFingerprintRegistered(context);
					if (devicesCapable) {
						if (fingerprintRegistered) {
							final String finalDialogTitle;
							final String finalCancelButton;
							// An empty title falls back to the default text. Any other value,
							// including one that is only spaces, is shown as given.
							if (dialogTitle != null && (dialogTitle.equals("") || dialogTitle.length() == 0)) {
								finalDialogTitle = "Fingerprint Authentication";
							} else {
								finalDialogTitle = dialogTitle;
							}
							// cancelButton stays null when only one argument exists. In that case
							// the else branch passes null on to the message view.
							if (cancelButton != null && (cancelButton.equals("") || cancelButton.length() == 0)) {
								finalCancelButton = "Scan your fingerprint";
							} else {
								finalCancelButton = cancelButton;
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
							tvDialogText.setText(finalCancelButton);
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
											// generateOnlineSignatureData expects. dataField0 goes
											// into the data-fields slot, which is parsed as a JSON
											// array string or else ignored. dataField1 goes into
											// the account-secret slot, and an empty value there
											// selects the plain account-string path.
											generateSigArgsArray.put(0, ezAccountParams);
											generateSigArgsArray.put(1, transactionData);
											generateSigArgsArray.put(2, dataField0);
											generateSigArgsArray.put(3, dataField1);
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
										// stopped and the dialog closed only after 1500 ms.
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
			callbackContext.success("{\"returnCode\":\"0\",\"returnMessage\":\"" + logData + "\"}");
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
			
			InputStream mjPath = this.cordova.getActivity().getAssets().open("EZToken/ezm.cer");
			System.out.println("EZToken/ezm.cer Path " + mjPath);
			String zeroApp = null;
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
				zeroApp = args.getString(3);
			}
			
			if (zeroApp == null || zeroApp.equals("") || zeroApp.length() == 0) {
				String errorString = getResponseString(-99, "Invalid raspData parameter. Cannot be null or empty." );
				callbackContext.error(errorString);
				return;
			}

			// The certificate stream opened above is passed straight to the SDK together with the
			// RASP data.
			responseEnrolement = EzTokenSDK.processActivationString(pushID, activationString, mjPath, zeroApp);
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
			
			InputStream mjPath = this.cordova.getActivity().getAssets().open("EZToken/ezm.cer");
			System.out.println("EZToken/ezm.cer Path " + mjPath);
			String zeroApp = null;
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
				zeroApp = args.getString(3);
			}
			
			if (zeroApp == null || zeroApp.equals("") || zeroApp.length() == 0) {
				String errorString = getResponseString(-99, "Invalid raspData parameter. Cannot be null or empty." );
				callbackContext.error(errorString);
				return;
			}

			responseEnrolement = EzTokenSDK.processActivationScan(pushID, activationString, mjPath, zeroApp);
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
}
