/*
 * Turns incoming Firebase data messages into local notifications. The payload's "type" entry picks
 * a sale, chat or general notification, each built by NotificationHelper from the "title" and
 * "message" entries.
 */
package hubble.bubble.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hubble.bubble.utils.NotificationHelper;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("onMessageReceived","Call");
        try
        {
            Map<String,String> data = message.getData();
            String type = data.get("type");

            // Messages with no "type" entry show nothing.
            if(null != type) {
                String data_message = data.get("message");
                String title = data.get("title");


                if ("sale".equals(type)) {
                    // Sale notifications also carry the numeric "promotion_id" entry from the
                    // payload.
                    Integer promotion_id = Integer.valueOf(data.get("promotion_id"));
                    new NotificationHelper(getApplicationContext()).showNewPromotionNotification(title, data_message, promotion_id);
                }
                else if ("chat".equals(type))
                {
                    String room_id_str = data.get("room_id");
                    // A "city_" prefix is stripped before parsing, so "city_42" becomes 42, and a
                    // plain "42" also gives 42.
                    Integer room_id = Integer.valueOf(room_id_str.replace("city_",""));
                    new NotificationHelper(getApplicationContext()).showReplyNotification(title, data_message, room_id);
                }
                else
                {
                    // Any other type value gets a plain notification with only the title and
                    // message.
                    new NotificationHelper(getApplicationContext()).showPushNotification(title, data_message);
                }
            }

        }
        catch (Exception e)
        {
            // Any exception while reading or parsing the payload, such as a non-numeric id, is
            // printed here, and then no notification is shown.
            e.printStackTrace();
        }

    }
}
