package com.telnenia.sg.clicksMobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/** The app as its users run it: MainActivity started, plugins from its web view's plugin manager. */
public final class AppHost {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    public CordovaWebView webView() {
        // CordovaActivity gives its web view the id 100.
        return ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();
    }

    public CordovaPlugin plugin(String name) {
        return webView().getPluginManager().getPlugin(name);
    }

    /** Runs an action as the JavaScript bridge does and waits for its reply. */
    public Reply exec(String plugin, String action, Object... args) throws Exception {
        Reply reply = start(plugin, action, args);
        reply.await();
        return reply;
    }

    /** Runs an action that must succeed; its reply's text. */
    public String call(String plugin, String action, Object... args) throws Exception {
        Reply reply = exec(plugin, action, args);
        assertTrue(action + ": " + (reply.result == null ? "no reply" : reply.text()), reply.ok());
        return reply.text();
    }

    /** Runs an action that must answer an error; the error's text. */
    public String refused(String plugin, String action, Object... args) throws Exception {
        Reply reply = exec(plugin, action, args);
        assertTrue(action + " answered", reply.result != null && !reply.ok());
        return reply.text();
    }

    /** Runs an action without waiting, for replies that come after the user acts (a fingerprint scan). */
    public Reply start(String plugin, String action, Object... args) throws Exception {
        Reply reply = new Reply(webView());
        reply.valid = plugin(plugin).execute(action, new JSONArray(args), reply);
        return reply;
    }

    /** The host's part of the bridge: records the result a plugin sends. */
    public static final class Reply extends CallbackContext {
        public volatile PluginResult result;
        public boolean valid;

        Reply(CordovaWebView webView) {
            super("test", webView);
        }

        /** As Cordova's own CallbackContext, only the first result reaches the caller. */
        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            if (result == null) {
                result = pluginResult;
            }
        }

        public void await() throws InterruptedException {
            for (int i = 0; valid && result == null && i < 3000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }

        public boolean ok() {
            return result != null && result.getStatus() == PluginResult.Status.OK.ordinal();
        }

        /** The reply's text: a string reply as sent, anything else as JSON. */
        public String text() {
            String raw = result.getStrMessage();
            return raw != null ? raw : result.getMessage();
        }
    }
}
