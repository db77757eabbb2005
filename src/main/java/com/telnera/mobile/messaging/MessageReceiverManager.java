/*
 * Polls a remote messages endpoint on a repeating alarm. setRepeat schedules a broadcast back to
 * this receiver every 300000 ms (five minutes), starting now. Each onReceive builds a per-device
 * URL from the Android ID and hands it to UpdateTask. Polling starts only after setRepeat has been
 * called once.
 */
package com.telnera.mobile.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class MessageReceiverManager extends BroadcastReceiver {
    public static String PATH_SITE = "https://www.shopvendor.example";
    public static final String PATH_MSG = "/ws/vendor-ws-root/Diagnostic/Applications/App/Info/Messages";

    @Override
    public void onReceive(Context context, Intent intent) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
        
        if (deviceId != null) {
            // Example: with ANDROID_ID abc123 this gives PATH_SITE + PATH_MSG + "/abc123/VENDOR";
            // PATH_SITE is not final, so a runtime change alters every later poll.
            String urlString = PATH_SITE + PATH_MSG + "/" + deviceId + "/VENDOR";
        
            UpdateTask updateTask = new UpdateTask(context);
            updateTask.execute(urlString);
        }   
    }
    
    public void setRepeat(Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MessageReceiverManager.class);
        // Request code 0 and no flags give an equal PendingIntent on every call, so calling
        // setRepeat again replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        
        // Poll for messages every five minutes
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 
                300000, pendingIntent);
    }
}
