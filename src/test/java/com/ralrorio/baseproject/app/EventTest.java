/*
 * Robolectric tests that run Event function chains against an activity launched fresh before each
 * test. A chain is written as a JSON array, or as a single object of {"function": ...}. After each
 * run the tests check the page shown, the intents started, the dialogs opened and the properties
 * stored. Each chain reports its end to a listener that appends "success" or "failed" to results,
 * so the outcomes of several runs can be asserted as one string in order. Some tests first rewrite
 * the main page's events or the dialogs entry in Config, and those edits must happen before the
 * run that reads them.
 */
package com.ralrorio.baseproject.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.garnoto.interpretar.biblia.AppHost;
import com.garnoto.interpretar.biblia.MainActivity;
import com.garnoto.interpretar.biblia.R;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.app.monetization.ads.Interstitial;
import com.ralrorio.baseproject.app.monetization.ads.InterstitialManager;
import com.ralrorio.baseproject.gui.activities.BaseActivity;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;
import com.ralrorio.baseproject.gui.dialogs.BaseDialogFragment;
import com.ralrorio.baseproject.gui.dialogs.Main_dialogDialogFragment;
import com.ralrorio.baseproject.gui.fragments.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventTest {
    private BaseActivity activity;
    /**
     * Outcomes of the chains started through run, in the order they ended. A chain still waiting,
     * such as one held by a picker dialog, adds nothing yet.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void launch() {
        activity = (BaseActivity) AppHost.launch(null);
    }

    /**
     * Builds the Event with the activity in both argument slots and starts it. It then idles, so
     * that work the chain posted to the main looper (fragment swaps, dialogs, property callbacks)
     * has run before the caller asserts. The Event is returned so its prevent flags can be read
     * afterwards.
     */
    private Event run(String functions) {
        Event event = new Event(functions, activity, activity);
        event.execute(new Event.EventListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        });
        AppHost.idle();
        return event;
    }

    /**
     * Replaces one event of the main page in the loaded config. Parsing the JSONArray throws on
     * bad JSON, which is why the method declares Exception.
     */
    private static void putPageEvent(String name, String functions) throws Exception {
        ((JSONObject) Config.getObject("pages.main.events")).put(name, new JSONArray(functions));
    }

    @Test
    public void gotoRunsExitThenPreloadThenShowsThePage() throws Exception {
        // onexit sets exited to true, and onpreload then stores the value of the reference
        // "exited". So preloaded reads true only if the old page's onexit ran before the new
        // page's onpreload.
        putPageEvent("onexit", "[{\"function\":\"set\",\"property\":\"exited\",\"value\":true}]");
        putPageEvent("onpreload", "[{\"function\":\"set\",\"property\":\"preloaded\",\"value\":\"exited\"}]");
        BaseFragment before = activity.currentFragment;

        run("[{\"function\":\"goto\",\"page\":\"main\"}]");
        assertEquals(true, PropertyManager.get("preloaded"));
        // Going to the page already shown still builds a new fragment, and it is the one attached
        // to fragment_content.
        assertNotSame(before, activity.currentFragment);
        assertSame(activity.currentFragment, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content));

        // A prevent in onpreload stops the goto, so the current fragment stays the same instance.
        putPageEvent("onpreload", "[{\"function\":\"prevent\"}]");
        before = activity.currentFragment;
        run("[{\"function\":\"goto\",\"page\":\"main\"}]");
        assertSame(before, activity.currentFragment);
    }

    @Test
    public void gotoAppReferenceOpensWifiSettingsAndUnknownPageMovesNothing() {
        BaseFragment before = activity.currentFragment;
        // An @app reference as page starts the Wi-Fi settings screen instead of a page. An unknown
        // page name leaves the fragment alone without failing the chain, so one "success" is
        // recorded.
        run("[{\"function\":\"goto\",\"page\":\"@app.wifi.settings\"},{\"function\":\"goto\",\"page\":\"nowhere\"}]");

        assertEquals(Settings.ACTION_WIFI_SETTINGS, AppHost.nextStarted().getAction());
        // The unknown page started no second intent.
        assertNull(AppHost.nextStarted());
        assertSame(before, activity.currentFragment);
        assertEquals("[success]", results.toString());
    }

    @Test
    public void backFromTheFirstPageLeavesTheActivityAlsoAfterARevisit() {
        // A single object is accepted as a one-step chain. Going to main while already on main
        // does not leave a page below it, so the back that follows finishes the activity.
        run("{\"function\":\"goto\",\"page\":\"main\"}");
        run("{\"function\":\"back\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshRunsOnloadedAndBuildsThePageAgain() throws Exception {
        // @app.timestamp resolves to a Long, so a Long in loaded shows that onloaded ran during
        // the refresh.
        putPageEvent("onloaded", "[{\"function\":\"set\",\"property\":\"loaded\",\"value\":\"@app.timestamp\"}]");
        View before = activity.currentFragment.getView();

        run("{\"function\":\"refresh\"}");
        assertTrue(PropertyManager.get("loaded") instanceof Long);
        assertNotSame(before, activity.currentFragment.getView());
    }

    @Test
    public void modalOpensConfigDialogsAndTheirButtonsRunWithTheActivity() throws Exception {
        // Adds a dialog named extra that shows the main page, by writing straight into the private
        // static config through reflection.
        ReflectionHelpers.<JSONObject>getStaticField(Config.class, "config").put("dialogs", new JSONObject("{\"extra\":{\"page\":\"main\"}}"));
        int fragments = activity.getSupportFragmentManager().getFragments().size();
        run("{\"function\":\"modal\"}");
        // Without a dialog name, modal adds no fragment.
        assertEquals("no name opens nothing", fragments, activity.getSupportFragmentManager().getFragments().size());
        run("{\"function\":\"modal\",\"dialog\":\"extra\"}");

        Dialog extra = null;
        int mainDialogs = 0;
        // Counts the main dialogs and keeps the Dialog of the other BaseDialogFragment, which here
        // is the extra dialog.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Main_dialogDialogFragment) mainDialogs++;
            else if (fragment instanceof BaseDialogFragment) extra = ((BaseDialogFragment) fragment).getDialog();
        }
        assertTrue(extra.isShowing());
        assertTrue(extra.findViewById(R.id.banner) != null);
        // There are two main dialogs: the one open since launch, and one opened by the main page's
        // onloaded when the extra dialog loaded that page.
        assertEquals("the page's onloaded opened the main dialog again", 2, mainDialogs);

        // The latest dialog is the main dialog, an AlertDialog. Its negative button's functions
        // run against the activity and here end by finishing it.
        Dialog main = ShadowDialog.getLatestDialog();
        ((AlertDialog) main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browserOpensTheResolvedUrlAndRestartStartsTheAppAgain() {
        // The browser step's url "site" is resolved as a property, so the address opened is the
        // one set in the step before.
        run("[{\"function\":\"set\",\"property\":\"site\",\"value\":\"https://example.org/\"},"
                + "{\"function\":\"browser\",\"url\":\"site\"},{\"function\":\"restart\"}]");

        // AppHost.nextStarted hands out the restart intent first, although the browser was started
        // earlier.
        Intent restart = AppHost.nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        Intent browser = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/"), browser.getData());
        // Starting the restart intent brings up a Main_wrapperActivity on page main.
        BaseActivity restarted = (BaseActivity) AppHost.start(restart);
        assertEquals(Main_wrapperActivity.class, restarted.getClass());
        assertEquals("main", restarted.getPage().getName());
    }

    @Test
    public void calendarWritesThePickedDateAndGoesOn() {
        // date opens a date picker and time opens a time picker. datetime opens a date picker
        // followed by a time picker. Each step waits for its dialogs before the chain goes on.
        run("[{\"function\":\"calendar\",\"pick\":\"date\",\"into\":\"day\",\"format\":\"yyyy-MM-dd\"},"
                + "{\"function\":\"calendar\",\"pick\":\"time\",\"into\":\"hour\",\"format\":\"HH:mm\"},"
                + "{\"function\":\"calendar\",\"pick\":\"datetime\",\"into\":\"moment\",\"format\":\"yyyy-MM-dd HH:mm\"}]");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 0 is January and day becomes 2024-01-15.
        date.updateDate(2024, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(13, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The datetime step is still waiting on its pickers, so the chain has not ended and
        // results is empty.
        assertEquals("[]", results.toString());

        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December. With 08:05 picked next, the format gives 2025-12-31 08:05.
        date.updateDate(2025, 11, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        assertEquals("2024-01-15", PropertyManager.get("day"));
        assertEquals("13:45", PropertyManager.get("hour"));
        assertEquals("2025-12-31 08:05", PropertyManager.get("moment"));
        assertEquals("[success]", results.toString());
    }

    @Test
    public void calendarConvertsNowNumbersAndProperties() {
        // A bare number with no format is stored as 1700000000000, and the same number with format
        // epoch as 1700000000. A property holding 1700000000000 with format epoch.seconds also
        // gives 1700000000. "now" with format yyyy gives the current year as text.
        run("[{\"function\":\"calendar\",\"pick\":\"now\",\"into\":\"year\",\"format\":\"yyyy\"},"
                + "{\"function\":\"calendar\",\"pick\":1700000000,\"into\":\"millis\"},"
                + "{\"function\":\"calendar\",\"pick\":1700000000,\"into\":\"epoch\",\"format\":\"epoch\"},"
                + "{\"function\":\"set\",\"property\":\"stamp\",\"value\":1700000000000},"
                + "{\"function\":\"calendar\",\"pick\":\"stamp\",\"into\":\"seconds\",\"format\":\"epoch.seconds\"}]");

        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), PropertyManager.get("year"));
        assertEquals(1700000000000L, PropertyManager.get("millis"));
        assertEquals(1700000000L, PropertyManager.get("epoch"));
        assertEquals(1700000000L, PropertyManager.get("seconds"));
        assertEquals("[success]", results.toString());
    }

    @Test
    public void interstitialGoesOnWhenTheAdClosesOrAtOnceWhenNoneIsReady() {
        // Reads the placement keyed "intersticial" from the placements map of
        // InterstitialManager's static instance, through reflection.
        Interstitial ad = ReflectionHelpers.<HashMap<String, Interstitial>>getField(
                ReflectionHelpers.getStaticField(InterstitialManager.class, "instance"), "placements").get("intersticial");
        String functions = "[{\"function\":\"interstitial\"},{\"function\":\"set\",\"property\":\"after\",\"value\":true}]";
        assertTrue(ad.isReady());
        // A null listener is accepted. By the time execute returns, the ad has been shown and is
        // no longer ready, and the step after the interstitial has already set after.
        new Event(functions, activity, activity).execute(null);
        assertFalse("shown, then dropped", ad.isReady());
        assertEquals(true, PropertyManager.get("after"));

        // Resets after so that the second run's effect can be seen.
        PropertyManager.set("after", false, null, activity);
        // With no ad ready, the interstitial step goes straight on, so after is set again and the
        // chain reports success.
        run(functions);
        assertEquals(true, PropertyManager.get("after"));
        // Replaces the ad's listener and drives its full-screen callback by hand. The click adds
        // nothing; the dismissal calls the listener, which adds closed after the earlier success.
        ad.listener = () -> results.add("closed");
        FullScreenContentCallback shown = ReflectionHelpers.getField(ad, "fullscreenListener");
        shown.onAdClicked();
        shown.onAdDismissedFullScreenContent();
        assertEquals("[success, closed]", results.toString());
    }

    @Test
    public void unknownOrBrokenFunctionsEndTheChainWithOnFailed() {
        // The unknown function fails the chain, so the set after it does not run. An unset name
        // reads back as its own text, which is why after still reads "after".
        run("[{\"function\":\"nothing\"},{\"function\":\"set\",\"property\":\"after\",\"value\":true}]");
        // Truncated JSON ends the chain with failed rather than escaping from run.
        run("[{\"function\":");
        // prevent ends its chain with success and raises the page-loading flag. An empty chain
        // succeeds with the web-navigation flag left down.
        Event prevented = run("[{\"function\":\"prevent\"}]");

        assertEquals("after", PropertyManager.get("after"));
        assertEquals("[failed, failed, success]", results.toString());
        assertTrue(prevented.shouldPreventPageLoading());
        assertFalse(run("[]").shouldPreventWebNavigation());
    }
}
