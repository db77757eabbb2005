/*
 * Robolectric tests that call the AppLauncher, DeviceInfo and SelfUpdater plug-ins through
 * CordovaHost.exec, as page script would. They check the answers sent back and the activities
 * started, for both working and failing input.
 */
package com.telnera.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.telnera.mobile.CordovaHost;

import java.io.File;
import java.util.Arrays;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * Package that DeviceInfo answers OK for in these tests, used to look up this app itself.
     */
    private static final String APP = "com.telnera.mobile.diagnostic.mdmaxlite";
    /**
     * A package that no test installs, used for the not-found paths.
     */
    private static final String MISSING = "com.example.missing";

    /**
     * JUnit creates a new instance per test, so each test gets its own activity and plug-ins.
     */
    private final CordovaHost app = new CordovaHost();

    private static void assertAnswer(PluginResult.Status status, String message, CordovaHost.Answer answer) {
        // getStatus returns an int, so the status is compared by ordinal.
        assertEquals(status.ordinal(), answer.result().getStatus());
        assertEquals(message, answer.result().getStrMessage());
    }

    private void setAndroidId(String id) {
        // Writes ANDROID_ID into the Robolectric settings, where getDeviceUniqueID reads it back.
        Settings.Secure.putString(app.activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void launchStartsTheNamedAppWithExtrasAndLists() throws Exception {
        // Each extras entry becomes a string extra, and each lists entry is split on the pipe into
        // a string list, so "a|b|c" gives a, b and c.
        JSONObject launch = new JSONObject()
                .put("action", "com.example.diag.SCAN")
                .put("package", "com.example.diag")
                .put("class", "com.example.diag.Scanner")
                .put("extras", new JSONObject().put("serialNo", "98123").put("vin", "1FTFW1ET5DFC10312"))
                .put("lists", new JSONObject().put("systems", "a|b|c").put("none", ""));

        assertTrue(app.exec("AppLauncher", "launch", launch).handled);

        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("com.example.diag", started.getComponent().getPackageName());
        assertEquals("com.example.diag.Scanner", started.getComponent().getClassName());
        assertEquals("com.example.diag.SCAN", started.getAction());
        assertEquals("98123", started.getStringExtra("serialNo"));
        assertEquals("1FTFW1ET5DFC10312", started.getStringExtra("vin"));
        assertEquals(Arrays.asList("a", "b", "c"), started.getStringArrayListExtra("systems"));
        assertTrue(started.hasExtra("none"));
        // An empty list value still adds the extra, but not as a string list, so reading it as one
        // gives null.
        assertNull(started.getStringArrayListExtra("none"));
    }

    @Test
    public void launchWithoutArgumentsIsRefused() throws Exception {
        // With no argument, execute returns false and nothing is launched.
        assertFalse(app.exec("AppLauncher", "launch").handled);
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void deviceInfoAnswersForThisApp() throws Exception {
        assertAnswer(PluginResult.Status.OK, "OK", app.exec("DeviceInfo", "getAppAvailability", APP));

        // The version info comes back as a JSON string holding versionName and versionCode.
        JSONObject version = new JSONObject(app.exec("DeviceInfo", "getAppVersionInfo", APP).result().getMessage());
        assertEquals("1.0.15", version.getString("versionName"));
        assertEquals(29, version.getInt("versionCode"));

        // The serial number is taken from a folder name under this external-storage folder, and
        // the logs folder beside it is not taken as one.
        File launchFolder = new File(Environment.getExternalStorageDirectory(), "cnlaunch/MaxLite");
        assertTrue(new File(launchFolder, "logs").mkdirs());
        assertTrue(new File(launchFolder, "98123456").mkdirs());
        assertAnswer(PluginResult.Status.OK, "98123456", app.exec("DeviceInfo", "getDeviceSerialNumber"));

        setAndroidId("4f2a9c10d3b8e671");
        assertAnswer(PluginResult.Status.OK, "4f2a9c10d3b8e671", app.exec("DeviceInfo", "getDeviceUniqueID"));
    }

    @Test
    public void deviceInfoErrors() throws Exception {
        assertAnswer(PluginResult.Status.ERROR, "App " + MISSING + " not found",
                app.exec("DeviceInfo", "getAppAvailability", MISSING));
        assertAnswer(PluginResult.Status.ERROR, "Unable to locate app " + MISSING,
                app.exec("DeviceInfo", "getAppVersionInfo", MISSING));

        assertTrue(new File(Environment.getExternalStorageDirectory(), "cnlaunch/MaxLite/logs").mkdirs());
        // With only the logs folder present, the serial lookup fails.
        assertAnswer(PluginResult.Status.ERROR, "Unable to locate serial number on device",
                app.exec("DeviceInfo", "getDeviceSerialNumber"));

        // A null ANDROID_ID makes getDeviceUniqueID answer with an error.
        setAndroidId(null);
        assertAnswer(PluginResult.Status.ERROR, "Unable to locate unique ID on device",
                app.exec("DeviceInfo", "getDeviceUniqueID"));
    }

    @Test
    public void updateOpensThisAppsDownload() throws Exception {
        // Update starts a view intent on a download URL chosen by the package name.
        CordovaHost.Answer answer = app.exec("SelfUpdater", "update", APP);

        assertAnswer(PluginResult.Status.OK,
                "Update has been successfully downloaded. Please install at this time.", answer);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // For this app the URL ends with a _date query whose value varies, so only the prefix is
        // compared.
        assertTrue(view.getDataString(), view.getDataString().startsWith(
                "https://www.vendor-updates.example/mobile/maxlite/downloads/apps/matco/MatcoDiagnosticMAXLITE.apk?_date="));

        // Another package gets a different URL with no date query.
        app.exec("SelfUpdater", "update", "com.cnlaunch.x431.Maxflex");
        assertEquals("https://www.vendor-updates.example/mobile/maxflex/downloads/apps/launch/MaxFlex.apk",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateWithoutPackageAnswersCode104() throws Exception {
        CordovaHost.Answer answer = app.exec("SelfUpdater", "update");

        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.result().getStatus());
        // The message ends with code 104 in parentheses, and the text before it is not checked.
        assertTrue(answer.result().getStrMessage().endsWith(" (104)"));
        // No download view is opened on this error.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
