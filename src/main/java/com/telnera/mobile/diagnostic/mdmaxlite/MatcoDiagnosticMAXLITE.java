/*
 * Starts the Cordova web app. After Cordova setup it exposes a StartupInterface, built from the
 * launching intent, to page scripts and then loads the configured start page.
 */
package com.telnera.mobile.diagnostic.mdmaxlite;

import android.os.Bundle;
import android.webkit.WebView;

import com.telnera.mobile.startup.StartupInterface;

import org.apache.cordova.CordovaActivity;

public class MatcoDiagnosticMAXLITE extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // launchUrl is set by <content src> in config.xml
        super.init();

        WebView webView = (WebView) appView.getEngine().getView();
        // Needs init() to run first, since init creates appView, and must come before loadUrl so
        // the page finds the interface when it first loads.
        webView.addJavascriptInterface(new StartupInterface(getIntent()), "StartupInterface");

        loadUrl(launchUrl);
    }
}
