/*
 * On each start command this service asks a new MessageReceiverManager to set its repeating
 * schedule, and START_STICKY asks the system to restart it if killed.
 */
package com.telnera.mobile.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageReceiverService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new MessageReceiverManager().setRepeat(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses any client that tries to bind.
        return null;
    }
}
