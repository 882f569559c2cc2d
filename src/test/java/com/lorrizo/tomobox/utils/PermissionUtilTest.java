/*
 * Checks on Robolectric's application that PermissionUtil's settings helpers start the expected
 * settings intents, and that an empty grant result counts as refused.
 */
package com.lorrizo.tomobox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screens opened from the application, and a cancelled permission request. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsScreensOpenFromTheApplication() {
        assertTrue(PermissionUtil.requestOverlayPermission(app));
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // notification settings intent.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        PermissionUtil.openNotifySettings(app);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void aCancelledRequestIsNoGrant() {
        // Android hands back an empty results array when the user cancels the request.
        assertFalse(PermissionUtil.isGrantPermission(new int[0]));
    }
}
