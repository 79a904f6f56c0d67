/*
 * Wraps the platform fingerprint service as a single shared instance. Construction reads hardware
 * and enrolment status once. authenticateWithDialog or authenticate then stores the caller's
 * delegate, creates a fresh callback and cancellation signal, and starts a scan. The scan is bound
 * to an AES cipher from the Android keystore only when setUseCrypto(true) was called first. The
 * inner callback turns framework events into numeric codes for the delegate, using the shared
 * authState field to tell a dismissal or cancel apart from a real error.
 */
package com.telrinia.sdk.eztoken;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.DisplayMetrics;

import com.telrinia.sdk.eztoken.exception.EzException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Class that wraps the fingerprint manager class in android framework. It runs 
 * fingerprint authentication either while showing a dialog or without one, 
 * optionally backed by a keystore cipher.
 */
class EzFingerprintManager
{
	/**
	 * Single shared instance; reset() clears it so the next getInstance call re-reads hardware and
	 * enrolment status.
	 */
	private static EzFingerprintManager instance;
	/**
	 * Static and shared; it decides whether cancel() cancels the signal itself or leaves that to
	 * the dialog's dismiss listener.
	 */
	private static boolean dialogMode = true;
	
	private FingerprintManager fingerprintManager;
	private CancellationSignal cancellationSignal;
	private FingerprintAuthCallback authCallback;
	
	/**
	 * Captured once in init(); they are not refreshed unless reset() drops the instance and a new
	 * one is built.
	 */
	private boolean hardwareDetected, hasEnrolledFingerprints;
	/**
	 * Read when a scan starts, so it must be set before authenticate is called; it also decides
	 * how onAuthenticationSucceeded checks the result.
	 */
	private boolean useCrypto;
	
	// 0 => success, 1 => failure, 2 => help, 3 => error, -1 => intializing...
	private int authState;
	/**
	 * Receives every status code; it is replaced on each authenticate call, so a callback from an
	 * earlier scan that fires later reports to the newest delegate.
	 */
	private EzTokenSDK.AbsFingerprint delegate;
	/**
	 * Static and overwritten by each constructor call; KeyStoreCipherHelper reads it for the
	 * package name.
	 */
	private static Context appContext;
	
	private Dialog dialog;
	
	private EzFingerprintManager(Context context)
	{
		appContext = context;
		
		init();
	}
	
	/**
	 * Synchronized so two threads cannot both see null and build two instances; the context passed
	 * on later calls is ignored.
	 */
	public static synchronized EzFingerprintManager getInstance(Context context)
	{
        if(null == instance)
        	instance = new EzFingerprintManager(context);
        
        return instance;
	}
	
	public void setUseCrypto(boolean flag){
		this.useCrypto = flag;
	}
	
	private void init()
	{
		System.out.println(">>EzFingerprintManager::init enters...");
		
        // -1 means no result has arrived yet; onAuthenticationError depends on this value.
        authState = -1;
        hasEnrolledFingerprints = false;
        // Starts true and is cleared only when the service is absent or reports no hardware;
        // enrolment is queried only when hardware exists.
        hardwareDetected = true;
        
        System.out.println(">>EzFingerprintManager::init OS [" + Build.VERSION.SDK_INT + "] detected...");
        
        // Get an instance of FingerprintManager in android framework
        fingerprintManager = (FingerprintManager) appContext.getSystemService(Context.FINGERPRINT_SERVICE);
        
        // Check if hardware support is available and if the device has
        // fingerprints associated to any account on the device. If so, then we
        // can proceed with fingerprint authentication
        if(fingerprintManager == null || !fingerprintManager.isHardwareDetected())
        	hardwareDetected = false;
        else
        {
        	if(!fingerprintManager.hasEnrolledFingerprints())
        		hasEnrolledFingerprints = false;
        	else
        		hasEnrolledFingerprints = true;
        }
	}
	
	/**
	 * Drops the singleton without cancelling a running scan; the next getInstance builds a new one
	 * from the given context.
	 */
	public static void reset(){
		instance = null;
	}
	
	/**
	 * Shows the given dialog, then starts a scan. Dismissing the dialog by any means cancels the
	 * scan, so the resulting cancellation error reaches the delegate as code 1, FAIL rather than
	 * -3. Throws EzException on null arguments or when starting the scan fails.
	 */
	void authenticateWithDialog(EzTokenSDK.AbsFingerprint delegate, final Dialog mDialog, DisplayMetrics displayMetrics) throws EzException
	{
		// Reset before anything can throw, so a previous result does not change how the new
		// callbacks classify events.
		authState = -1;
		
		if(delegate == null)
			throw new EzException("delegate cannot be null");
		if(mDialog == null)
			throw new EzException("mDialog cannot be null");
			
		// setting to dialog mode
		dialogMode = true;
		
		// initialize required objects
		authCallback = new FingerprintAuthCallback();
		EzTokenSDK.log("mFingerAuthCallback set", 2);
		
		cancellationSignal = new CancellationSignal();
		EzTokenSDK.log("mFingerCancellationSignal set", 2);
		
		// set target
		setDelegate(delegate);
		
		EzTokenSDK.log("delegate set", 2);
		
		dialog = mDialog;
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Set before cancelling so onAuthenticationError, which keeps any state other than
				// -1 or 2, reports FAIL instead of ERROR.
				authState = 1;
				if(null != cancellationSignal)                
					cancellationSignal.cancel();        
			}
		});
		
		dialog.show();
		
		System.out.println(">> useCrypto ? " + useCrypto);
		System.out.println(">> dialog window height " + mDialog.getWindow().getAttributes().height);
		System.out.println(">> dialog window width " + mDialog.getWindow().getAttributes().width);
		try
		{
			// Stays null when crypto is off or the helper could not build a cipher; the scan then
			// runs without a crypto object.
			FingerprintManager.CryptoObject cryptoObject = null;
			if (useCrypto) {
				KeyStoreCipherHelper helper = new KeyStoreCipherHelper();
				cryptoObject = helper.getCryptoObject();
			}
			// Flags 0 and a null handler take the framework defaults, so callbacks are delivered
			// on the main thread.
			fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, authCallback, null);
		}
		catch(Exception e)
		{
			EzTokenSDK.log("Exception in authenticate... " + e.getMessage(), 2);
			// Any failure, including a null service when init found no hardware, surfaces as
			// EzException carrying the cause's message.
			throw new EzException("Error starting fingerprint authentication " + e.getMessage());
		}
	}
	
	/**
	 * Same flow without a dialog; setting dialogMode to false lets cancel() stop the scan
	 * directly.
	 */
	void authenticate(EzTokenSDK.AbsFingerprint delegate) throws EzException
	{
		authState = -1;
		
		if(null == delegate)
			throw new EzException("delegate cannot be null");
		
		// setting to non-dialog mode
		dialogMode = false;
		
		// initialize required objects
		authCallback = new FingerprintAuthCallback();
		cancellationSignal = new CancellationSignal();
		
		// set target
		setDelegate(delegate);
		
		try
		{
			FingerprintManager.CryptoObject cryptoObject = null;
			if (useCrypto) {
				KeyStoreCipherHelper helper = new KeyStoreCipherHelper();
				cryptoObject = helper.getCryptoObject();
			}
			fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, authCallback, null);
		}
		catch(Exception e)
		{
			throw new EzException("Error starting fingerprint authentication " + e.getMessage());
		}
	}
	
	/**
	 * With a dialog, cancelling it fires the dismiss listener, which sets state 1 and cancels the
	 * signal. Outside dialog mode this method does both itself and clears the signal, so a repeat
	 * call only sets state 1 again.
	 */
	void cancel(){
		if(dialog != null)
		{
			dialog.cancel();
			dialog = null;
		}
		
		if(!dialogMode)
		{
			authState = 1;
			if (null != cancellationSignal) {                
				cancellationSignal.cancel();                
				cancellationSignal = null;        
			}
		}
	}
	
	/**
	 * Maps framework events to delegate codes: success 0, help 2, rejected finger -1, error -3,
	 * cancellation after dismiss or cancel 1, and 6 when a crypto result cannot be confirmed.
	 */
	class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback
    {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) 
        {
            super.onAuthenticationError(errMsgId, errString);
            // Only an error arriving while waiting (-1) or after a help hint (2) becomes 3 and is
            // reported as ERROR. State 1, set by dismiss or cancel, turns the cancellation error
            // into FAIL. State 0 after success reports nothing.
            authState = (authState == -1 || authState == 2) ? 3 : authState;
            
            if(authState == 3){
            	delegate.fingerprintAuthenticated(-3, "ERROR");
            }else if(authState == 1){
            	delegate.fingerprintAuthenticated(1, "FAIL");
            }
        }
        
        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) 
        {
            super.onAuthenticationHelp(helpCode, helpString);
            authState = 2;
            // Help hints are not final; the scan continues and more callbacks may follow.
            delegate.fingerprintAuthenticated(2, "ERROR: " + helpString.toString());
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) 
        {
        	// stays 6 (failure) unless the authentication is confirmed
        	int statusCode = 6;
        	if(useCrypto){
        		// A result without a cipher, as when getCryptoObject returned null and the scan
        		// ran with no crypto object, takes the else branch as a plain success.
        		if(result.getCryptoObject() != null && result.getCryptoObject().getCipher() != null){
        			try {
    	                Cipher cipher = result.getCryptoObject().getCipher();
    	            	byte[] dataToEncrypt = "1.5.9.20".getBytes();
    	                // The output is discarded; doFinal only has to succeed, which shows this
    	                // scan unlocked the user-authenticated key. Any exception leaves
    	                // statusCode at 6 and authState unchanged.
    	                cipher.doFinal(dataToEncrypt);
    	                authState = 0;
    	                statusCode = 0;
    	            } catch (BadPaddingException e) {
    	            	System.out.println("Failed to encrypt the data with the generated key." + e.getMessage());
    	            }catch (IllegalBlockSizeException e){
	                	System.out.println("1. Failed to encrypt the data with the returned cipher." + e.getMessage());
	            	}catch (Exception e) {
	            	System.out.println("Failed to decrypt the data with the returned cipher." + e.getMessage());
	            	e.printStackTrace();
    	            }
        		}else{
        			System.out.println("====== auth ok =========");
        			authState = 0;
    	            statusCode = 0;
        		}
        	}else {
        		System.out.println("====== auth ok =========");
        		authState = 0;
	            statusCode = 0;
	        }
            
            // One delegate call per success event, with SUCCESS only for code 0.
            delegate.fingerprintAuthenticated(statusCode, (statusCode == 0) ? "SUCCESS" : "FAIL");
        }

        @Override
        public void onAuthenticationFailed() 
        {
            super.onAuthenticationFailed();
            System.out.println("====== auth failed =========");
            authState = 1;
            // A rejected finger does not end the scan; the framework keeps listening, so this may
            // fire several times before a success or error.
            delegate.fingerprintAuthenticated(-1, "FAIL");
        }
    }
	
	private void setDelegate(EzTokenSDK.AbsFingerprint delegate){
        this.delegate = delegate;
    }
	
	public boolean isHardwareDetected2(){
		return hardwareDetected;
	}
	
	public boolean hasEnrolledFingerprints(){
		return hasEnrolledFingerprints;
	}
	
	/**
	 * Builds a cipher over an AES key held in the Android keystore and created on first use; a new
	 * helper is made for each scan.
	 */
	class KeyStoreCipherHelper{
		ContextWrapper contextWrapper = new ContextWrapper(appContext);
		
		/**
		 * Every helper uses the same alias, so the key created on the first scan is reused by
		 * later ones.
		 */
		private String keyAlias = contextWrapper.getPackageName() + ".telrinia.eztoken.sdk.android.fingerprint_auth_key";
		KeyStore keyStore = null;
		
		public KeyStoreCipherHelper(){
	        try {
	        	keyStore = KeyStore.getInstance("AndroidKeystore");
	            // If this fails, later keystore calls throw, and the catch in getCryptoObject
	            // turns that into a null crypto object.
	            keyStore.load(null);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
		
		public FingerprintManager.CryptoObject getCryptoObject(){
            Cipher cipher;
            try {
                // retry true allows one rebuild of the key if the keystore reports it as invalid.
                cipher = createCipher(true);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (cipher != null) {
                 return new FingerprintManager.CryptoObject(cipher);
            }
            return null;
		}
		
		/**
		 * Returns an encrypt-mode AES/CBC/PKCS7 cipher, or null on any caught failure. An
		 * InvalidKeyException, which the keystore raises for a permanently invalidated key,
		 * deletes the entry and recurses once with retry false, so the second pass creates a fresh
		 * key. A second failure returns null.
		 */
		Cipher createCipher(boolean retry) {
	        Cipher cipher = null;
	        try {
	            getOrCreateKey();
	            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
	                    + KeyProperties.BLOCK_MODE_CBC + "/"
	                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
	            // Fetched again by alias rather than taken from the return value of
	            // getOrCreateKey.
	            SecretKey secretKey = (SecretKey) keyStore.getKey(keyAlias, null);
	            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
	        } catch (InvalidKeyException e) {
	            e.printStackTrace();
	            try {
	                keyStore.deleteEntry(keyAlias);
	            } catch (KeyStoreException e1) {
	                e1.printStackTrace();
	            }
	            if (!retry) {
	                return null;
	            }
	            // the invalid key was deleted, so try once more with a new one
	            return createCipher(false);
	        } catch (NoSuchAlgorithmException e) {
	            e.printStackTrace();
	        } catch (NoSuchPaddingException e) {
	            e.printStackTrace();
	        } catch (UnrecoverableEntryException e) {
	            e.printStackTrace();
	        } catch (KeyStoreException e) {
	            e.printStackTrace();
	        }
	        return cipher;
	    }
		
		/**
		 * Generates the key on first use and otherwise loads it; returns null on any keystore
		 * failure. setUserAuthenticationRequired(true) means the key can only be used through a
		 * cipher unlocked by a successful scan, which is why the cipher is handed to authenticate.
		 */
		SecretKey getOrCreateKey() {

	        try {
	            if (!keyStore.isKeyEntry(keyAlias)) {
	                    /*
	                     * Generate a new key
	                     */
	                KeyGenerator keyGenerator = KeyGenerator
	                        .getInstance(
	                                KeyProperties.KEY_ALGORITHM_AES,
	                                "AndroidKeyStore"
	                        );
	                keyGenerator.init(new KeyGenParameterSpec.Builder(
	                        keyAlias,
	                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
	                        .setUserAuthenticationRequired(true)
	                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
	                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
	                        .build());
	                // generateKey also stores the key under keyAlias, so the later lookup by alias
	                // in createCipher finds it.
	                return keyGenerator.generateKey();
	            }
	                /*
	                 * Load and return the key entry from the keystore
	                 */
	            return (SecretKey) keyStore.getKey(keyAlias, null);
	        } catch (KeyStoreException e) {
	            e.printStackTrace();
	        } catch (UnrecoverableKeyException e) {
	            e.printStackTrace();
	        } catch (NoSuchAlgorithmException e) {
	            e.printStackTrace();
	        } catch (NoSuchProviderException e) {
	            e.printStackTrace();
	        } catch (InvalidAlgorithmParameterException e) {
	            e.printStackTrace();
	        }
	        return null;
	    }
	}
}
