/*
 * Runs the AntiTampering plugin through an app host under Robolectric and expects the verify
 * action to throw a TamperingException whose message names the www/ folder, while any other action
 * gives a reply whose valid flag is false.
 */
package com.prinolix.antitampering;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telnenia.sg.clicksMobile.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AntiTamperingTest {
    @Test
    public void verifyReportsTheMissingWebAssets() {
        AppHost app = new AppHost();
        TamperingException e = assertThrows(TamperingException.class, () -> app.exec("AntiTampering", "verify"));
        assertTrue(e.getMessage(), e.getMessage().contains("www/"));
    }

    @Test
    public void otherActionsAreRefused() throws Exception {
        assertFalse(new AppHost().exec("AntiTampering", "check").valid);
    }
}
