/*
 * Robolectric test of Permissions.checkPermission for the camera, called from an activity and from
 * its page fragment. A call without the permission requests it and returns false. Once a rationale
 * is due, a call runs the configured events.permission.camera.onrefused chain, and a later
 * refusing call opens the app's settings screen for a result. Permissions.shouldOpenSettings is
 * static, so it is reset before the steps.
 */
package com.ralrorio.baseproject.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.garnoto.interpretar.biblia.AppHost;
import com.ralrorio.baseproject.app.Config;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.activities.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void grantedAnswersTrueElseItIsRequestedAndRefusalsRunTheEventThenOpenSettings() throws Exception {
        Arrays.fill(Permissions.shouldOpenSettings, false);
        ((JSONObject) Config.getObject("events")).put("permission",
                new JSONObject("{\"camera\":{\"onrefused\":[{\"function\":\"set\",\"property\":\"refused\",\"value\":true}]}}"));
        Activity activity = AppHost.launch(null);
        String camera = Manifest.permission.CAMERA;

        assertFalse(Permissions.checkPermission(activity, camera, 7));
        assertArrayEquals(new String[]{camera}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Takes the intent started for the permission request, so the later peek sees only what
        // follows.
        shadowOf(activity).getNextStartedActivityForResult();

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
        assertFalse(Permissions.checkPermission(activity, camera, 7));
        assertEquals(true, PropertyManager.get("refused"));
        // This refusal ran onrefused and did not open the settings screen yet.
        assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());

        assertFalse(Permissions.checkPermission(activity, camera, 7));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // An activity started for a result in a new task returns a cancelled result at once. So
        // the settings intent must not carry FLAG_ACTIVITY_NEW_TASK.
        assertEquals("a new task answers at once", 0, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Fragment page = ((BaseActivity) activity).currentFragment;
        // Through the fragment, two refusing calls also end at the settings screen.
        assertFalse(Permissions.checkPermission(page, camera, 7));
        assertFalse(Permissions.checkPermission(page, camera, 7));
        settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(0, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Once the permission is granted, the check returns true.
        shadowOf(activity.getApplication()).grantPermissions(camera);
        assertTrue(Permissions.checkPermission(activity, camera, 7));
    }
}
