package com.ralrorio.baseproject.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnoto.interpretar.biblia.AppHost;
import com.garnoto.interpretar.biblia.R;
import com.ralrorio.baseproject.app.data.PropertyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class Main_dialogDialogFragmentTest {
    private WebView web;
    private WebViewClient client;

    @Before
    public void launch() {
        AppHost.launch(null);
        web = ShadowDialog.getLatestDialog().findViewById(R.id.component1620234690152);
        client = shadowOf(web).getWebViewClient();
    }

    /**
     * Follows a function link from the given page, and tells whether its function ran.
     */
    private boolean functionRunsFrom(String pageUrl) throws Exception {
        // Loading the page sets the URL that the client checks. ran is reset afterwards, so an
        // earlier call cannot leak into this answer.
        web.loadUrl(pageUrl);
        PropertyManager.set("ran", false, null, web.getContext());
        String functions = "[{\"function\":\"set\",\"property\":\"ran\",\"value\":true}]";
        // The JSON is URL-encoded so that it survives as the link's path. The client is called
        // directly, as the WebView would call it on a navigation.
        client.shouldOverrideUrlLoading(web, "https://codoozer.functions/" + URLEncoder.encode(functions, "UTF-8"));
        return (Boolean) PropertyManager.get("ran");
    }

    @Test
    public void functionLinksRunOnlyFromPagesThatMayCallThem() throws Exception {
        assertEquals(true, functionRunsFrom("https://terms.example/reader.php?lang=en"));
        assertEquals(true, functionRunsFrom("http://TERMS.example/other"));
        assertEquals(true, functionRunsFrom("file:///android_asset/index.html"));
        // about:blank and data: pages are refused even though a remote page may open them.
        assertEquals("a remote page's own about: or data: page", false, functionRunsFrom("about:blank"));
        assertEquals(false, functionRunsFrom("data:text/html,<a>"));
        assertEquals(false, functionRunsFrom("https://elsewhere.example/"));
        assertEquals(false, functionRunsFrom("ftp://terms.example/"));
    }

    @Test
    public void externalLinksOpenTheBrowser() {
        client.shouldOverrideUrlLoading(web, "external://https://example.org/");
        Intent browser = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/"), browser.getData());
        assertNull(AppHost.nextStarted());
    }
}
