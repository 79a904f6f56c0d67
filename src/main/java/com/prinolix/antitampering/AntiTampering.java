package com.prinolix.antitampering;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * Cordova plugin that runs the web-asset check; a failed check is thrown as TamperingException.
 */
public class AntiTampering extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (!"verify".equals(action)) {
            return false;
        }
        try {
            callbackContext.success(AssetsIntegrity.check(cordova.getActivity().getAssets()));
        } catch (Exception e) {
            throw new TamperingException(e.getMessage());
        }
        return true;
    }
}
