/*
 * Robolectric tests that drive the app through AppHost and check the screen and the application's
 * state. The launch tests cover the main page, its dialog and the launch intent's "function"
 * extra. The other tests use answer to serve a remote config from a MockWebServer, then check the
 * red-light screen and the page banner. Private fields of CustomApplication are read and set
 * through ReflectionHelpers, so renaming those fields breaks these tests at run time instead of at
 * compile time.
 */
package com.garnoto.interpretar.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.app.monetization.ads.BannerLayout;
import com.ralrorio.baseproject.gui.activities.BaseActivity;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchShowsMainPageWithTheMainDialog() {
        // A null function sends the launcher intent without the extra.
        BaseActivity activity = (BaseActivity) AppHost.launch(null);

        assertTrue(activity instanceof Main_wrapperActivity);
        // currentFragment must be the same object that sits in the fragment_content container.
        assertSame(activity.currentFragment, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
        assertEquals("main", activity.getPage().getName());
        assertEquals(activity.getString(R.string.main_title), activity.getSupportActionBar().getTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.main_dialog__title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        WebView web = dialog.findViewById(R.id.component1620234690152);
        // The shadow's last requested URL is what gets compared.
        assertEquals("https://terms.example/reader.php?lang=en", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void functionExtraRunsFirstAndMayPreventTheStart() {
        // The string "@app.os" is resolved through PropertyManager into the app's "os" property,
        // which is expected to be "android", and the main page is still expected after that.
        BaseActivity activity = (BaseActivity) AppHost.launch("[{\"function\":\"set\",\"property\":\"from_launch\",\"value\":\"@app.os\"}]");
        assertEquals("android", PropertyManager.get("from_launch"));
        assertEquals("main", activity.getPage().getName());

        // With the prevent flag set, MainActivity stays in front and queues no other activity,
        // which the null nextStarted confirms.
        Activity prevented = AppHost.launch("{\"function\":\"prevent\"}");
        assertTrue(prevented instanceof MainActivity);
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void firstActivityAsksForConsentAndStartsTheAdsSdk() {
        // Set to false so that this launch counts as the first activity loaded, whatever tests ran
        // before it.
        ReflectionHelpers.setStaticField(CustomApplication.class, "activityHasLoaded", false);
        AppHost.launch(null);

        assertNotNull(ReflectionHelpers.getField(CustomApplication.instance, "consentInformation"));
        assertTrue(ReflectionHelpers.<java.util.concurrent.atomic.AtomicBoolean>getField(CustomApplication.instance, "isMobileAdsInitializeCalled").get());
    }

    /**
     * Serves one queued response to checkCodoozerPermission and waits up to 5 s for the request.
     * It then polls every 20 ms for up to 5 more seconds, idling the main looper so that posted
     * callbacks run, until done is true. A timeout does not fail here; the assertions that follow
     * do.
     */
    private static void answer(String json, BooleanSupplier done) throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(json));
            server.start();
            CustomApplication.instance.checkCodoozerPermission(server.url("/config").toString());
            assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
            for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                AppHost.idle();
            }
        }
    }

    @Test
    public void disabledAppOpensTheRedLightOnTheNextPageMove() throws Exception {
        BaseActivity activity = (BaseActivity) AppHost.launch(null);
        // The wait ends once hasRunPermission has turned false.
        answer("{\"config\":{\"state\":{\"enabled\":false}}}",
                () -> !ReflectionHelpers.<Boolean>getField(CustomApplication.instance, "hasRunPermission"));

        // Moving to the same page is enough to check the permission: the current activity finishes
        // and the red light is queued.
        CustomApplication.instance.gotoPage(activity.getPage());
        assertTrue(activity.isFinishing());
        Intent next = AppHost.nextStarted();
        assertEquals(CodoozerRedLight.class.getName(), next.getComponent().getClassName());
        Activity redLight = AppHost.start(next);
        // CodoozerRedLight's content is the single TextView it sets, so it is child 0 of
        // android.R.id.content.
        TextView message = (TextView) ((ViewGroup) redLight.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(redLight.getString(R.string.red_light_message), message.getText().toString());
    }

    @Test
    public void adsFlagShowsAndHidesThePageBanner() throws Exception {
        BaseActivity activity = (BaseActivity) AppHost.launch(null);
        BannerLayout banner = activity.findViewById(R.id.banner);
        // The banner starts hidden, before any config asks for ads.
        assertEquals(View.GONE, banner.getVisibility());

        // The wait ends when load has added the AdView as a child.
        answer("{\"config\":{\"ads\":{\"enabled\":true}}}", () -> banner.getChildCount() > 0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        CustomApplication.instance.gotoPage(activity.getPage());
        // The new page view posts its own visibility check, and idle runs it.
        AppHost.idle();
        BannerLayout later = activity.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, later.getVisibility());

        // Turning ads off hides the banner of the page that is already showing.
        answer("{\"config\":{\"ads\":{\"enabled\":false}}}", () -> later.getVisibility() == View.GONE);
        assertEquals(View.GONE, later.getVisibility());
    }
}
