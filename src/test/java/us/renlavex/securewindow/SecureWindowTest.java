/*
 * Checks through AppHost that the SecureWindow actions enable and disable set and clear
 * FLAG_SECURE on the host activity's window, and that an unknown action gives an invalid result.
 */
package us.renlavex.securewindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.telnenia.sg.clicksMobile.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureWindowTest {
    private int flags(AppHost app) {
        // Masks out every other window flag, so the result is FLAG_SECURE or 0.
        return app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
    }

    @Test
    public void enableSetsAndDisableClearsFlagSecure() throws Exception {
        AppHost app = new AppHost();
        assertTrue(app.exec("SecureWindow", "enable").ok());
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, flags(app));
        assertTrue(app.exec("SecureWindow", "disable").ok());
        assertEquals(0, flags(app));
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        assertFalse(new AppHost().exec("SecureWindow", "toggle").valid);
    }
}
