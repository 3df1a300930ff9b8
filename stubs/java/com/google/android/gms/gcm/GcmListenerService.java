// Stand-in for Google Cloud Messaging's GcmListenerService: a Service that hands each plain push
// it is started with (see GoogleCloudMessaging) to onMessageReceived, the "from" extra as the
// sender and the other extras as the data.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Other types are dropped; GCM's service reports deleted messages to onDeletedMessages.
        if (intent != null && "gcm".equals(GoogleCloudMessaging.getInstance(this).getMessageType(intent))) {
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
