/*
 * Robolectric tests of BannerAdmob on a BannerLayout built from the application context. They
 * check which banner_id values setConfig accepts and that test devices reach the global request
 * configuration on load. They also check how layout formats map to AdSize constants.
 */
package com.ralrorio.baseproject.app.monetization.ads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.ralrorio.baseproject.app.monetization.ads.BannerLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerAdmobTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own banner and
     * ad-unit list.
     */
    private final BannerAdmob banner = new BannerAdmob(new BannerLayout(RuntimeEnvironment.getApplication(), null));

    @Test
    public void configTakesOneAdUnitOrAnArray() throws Exception {
        // A string or an array of strings is accepted and appended in order. A number or a missing
        // key returns false and adds nothing, leaving [one, two, three].
        assertTrue(banner.setConfig(new JSONObject("{\"banner_id\":\"one\"}")));
        assertTrue(banner.setConfig(new JSONObject("{\"banner_id\":[\"two\",\"three\"]}")));
        assertFalse(banner.setConfig(new JSONObject("{\"banner_id\":4}")));
        assertFalse(banner.setConfig(new JSONObject("{}")));
        assertEquals("[one, two, three]", banner.adunits.toString());
    }

    @Test
    public void testDevicesReachTheRequest() {
        banner.addAdUnit("unit");
        banner.addTestDevice("device");
        // Idling the main looper lets work posted by load run before the configuration is read.
        banner.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("device"), MobileAds.getRequestConfiguration().getTestDeviceIds());
    }

    @Test
    public void formatsMapToAdSizes() {
        int[] formats = {BannerLayout.REGULAR, BannerLayout.SMART, BannerLayout.LARGE, BannerLayout.RECTANGLE, BannerLayout.LEADERBOARD};
        AdSize[] sizes = {AdSize.FULL_BANNER, AdSize.SMART_BANNER, AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE, AdSize.LEADERBOARD};
        for (int i = 0; i < formats.length; i++) {
            banner.setFormat(formats[i]);
            assertSame(sizes[i], banner.size);
        }
        // After format 0 the size is still LEADERBOARD, the value the loop left behind.
        banner.setFormat(0);
        assertSame(AdSize.LEADERBOARD, banner.size);
    }
}
