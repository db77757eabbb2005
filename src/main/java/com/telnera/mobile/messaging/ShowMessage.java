/*
 * Turns a Message into a system notification; tapping it opens the activity chosen by
 * AppUtil.getBaseClass, with the message link passed as the "link" extra. The message id is both
 * the PendingIntent request code and the notification id. Messages with distinct ids therefore
 * stay separate, while a repeated id replaces the earlier notification.
 */
package com.telnera.mobile.messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.telnera.mobile.diagnostic.mdmaxlite.R;
import com.telnera.mobile.util.AppUtil;

import org.apache.cordova.LOG;

public class ShowMessage extends Message {
    private static final String TAG = "Testing";

    protected int getSmallIconId() {
        int resourceId = R.mipmap.ic_launcher;

        if (AppUtil.isMinOSLollipop()) {
        }

        return resourceId;
    }

    public void sendNotification(Message message, Context context) {
        Class baseClass = AppUtil.getBaseClass();
        Intent intent = new Intent(context, baseClass);

        // The "link" key matches StartupInterface.EXTRA_LINK, which getStartupLink returns as the
        // route when the launching action is not one of its fix or crash actions.
        intent.putExtra("link", message.getLink());
        LOG.d(TAG, message.getLink());

        // If the target activity is already in the task, the activities above it are cleared and
        // it receives this intent instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the tap intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 
                message.getId(), 
                intent, 
                PendingIntent.FLAG_ONE_SHOT);

        Uri uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(getSmallIconId())
        .setContentTitle(message.getTitle())
        .setContentText(message.getDescription())
        .setAutoCancel(true)
        .setSound(uriSound)
        .setContentIntent(pendingIntent);

        // The accent colour is applied only on API 21 and above.
        if (AppUtil.isMinOSLollipop()) {
            builder.setColor(Color.BLACK);
        }

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(message.getId(), builder.build());
    }
}
