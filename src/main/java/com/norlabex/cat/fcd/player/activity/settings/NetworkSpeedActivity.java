/*
 * Fullscreen, keep-screen-on screen that loads a bundled HTML speed-test page from the app's
 * assets into a WebView, with JavaScript enabled and a transparent background.
 */
package com.norlabex.cat.fcd.player.activity.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.R;

public class NetworkSpeedActivity extends AppCompatActivity {
 private    WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_network_speed);
        webView = (WebView) findViewById(R.id.webView);

        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(winParams);
        // JavaScript is enabled before loadUrl so the page's scripts can run when it loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/openspeedtest.html");
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // With a WebViewClient set, navigation from the page stays inside this WebView instead of
        // going to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);



    }

    @Override
    public final void onResume() {
        super.onResume();
    }



}
