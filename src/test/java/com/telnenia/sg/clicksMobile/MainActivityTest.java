/*
 * Starts the app's main activity under Robolectric through AppHost and checks that each of the
 * three plugin names resolves, through the web view's plugin manager, to an instance of its
 * expected plugin class.
 */
package com.telnenia.sg.clicksMobile;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.prinolix.antitampering.AntiTampering;
import com.ralsalor.androidgap.plugin.EzTokenSDKPlugin;
import us.renlavex.securewindow.SecureWindow;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsCordovaWithThePluginsRegistered() {
        // Building the host runs the activity's full setup, which starts Cordova and loads its
        // plugins.
        AppHost app = new AppHost();
        assertTrue(app.plugin("SecureWindow") instanceof SecureWindow);
        assertTrue(app.plugin("AntiTampering") instanceof AntiTampering);
        assertTrue(app.plugin("EzTokenSDKPlugin") instanceof EzTokenSDKPlugin);
    }
}
