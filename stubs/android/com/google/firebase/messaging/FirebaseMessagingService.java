// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), for the JVM build: a plain
// stand-in, not the real push service; nothing comes from Google's servers. A push is delivered by
// starting the service with an intent whose extras are the message data, e.g.
// startService(new Intent(context, MessagingService.class).putExtra("type", "sale")...).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
