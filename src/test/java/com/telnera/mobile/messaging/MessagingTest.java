/*
 * Robolectric tests of the message flow. A local VendorMessageService serves per-device JSON from
 * a temp folder, and MessageReceiverManager is pointed at it. Each test drives the alarm broadcast
 * and its UpdateTask to the end before checking the posted notifications. One test also checks
 * that the AppControl plug-in starts MessageReceiverService, which then schedules the repeating
 * alarm.
 */
package com.telnera.mobile.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.telnera.mobile.CordovaHost;
import com.telnera.mobile.diagnostic.mdmaxlite.MatcoDiagnosticMAXLITE;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.VendorMessageService;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * Also names the JSON file served for this device, so any other ID gets an empty array.
     */
    private static final String DEVICE_ID = "4f2a9c10d3b8e671";

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private HttpServer vendor;

    @Before
    public void startVendorService() throws Exception {
        Path folder = Files.createTempDirectory("messages");
        // Two messages with ids 11 and 12, and the tests expect notifications with those same ids.
        Files.writeString(folder.resolve(DEVICE_ID + ".json"), "["
                + "{\"id\": 11, \"title\": \"Recall\", \"description\": \"Airbag recall\", \"link\": \"/Messages/11\"},"
                + "{\"id\": 12, \"title\": \"Update\", \"description\": \"New software\", \"link\": \"/Messages/12\"}]");
        // Port 0 lets the system pick a free port, which is read back on the next line.
        vendor = VendorMessageService.start(0, folder);
        // PATH_SITE is static, so it is set again before each test to that run's port.
        MessageReceiverManager.PATH_SITE = "http://127.0.0.1:" + vendor.getAddress().getPort();
    }

    @After
    public void stopVendorService() {
        vendor.stop(0);
    }

    /** The alarm's broadcast, then the UpdateTask it starts, to its end on the main thread. */
    private void receive(String deviceId) throws Exception {
        // The Android ID decides which file the server returns.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        ExecutorService background = Executors.newSingleThreadExecutor();
        // Runs the AsyncTask on this single thread so the test can wait for it to finish.
        ShadowPausedAsyncTask.overrideExecutor(background);

        new MessageReceiverManager().onReceive(context, new Intent(context, MessageReceiverManager.class));

        // Shutting down and then awaiting termination waits for doInBackground's fetch, and the
        // test fails if that takes over ten seconds.
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        // Idling the main looper runs onPostExecute, which posts the notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startMessageServiceSetsTheFiveMinuteAlarm() throws Exception {
        CordovaHost.Answer answer = new CordovaHost().exec("AppControl", "startMessageService");

        assertTrue(answer.handled);
        // getStatus returns an int, so the status is compared by ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), answer.result().getStatus());
        assertEquals("Message service started successfully", answer.result().getStrMessage());
        // The plug-in is expected to start MessageReceiverService, and the test then runs that
        // service's start command itself.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(MessageReceiverService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(MessageReceiverService.class, started).create().startCommand(0, 1);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // 300000 ms is five minutes.
        assertEquals(300000, alarm.getIntervalMs());
        // The alarm sends a broadcast to MessageReceiverManager, the same receiver that receive()
        // calls directly.
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(MessageReceiverManager.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void receivedMessagesAreShownAndOpenTheirLink() throws Exception {
        receive(DEVICE_ID);

        // One notification per array element, keyed by the message id.
        assertEquals(2, shadowOf(notifications).size());
        Notification recall = shadowOf(notifications).getNotification(11);
        assertEquals("Recall", recall.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Airbag recall", recall.extras.getString(Notification.EXTRA_TEXT));
        Notification update = shadowOf(notifications).getNotification(12);
        assertEquals("Update", update.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New software", update.extras.getString(Notification.EXTRA_TEXT));

        // Tapping the notification relaunches the activity, whose startup link is then the
        // message's link.
        Intent opened = shadowOf(update.contentIntent).getSavedIntent();
        assertEquals(MatcoDiagnosticMAXLITE.class.getName(), opened.getComponent().getClassName());
        assertEquals("/Messages/12", new CordovaHost(opened).startupLink());
    }

    @Test
    public void noMessagesAndNoServiceShowNothing() throws Exception {
        // An ID with no JSON file gets an empty array, so nothing is posted.
        receive("0000000000000000");
        assertEquals(0, shadowOf(notifications).size());

        // With the server stopped the fetch fails, and UpdateTask logs the error and returns an
        // empty list.
        vendor.stop(0);
        receive(DEVICE_ID);
        assertEquals(0, shadowOf(notifications).size());
    }
}
