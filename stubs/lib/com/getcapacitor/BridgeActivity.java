package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Stand-in for Capacitor's BridgeActivity, whose Android library is not served here in a form
 * Maven can build. It only hosts a WebView that loads the app's bundled start page; there is no
 * JavaScript bridge and no plugins.
 */
public class BridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/public/index.html");
    }
}
