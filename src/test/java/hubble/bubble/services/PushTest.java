/*
 * Delivers pushes by starting MessagingService with an intent whose extras carry a type, title,
 * message and one key-value pair, then reads the notifications recorded by Robolectric's
 * NotificationManager shadow and the intent each notification's PendingIntent wraps. Those intents
 * are handed to MainActivity to check which screen or activity a sale, chat or other push opens.
 * One test follows the Firebase token instead: starting MainActivity must register it on the test
 * server for this phone and device, and the drawer's last item must remove it.
 */
package hubble.bubble.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.chat.ChatFragment;
import hubble.bubble.chat.chat_cities.ChatCitiesFragment;
import hubble.bubble.login.StartActivity;
import hubble.bubble.promotion.PromotionFragment;
import hubble.bubble.promotion.single_promotion_details.SinglePromotionDetailsActivity;
import hubble.bubble.utils.Prefs;
import hubble.bubble.utils.Utils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startRegistersAChangedTokenAndLogoutRemovesIt() throws Exception {
        String phone = signedInUser("0503000001").getPhone();
        String deviceId = Utils.getDeviceId();
        // Read before the first start so the server's stored token can be compared with it.
        String token = FirebaseInstanceId.getInstance().getToken();
        startMain();
        waitFor(() -> token.equals(server.pushToken(phone, deviceId)));
        // The token is also kept in Prefs after registration.
        assertEquals(token, Prefs.getFCMToken(context));

        // A new token from Firebase is sent on the next start.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        String newToken = FirebaseInstanceId.getInstance().getToken();
        MainActivity activity = startMain();
        waitFor(() -> newToken.equals(server.pushToken(phone, deviceId)));

        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.activity_main_rv_navigation);
        // The last drawer item is the one that signs out, removing the server token, emptying the
        // stored token and returning to StartActivity.
        int footer = drawer.getAdapter().getItemCount() - 1;
        drawer.scrollToPosition(footer);
        waitFor(() -> drawer.findViewHolderForAdapterPosition(footer) != null);
        drawer.findViewHolderForAdapterPosition(footer).itemView.performClick();
        waitFor(() -> server.pushToken(phone, deviceId) == null);
        assertEquals("", Prefs.getFCMToken(context));
        assertEquals(StartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void salePushOpensItsPromotion() {
        signedInUser("0503000002");
        // The promotion's id goes in as a string extra under "promotion_id".
        JsonObject promotion = data().getAsJsonArray("promotions").get(2).getAsJsonObject();
        Intent opened = push("sale", "New sale", "Tea tonight", "promotion_id", promotion.get("id").getAsString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // Opening MainActivity with the push intent must start the single promotion screen right
        // away.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(SinglePromotionDetailsActivity.class.getName(), details.getComponent().getClassName());
        SinglePromotionDetailsActivity activity = Robolectric.buildActivity(SinglePromotionDetailsActivity.class, details).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.activity_promotion_details_tv_title);
        // The title is filled only after the promotion loads, so this waits for text before
        // comparing.
        waitFor(() -> title.getText().length() > 0);
        assertEquals(promotion.get("title").getAsString(), title.getText().toString());
    }

    @Test
    public void twoSalePushesEachOpenTheirOwnPromotion() throws Exception {
        signedInUser("0503000005");
        push("sale", "Sale 1", "Tea tonight", "promotion_id", "1");
        push("sale", "Sale 2", "Coffee tonight", "promotion_id", "2");

        // Two notifications show that the second sale push did not replace the first.
        assertEquals(2, notifications().size());
        for (Notification notification : notifications()) {
            String title = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            // getSavedIntent reads the wrapped intent; its int "promotionId" must match the number
            // in the title, e.g. "Sale 1" opens promotion 1.
            notification.contentIntent.send();
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(title, "Sale " + intent.getIntExtra("promotionId", -1));
        }
    }

    @Test
    public void chatPushShowsTitleAndTextAndOpensThatCityRoom() {
        signedInUser("0503000003");
        // The "room_id" value "city_2" must end up as cityId 2 on the opened chat room.
        Intent opened = push("chat", "Kyiv chat", "Anna: hello", "room_id", "city_2");
        Notification notification = lastNotification();
        assertEquals("Kyiv chat", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Anna: hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName()) != null);
        // The city chat list is added as well as the room.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(ChatCitiesFragment.class.getName()) != null);
        Fragment room = main.getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName());
        assertEquals(2, room.getArguments().getInt("cityId"));
    }

    @Test
    public void otherPushOpensTheAppAndOneWithoutTypeShowsNothing() {
        signedInUser("0503000004");
        Intent opened = push("news", "Hello", "We have a new menu", "x", "y");
        // A push of another type carries neither a promotion nor a room into the intent it opens.
        assertFalse(opened.hasExtra("promotionId") || opened.hasExtra("roomId"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        waitFor(() -> true);
        assertEquals(PromotionFragment.class, main.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_fl_fragment_container).getClass());
        assertNull(shadowOf(main).getNextStartedActivity());

        int shown = notifications().size();
        // A push with no type must add no notification.
        deliver(new Intent(context, MessagingService.class).putExtra("title", "Hello"));
        assertEquals(shown, notifications().size());
    }

    /** Delivers a push as the push stand-in does; returns the intent its notification opens. */
    private Intent push(String type, String title, String message, String key, String value) {
        deliver(new Intent(context, MessagingService.class).putExtra("type", type)
                .putExtra("title", title).putExtra("message", message).putExtra(key, value));
        // Every push handled here must open MainActivity, whatever its type.
        Intent intent = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void deliver(Intent intent) {
        // Creates the service and starts it with flags 0 and start id 1.
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification lastNotification() {
        List<Notification> all = notifications();
        assertFalse(all.isEmpty());
        // The most recently posted notification is taken as the last in the list.
        return all.get(all.size() - 1);
    }
}
