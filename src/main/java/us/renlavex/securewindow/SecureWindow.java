/*
 * Lets JavaScript turn Android's FLAG_SECURE on or off for the app's activity window, which keeps
 * its content out of screenshots and screen recordings. Cordova calls execute with an action name.
 * "enable" and "disable" each post the window change to the main thread and report success from
 * there. Any other action returns false.
 */
package us.renlavex.securewindow;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SecureWindow extends CordovaPlugin {

    private static String LOG_TAG = "SecureWindow";

    private Handler mHandler = null;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        switch(action) {
            case "enable":
                // Window flags are changed on the UI thread, and success is sent only after the
                // change has run there.
                getMainHandler().post(() -> {
                      addFlagSecure();
                      callbackContext.success();
                });
                return true;

            case "disable":
                getMainHandler().post(() -> {
                      clearFlagSecure();
                      callbackContext.success();
                });
                return true;
        }
        // Returning false tells Cordova the action is unknown, so the JavaScript call fails.
        return false;
    }

    /**
     * Created on first use and then reused, bound to the main looper.
     */
    private Handler getMainHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    private void addFlagSecure() {
        Log.d(LOG_TAG, "Add FLAG_SECURE");
        // Using FLAG_SECURE as both value and mask sets only that bit and leaves the other window
        // flags unchanged.
        cordova.getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );
    }

    private void clearFlagSecure() {
        Log.d(LOG_TAG, "Clear FLAG_SECURE");
        cordova.getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_SECURE
        );
    }
}
