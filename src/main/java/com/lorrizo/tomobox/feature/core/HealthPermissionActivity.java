/*
 * Shows a hosted privacy-policy web page full screen in an OverWebView built in code, with no
 * layout file, and loads it as soon as the activity is created.
 */
package com.lorrizo.tomobox.feature.core;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.lorrizo.tomobox.widgets.OverWebView;

public class HealthPermissionActivity extends ComponentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final OverWebView webView = new OverWebView(this);
        setContentView(webView);
        webView.loadUrl("https://hotupdate.app.example/privacy/privacy-policy.html");
    }
}
