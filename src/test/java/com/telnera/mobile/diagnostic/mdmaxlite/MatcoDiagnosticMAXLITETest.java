/*
 * Robolectric tests that start the activity through CordovaHost. They check the start URL it
 * loads, the StartupInterface it exposes, the four plug-ins config registers, and how the startup
 * link is built from the launching intent's action and extras.
 */
package com.telnera.mobile.diagnostic.mdmaxlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telnera.mobile.CordovaHost;
import com.telnera.mobile.startup.StartupInterface;
import com.telnera.mobile.util.AppControlPlugin;
import com.telnera.mobile.util.AppLauncherPlugin;
import com.telnera.mobile.util.AppUtil;
import com.telnera.mobile.util.DeviceInfoPlugin;
import com.telnera.mobile.util.SelfUpdaterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatcoDiagnosticMAXLITETest {

    /**
     * Each call starts a fresh activity because the interface reads the intent only when the
     * activity is created.
     */
    private static String startupLink(Intent intent) {
        return new CordovaHost(intent).startupLink();
    }

    @Test
    public void startsTheWebAppWithItsStartupInterfaceAndPlugins() {
        CordovaHost app = new CordovaHost();

        // The last loaded URL shows that loadUrl(launchUrl) reached the WebView.
        assertEquals("https://www.shopvendor.example/", shadowOf(app.webView).getLastLoadedUrl());
        assertTrue(shadowOf(app.webView).getJavascriptInterface("StartupInterface") instanceof StartupInterface);
        assertTrue(app.plugins.getPlugin("AppLauncher") instanceof AppLauncherPlugin);
        assertTrue(app.plugins.getPlugin("AppControl") instanceof AppControlPlugin);
        assertTrue(app.plugins.getPlugin("DeviceInfo") instanceof DeviceInfoPlugin);
        assertTrue(app.plugins.getPlugin("SelfUpdater") instanceof SelfUpdaterPlugin);

        // After startup, AppUtil must report this app variant and this activity as its base class.
        assertTrue(AppUtil.isMaxLiteApp());
        assertSame(MatcoDiagnosticMAXLITE.class, AppUtil.getBaseClass());
    }

    @Test
    public void startupLinkFollowsTheStartingIntent() {
        // With no action and no link extra the link falls back to the root path, and a link extra
        // is passed through unchanged.
        assertEquals("/", startupLink(new Intent()));
        assertEquals("/Messages/7", startupLink(new Intent().putExtra(StartupInterface.EXTRA_LINK, "/Messages/7")));

        Intent fix = new Intent(StartupInterface.ACTION_STARTMAXFIX_MDMAXLITE)
                .putExtra(StartupInterface.EXTRA_SERIALNUMBER, "98123")
                .putExtra(StartupInterface.EXTRA_VIN, "1FTFW1ET5DFC10312")
                .putExtra(StartupInterface.EXTRA_DTC, "P0301");
        // The fix action joins the serial number, VIN and DTC under /Fix in that order.
        assertEquals("/Fix/98123/1FTFW1ET5DFC10312/P0301", startupLink(fix));

        fix.putExtra(StartupInterface.EXTRA_VIN, " ").putExtra(StartupInterface.EXTRA_DTC, "");
        // Blank or empty VIN and DTC are each replaced by the text NULL, so " " and "" give
        // /Fix/98123/NULL/NULL.
        assertEquals("/Fix/98123/NULL/NULL", startupLink(fix));

        Intent crash = new Intent(StartupInterface.ACTION_STARTMAXCRASH_MDMAXLITE)
                .putExtra(StartupInterface.EXTRA_SERIALNUMBER, "98123");
        // The crash action uses only the serial number.
        assertEquals("/Crash/98123", startupLink(crash));
    }
}
