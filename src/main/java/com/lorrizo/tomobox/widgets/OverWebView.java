package com.lorrizo.tomobox.widgets;

import android.content.Context;
import android.webkit.WebView;

/**
 * The app's full-screen web page view.
 */
public class OverWebView extends WebView {

    public OverWebView(Context context) {
        super(context);
    }
}
