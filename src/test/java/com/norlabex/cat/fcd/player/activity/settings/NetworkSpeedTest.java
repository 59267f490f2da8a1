/*
 * Logs in, clicks position 5 of the settings grid, and expects that click to start
 * NetworkSpeedActivity. The activity must load the bundled asset page with JavaScript enabled and
 * a WebViewClient set. Because no page script runs here, the test reads the asset itself and
 * extracts its TEST_URL constant with a regular expression. It then downloads that URL to show it
 * answers 200 with a non-empty body.
 */
package com.norlabex.cat.fcd.player.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Speed test: the settings row opens NetworkSpeedActivity, which runs its bundled page. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedTest extends AppTest {

    @Test
    public void settingsRowOpensTheBundledSpeedPage() throws Exception {
        login();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Position 5 of the settings grid is the speed test row.
        shadowOf((GridView) settings.findViewById(R.id.rvCategory)).performItemClick(5);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(NetworkSpeedActivity.class.getName(), next.getComponent().getClassName());

        NetworkSpeedActivity speed = Robolectric.buildActivity(NetworkSpeedActivity.class, next).setup().get();
        WebView web = speed.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/openspeedtest.html", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getWebViewClient() != null);

        // Robolectric runs no page script: check that the page's download (the file it times) is there
        String page;
        try (InputStream in = speed.getAssets().open("openspeedtest.html")) {
            // The \A delimiter matches only the start of input, so Scanner returns the whole
            // stream as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The group captures the text between the single quotes that follow "TEST_URL = ".
        Matcher url = Pattern.compile("TEST_URL = '([^']+)'").matcher(page);
        assertTrue(url.find());
        // A query string is added to the extracted URL; the first read of the body must then yield
        // at least one byte.
        HttpURLConnection get = (HttpURLConnection) new URL(url.group(1) + "?t=1").openConnection();
        assertEquals(200, get.getResponseCode());
        try (InputStream in = get.getInputStream()) {
            assertTrue(in.read(new byte[1024]) > 0);
        }
    }
}
