/*
 * Robolectric tests of how PropertyManager reads and writes references. Plain names are variables
 * with change listeners, and @app names are app and device facts with dotted modifiers. @wrapper
 * names act on the activity, @element names on views of the open dialog or the page, and @file
 * names on stored files. Reads answer through a callback, so the helpers idle the main looper
 * before taking the value.
 */
package com.ralrorio.baseproject.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.garnoto.interpretar.biblia.AppHost;
import com.garnoto.interpretar.biblia.CustomApplication;
import com.garnoto.interpretar.biblia.R;
import com.ralrorio.baseproject.gui.activities.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PropertyManagerTest {
    private BaseActivity activity;

    @Before
    public void launch() {
        activity = (BaseActivity) AppHost.launch(null);
    }

    private Object get(String reference) {
        // Starts as "not told", so a callback that never fired is not mistaken for a null result.
        Object[] value = {"not told"};
        PropertyManager.get(reference, activity, (name, v) -> value[0] = v, "test");
        AppHost.idle();
        return value[0];
    }

    private void set(String reference, Object value) {
        PropertyManager.set(reference, value, activity, activity);
        AppHost.idle();
    }

    /**
     * There is no idle here, so the value is seen only if the callback arrives during the call.
     */
    private Object getKey(String reference) {
        Object[] value = {null};
        PropertyManager.getKey(reference, activity, (name, v) -> value[0] = v, "test");
        return value[0];
    }

    @Test
    public void variablesAndTheirListeners() {
        List<String> told = new ArrayList<>();
        // The first listener removes itself on its first call. Listeners are called in the order
        // added, so setting Ana then Eva yields once=Ana, always=Ana, always=Eva.
        PropertyManager.addPropertyListener("name", (listener, value) -> {
            told.add(listener + "=" + value);
            PropertyManager.removeListener("name", listener);
        }, "once");
        PropertyManager.addPropertyListener("name", (listener, value) -> told.add(listener + "=" + value), "always");

        set("name", "Ana");
        set("name", "Eva");
        assertEquals("[once=Ana, always=Ana, always=Eva]", told.toString());
        assertEquals("Eva", get("name"));
        // A name never set reads back as its own text.
        assertEquals("plain text", get("plain text"));
        assertEquals("@assets/page.html", getKey("@assets/page.html"));
    }

    @Test
    public void appPropertiesWithModifiers() {
        assertEquals("1.0", get("@app.version"));
        // The number modifier turns the version text "1.0" into the number 1.
        assertEquals(1, get("@app.version.number"));
        assertEquals(36, get("@app.uuid").toString().length());
        assertEquals("android", get("@app.os"));
        assertEquals(35, get("@app.os.version"));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), get("@app.time.yyyy"));
        assertTrue((Long) get("@app.timestamp") > 0);
        assertEquals("English", get("@app.lang"));
        // Modifiers chain: iso gives the language code and upper capitalises it, so English
        // becomes EN.
        assertEquals("EN", get("@app.lang.iso.upper"));
        assertEquals("eng", get("@app.lang.iso3"));
        assertEquals("us", get("@app.lang.region.lower"));
        // The device id is written just before, so the derived admob_device_id has a fixed
        // expected value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1d");
        assertEquals("98AD6B84A8345A8C24B43656DC05B3FA", get("@app.admob_device_id"));
    }

    @Test
    public void wrapperTitleAndOrientation() {
        set("@wrapper.actionbar.title", "Hello");
        assertEquals("Hello", activity.getSupportActionBar().getTitle());

        set("@wrapper.orientation", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        set("@wrapper.orientation", "portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Reading the orientation gives back the name that was set, not the ActivityInfo constant.
        assertEquals("portrait", get("@wrapper.orientation"));
    }

    @Test
    public void elementsOfTheOpenDialog() {
        // The activity opens a dialog at launch whose WebView has this id. @element names find
        // views in that dialog while it is open.
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.component1620234690152);
        set("@element.component1620234690152.alpha", "0.5");
        assertEquals(0.5f, web.getAlpha(), 0);
        assertEquals("https://terms.example/reader.php?lang=en", get("@element.component1620234690152.url"));
    }

    @Test
    public void elementsOfThePageThroughComponent() throws Exception {
        // With the dialog dismissed, @element lookups reach the page's own views.
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.idle();
        View banner = activity.findViewById(R.id.banner);
        set("@element.banner.visible", true);
        set("@element.banner.alpha", 0.25);
        set("@element.banner.backgroundColor", "@color/accent");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0.25f, banner.getAlpha(), 0);
        assertEquals(activity.getColor(R.color.accent), ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals(true, get("@element.banner.visible"));

        // shot saves a picture of the view and returns its file Uri. By default the file is a PNG,
        // whose bytes 1 to 3 spell PNG.
        Uri shot = (Uri) get("@element.banner.shot");
        byte[] png = Files.readAllBytes(new File(shot.getPath()).toPath());
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        shot = (Uri) get("@element.banner.shot.jpg");
        byte[] jpg = Files.readAllBytes(new File(shot.getPath()).toPath());
        // JPEG files start with the bytes FF D8. Read as jpg[1] << 8 | jpg[0], they give 0xD8FF.
        assertEquals("JPEG start", 0xD8FF, (jpg[1] & 0xFF) << 8 | jpg[0] & 0xFF);

        set("@element.banner.visible", false);
        assertEquals(false, get("@element.banner.visible"));
        // An element that does not exist reads as null, unlike an unset variable, which reads as
        // its own name.
        assertNull(get("@element.missing.visible"));
    }

    @Test
    public void filesAreSavedReadAndDeleted() throws Exception {
        File source = new File(activity.getCacheDir(), "source.txt");
        Files.write(source.toPath(), "verse".getBytes(StandardCharsets.UTF_8));

        set("@file/notes/today.txt", Uri.fromFile(source));
        Uri saved = (Uri) get("@file/notes/today.txt");
        assertEquals(new File(CustomApplication.instance.localPath, "notes/today.txt").getPath(), saved.getPath());
        assertEquals("verse", new String(Files.readAllBytes(new File(saved.getPath()).toPath()), StandardCharsets.UTF_8));

        set("@file/notes/today.txt", null);
        assertNull(get("@file/notes/today.txt"));
        assertFalse(new File(saved.getPath()).exists());
    }
}
