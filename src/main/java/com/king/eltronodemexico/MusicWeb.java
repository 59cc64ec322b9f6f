/*
 * Shows a song page in a WebView. The address is built from a URL prefix string resource and the
 * app name, plus the song title when the launching intent carries extras, and is loaded once in
 * onCreate after the WebView settings and client are in place.
 */
package com.king.eltronodemexico;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MusicWeb extends Activity {

    WebView webView;
    private String artist,url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.music_web);
        webView = findViewById(R.id.MainView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(true);
        // An empty WebViewClient keeps link clicks loading inside this WebView rather than opening
        // another app.
        webView.setWebViewClient(new WebViewClient() {
        });

        artist = getResources().getString(R.string.app_name);
        url = getString(R.string.UrlSong) + artist;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // With extras present, the song title is appended after " - ", so the URL becomes
            // prefix + app name + " - " + title, the title escaped but for its spaces.
            url = url + " - " + Uri.encode(extras.getString("judul"), " ");
        }

        webView.loadUrl(url);

    }
}
