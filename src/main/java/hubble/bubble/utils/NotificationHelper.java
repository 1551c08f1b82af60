/*
 * Posts notifications that open MainActivity, all with auto-cancel, default sound, the accent
 * color, an accent light blinking 3000 ms on and 3000 ms off, the push icon and expandable big
 * text. Plain pushes and promotion notifications each take a random id that is also their request
 * code, so they stack. Promotion notifications carry promotionId in the intent, and reply
 * notifications carry roomId and share the fixed REPLY_NOTIFICATION_ID. The NotificationManager
 * and the LED color are fetched once in the constructor and reused.
 */
package hubble.bubble.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;

import hubble.bubble.MainActivity;
import hubble.bubble.R;

import java.util.Random;

public class NotificationHelper {
    public static int OPEN_NOTIFICATION_REQUEST_ID = 101,
            TEXT_NOTIFICATION_ID = 102,
            REPLY_NOTIFICATION_ID = 103;
    private NotificationManager notificationManager;
    private Context context;
    private int ledColor;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ledColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    public void showPushNotification(String title, String msg) {
        // This intent carries no extras, so every plain push opens MainActivity the same way.
        Intent intent = new Intent(context, MainActivity.class);

        // Each notification's id is also its request code, so its PendingIntent is its own:
        // FLAG_UPDATE_CURRENT and FLAG_ONE_SHOT (fires only once) touch no other notification.
        int notificationId = new Random().nextInt();
        PendingIntent openPendingIntent = PendingIntent.getActivity(context,
                notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder pushNotificationBuilder = new NotificationCompat.Builder(context);
        pushNotificationBuilder
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setTicker(context.getString(R.string.app_name))
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(openPendingIntent)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setLights(ledColor, 3000, 3000)
                .setSmallIcon(R.mipmap.ic_push)
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(msg));
        // Ids are random ints, negatives included. Two pushes drawing the same id would make the
        // later one replace the earlier.
        notificationManager.notify(notificationId, pushNotificationBuilder.build());
    }
    public void showNewPromotionNotification(String title, String msg, int promotionId) {
        Intent intent = new Intent(context, MainActivity.class);
        // The id travels under the key "promotionId" in the intent that opens MainActivity.
        intent.putExtra("promotionId", promotionId);
        int notificationId = new Random().nextInt();
        // Intents that differ only in extras match each other, so only the distinct request code
        // stops FLAG_UPDATE_CURRENT from overwriting the promotionId held by another pending
        // promotion.
        PendingIntent openPendingIntent = PendingIntent.getActivity(context,
                notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder pushNotificationBuilder = new NotificationCompat.Builder(context);
        pushNotificationBuilder
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setTicker(context.getString(R.string.app_name))
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(openPendingIntent)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setLights(ledColor, 3000, 3000)
                .setSmallIcon(R.mipmap.ic_push)
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(msg));
        notificationManager.notify(notificationId, pushNotificationBuilder.build());
    }
    public void showReplyNotification(String title, String msg, int roomId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("roomId", roomId);
        // Because matching ignores extras, this fixed request code reuses one PendingIntent, and
        // FLAG_UPDATE_CURRENT overwrites its roomId with the newest one.
        PendingIntent openPendingIntent = PendingIntent.getActivity(context,
                REPLY_NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder pushNotificationBuilder = new NotificationCompat.Builder(context);
        pushNotificationBuilder
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setTicker(context.getString(R.string.app_name))
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(openPendingIntent)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setLights(ledColor, 3000, 3000)
                .setSmallIcon(R.mipmap.ic_push)
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(msg));
        // A fixed id, also its request code, means a newer reply replaces the previous reply
        // notification and its room instead of stacking.
        notificationManager.notify(REPLY_NOTIFICATION_ID, pushNotificationBuilder.build());
    }
}
