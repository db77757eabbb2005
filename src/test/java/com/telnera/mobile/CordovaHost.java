package com.telnera.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telnera.mobile.diagnostic.mdmaxlite.MatcoDiagnosticMAXLITE;
import com.telnera.mobile.startup.StartupInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/** The app as Robolectric starts it, and the page's side of the Cordova bridge. */
public final class CordovaHost {
    /** The id that CordovaActivity.createViews gives its WebView. */
    private static final int WEB_VIEW_ID = 100;

    public final MatcoDiagnosticMAXLITE activity;
    public final SystemWebView webView;
    public final PluginManager plugins;

    /** What one exec call answered: execute's return value and the results sent back. */
    public static final class Answer {
        public boolean handled;
        public final List<PluginResult> results = new ArrayList<>();

        public PluginResult result() {
            // Throws IndexOutOfBoundsException when the plug-in sent no result.
            return results.get(0);
        }
    }

    public CordovaHost(Intent intent) {
        // setup() runs create through resume, so by the time the constructor returns onCreate has
        // already loaded the launch URL.
        activity = Robolectric.buildActivity(MatcoDiagnosticMAXLITE.class, intent).setup().get();
        webView = activity.findViewById(WEB_VIEW_ID);
        plugins = ((CordovaWebViewEngine.EngineView) webView).getCordovaWebView().getPluginManager();
    }

    public CordovaHost() {
        this(new Intent());
    }

    /** The startup link that the page reads from the StartupInterface it was given. */
    public String startupLink() {
        return ((StartupInterface) shadowOf(webView).getJavascriptInterface("StartupInterface")).getStartupLink();
    }

    /** Calls the plug-in that config.xml names as the service, as cordova.exec does. */
    public Answer exec(String service, String action, Object... args) throws Exception {
        Answer answer = new Answer();
        // sendPluginResult is overridden to collect results rather than deliver them, so the id
        // and the null web view are never used. Results stay in the order sent.
        CallbackContext callbackContext = new CallbackContext("cb", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                answer.results.add(pluginResult);
            }
        };
        // With no args this passes an empty JSONArray, which the tests use for missing arguments.
        // An unknown service name gives null from getPlugin and so a NullPointerException.
        answer.handled = plugins.getPlugin(service).execute(action, new JSONArray(args), callbackContext);
        return answer;
    }
}
