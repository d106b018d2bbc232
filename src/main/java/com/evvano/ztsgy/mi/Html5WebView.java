package com.evvano.ztsgy.mi;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvano.sdk.SdkBridge;

/**
 * The web view the game runs in; the page reaches the native SDK through the "SdkBridge" object.
 */
public class Html5WebView extends WebView {

    public Html5WebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // The page needs JavaScript to call the bridge, and DOM storage to use localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this view instead of an outside browser.
        setWebViewClient(new WebViewClient());
        // Pages call it as window.SdkBridge, and tests fetch it by the same name.
        addJavascriptInterface(new SdkBridge(this), "SdkBridge");
    }
}
