/*
 * Exercises the city chat end to end under Robolectric. UI tests sign in, open the chat list or a
 * room through MainActivity and talk to the in-process server, some alongside a Peer, a second
 * user on a plain OkHttp socket. Parser tests feed hand-built JSON frames straight into
 * MessageParser and check the results in Realm and a ChatAdapter. Robolectric records started
 * services without running them, so runServices hands each started ChatService intent to one
 * shared ChatService, and waitChat does this on every wait step while moving the main looper's
 * clock on. The service field and peers list are per-test state that closeSockets tears down after
 * each test.
 */
package hubble.bubble.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.chat.chat_models.ConnectionModel;
import hubble.bubble.chat.chat_models.Message;
import hubble.bubble.chat.chat_models.parsers.MessagePacker;
import hubble.bubble.chat.chat_models.parsers.MessageParser;
import hubble.bubble.db.ChatWrapper;
import hubble.bubble.image_picker.GalleryActivity;
import hubble.bubble.models.Place;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.services.MessagingService;
import hubble.bubble.utils.NotificationHelper;
import hubble.bubble.utils.Prefs;
import hubble.bubble.utils.SecureUtils;
import hubble.bubble.utils.SocketUtils;

import io.realm.Realm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The city chat: ChatCitiesFragment, ChatFragment and ChatService against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTest {

    /**
     * Created lazily by runServices on the first ChatService intent and then reused, so all
     * intents reach one instance, as with a single running service.
     */
    private ChatService service;
    /**
     * Each Peer adds itself here in its constructor, so closeSockets can close its socket.
     */
    private final List<Peer> peers = new ArrayList<>();

    @After
    public void closeSockets() {
        // Sends CLOSE to the shared service so the app's socket doesn't outlive the test; 1000 is
        // the WebSocket code for a normal closure.
        if (service != null) service.onStartCommand(new Intent().putExtra(ChatService.ACTION, ChatAction.CLOSE), 0, 0);
        for (Peer peer : peers) peer.socket.close(1000, null);
    }

    @Test
    public void theChatListOpensTheSocketListsTheCitiesAndFromTheMapGoesBackClosingIt() {
        signedInUser("0502000002");
        MainActivity activity = startMain();
        openDrawerItem(activity, Navigation.MAP);
        // The chat button sits on the map toolbar, so the map is opened first and the test waits
        // for that view.
        waitFor(() -> activity.findViewById(R.id.ib_map_toolbar_chat) != null);
        activity.findViewById(R.id.ib_map_toolbar_chat).performClick();
        RecyclerView cities = shownCities(activity);
        // connected reads the ConnectionModel row in Realm, so this waits until the service
        // reports the socket open.
        waitChat(ChatTest::connected);
        assertEquals(data().getAsJsonArray("cities").size(), cities.getAdapter().getItemCount());
        assertEquals("Dnipro", texts(cities).get(0));

        activity.findViewById(R.id.fragment_chat_cities_imb_menu).performClick();
        // The menu button leaves the list: the wait ends only when the list view is gone and the
        // socket is reported closed, then the map's chat button must be back.
        waitChat(() -> activity.findViewById(R.id.fragment_chat_cities_rv) == null && !connected());
        assertNotNull(activity.findViewById(R.id.ib_map_toolbar_chat));
    }

    @Test
    public void tappingACityJoinsItsRoomWithItsHistoryAndLeavingStopsItsMessages() {
        // The peer signs in as its own user and posts before the app's user exists, so the app can
        // only get this message as room history.
        Peer peer = new Peer(signedInUser("0502000003").getId(), 1);
        peer.say("Earlier words");
        // Signing in again overwrites the id and auth key in Prefs, so the app runs as this second
        // user.
        signedInUser("0502000004");
        MainActivity activity = startMain();
        RecyclerView chat = openRoom(activity, 0);
        waitChat(() -> texts(chat).contains("Earlier words"));

        activity.findViewById(R.id.fragment_chat_imb_back).performClick();
        waitChat(() -> activity.findViewById(R.id.fragment_chat_rv) == null);
        // The pauses let the leave reach the server before the peer speaks, then give any stray
        // frame time to arrive; stored must stay null, so nothing is saved live after leaving.
        pause(300);
        peer.say("While you were away");
        pause(500);
        assertNull(stored("While you were away"));
        // Reopening the room must bring the missed message back through its history.
        RecyclerView again = openRoom(activity, 0);
        waitChat(() -> texts(again).contains("While you were away"));
    }

    @Test
    public void aChatPushOpensItsRoomAndTheJoinSentWhileTheSocketOpensIsAnswered() {
        // City 2 matches the push's room id city_2.
        Peer peer = new Peer(signedInUser("0502000005").getId(), 2);
        peer.say("Anyone in Kyiv?");
        signedInUser("0502000006");
        Context context = RuntimeEnvironment.getApplication();
        // Starts MessagingService with the extras of a chat push, which must post a notification
        // under REPLY_NOTIFICATION_ID.
        Robolectric.buildService(MessagingService.class, new Intent().putExtra("type", "chat")
                .putExtra("room_id", "city_2").putExtra("title", "Chat").putExtra("message", "New reply"))
                .create().startCommand(0, 0);
        Notification push = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationHelper.REPLY_NOTIFICATION_ID);
        // Launches MainActivity with the intent saved in the notification's PendingIntent, as a
        // tap on the notification would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(push.contentIntent).getSavedIntent()).setup().get();

        // The activity goes straight into the room, so its join is sent while the socket still
        // opens; seeing the history proves that join was answered.
        waitChat(() -> activity.findViewById(R.id.fragment_chat_rv) != null);
        RecyclerView chat = (RecyclerView) activity.findViewById(R.id.fragment_chat_rv);
        waitChat(() -> texts(chat).contains("Anyone in Kyiv?"));
        // A live message after the history shows the room stays joined.
        peer.say("Welcome");
        waitChat(() -> texts(chat).contains("Welcome"));
    }

    @Test
    public void sendATextAReplyAnImageAndAPlaceStatus() throws Exception {
        signedInUser("0502000007");
        MainActivity activity = startMain();
        RecyclerView chat = openRoom(activity, 0);
        waitChat(ChatTest::connected);

        send(activity, "Hello");
        waitChat(() -> shownSent(chat, "Hello"));

        // nextSecond keeps this message out of the previous one's second, because pending rows and
        // echoes are matched by second.
        nextSecond();
        // Reply copies the quoted text into the reply bar above the input.
        clickAction(activity, row(chat, "Hello").findViewById(R.id.rl_message_container), R.id.dialog_chat_actions_tv_reply);
        assertTrue(texts(activity.findViewById(R.id.fragment_chat_ll_reply)).contains("Hello"));
        send(activity, "Hello again");
        // A positive id marks the server's copy; pending rows carry a negative id.
        waitChat(() -> stored("Hello again") != null && stored("Hello again").getId() > 0);
        // The stored row is an own reply, direction 6, and holds the quoted message.
        assertEquals(6, stored("Hello again").getDirection());
        assertEquals("Hello", stored("Hello again").getReplyMessage().getText());
        waitChat(() -> row(chat, "Hello again") != null && texts(row(chat, "Hello again")).contains("Hello"));

        nextSecond();
        activity.findViewById(R.id.fragment_chat_imb_image).performClick();
        // The image button opens GalleryActivity for a result; the test answers in its place with
        // the path of a generated 64 x 48 JPEG under the imagePath extra.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", jpeg()));
        waitChat(() -> image() != null && image().getId() > 0);
        assertEquals(64, image().getImageWidth());
        assertEquals(48, image().getImageHeight());
        // Reads the uploaded picture back from the stored URL to confirm the server kept its
        // width.
        assertEquals(64, ImageIO.read(new URL(image().getImgPath())).getWidth());

        nextSecond();
        // Status opens a places dialog; tapping its first entry must add a row naming that place
        // and the status change.
        activity.findViewById(R.id.fragment_chat_imb_status).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitChat(() -> row(chat, "Orbit Lounge Center") != null);
        assertTrue(texts(row(chat, "Orbit Lounge Center")).contains("Anna Koval changed status"));
    }

    @Test
    public void messageActionsResendAPendingOneCopyAndDeleteOwnOnly() {
        Peer peer = new Peer(signedInUser("0502000008").getId(), 3);
        signedInUser("0502000009");
        MainActivity activity = startMain();
        openDrawerItem(activity, Navigation.CHAT);
        // Taps the city at list position 2 directly, not through openRoom, which would first wait
        // for the connection.
        shownCities(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Only the room view is awaited, not the socket, so the next send goes out while the
        // socket still opens.
        waitFor(() -> activity.findViewById(R.id.fragment_chat_rv) != null);
        RecyclerView chat = (RecyclerView) activity.findViewById(R.id.fragment_chat_rv);

        // Sent while the socket still opens: it stays pending, faded, until Resend.
        send(activity, "Too early");
        waitChat(() -> connected() && row(chat, "Too early") != null);
        // A negative id means the message is still pending and has no server copy.
        assertTrue(stored("Too early").getId() < 0);
        // Pending own rows are drawn at alpha 0.35.
        assertEquals(0.35f, row(chat, "Too early").findViewById(R.id.rl_outgoing_message_root).getAlpha(), 0.001f);
        Dialog actions = openActions(activity, row(chat, "Too early").findViewById(R.id.rl_message_container));
        // Reply is hidden for a pending message.
        assertEquals(View.GONE, actions.findViewById(R.id.dialog_chat_actions_tv_reply).getVisibility());
        actions.findViewById(R.id.dialog_chat_actions_tv_resend).performClick();
        waitChat(() -> shownSent(chat, "Too early"));

        View own = row(chat, "Too early").findViewById(R.id.rl_message_container);
        clickAction(activity, own, R.id.dialog_chat_actions_tv_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message text on the system clipboard as its first item.
        assertEquals("Too early", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        nextSecond();
        send(activity, "Mine too");
        waitChat(() -> shownSent(chat, "Mine too"));

        peer.say("Not yours");
        waitChat(() -> row(chat, "Not yours") != null);
        actions = openActions(activity, row(chat, "Not yours").findViewById(R.id.rl_message_container));
        // Delete is hidden for another user's message.
        assertEquals(View.GONE, actions.findViewById(R.id.dialog_chat_actions_tv_delete).getVisibility());
        actions.dismiss();
        // The dialog fragment must be gone before the next action, or actions would find the old
        // one.
        waitChat(() -> actions(activity) == null);

        // Deleting an own sent row that isn't the last removes exactly that row from the screen.
        clickAction(activity, row(chat, "Mine too").findViewById(R.id.rl_message_container), R.id.dialog_chat_actions_tv_delete);
        // Both the stored row and the shown row must go.
        waitChat(() -> stored("Mine too") == null && row(chat, "Mine too") == null);
        assertNotNull(row(chat, "Too early"));
        assertNotNull(row(chat, "Not yours"));
    }

    @Test
    public void deletingTwoOwnMessagesInTurnTakesEachOffTheScreen() {
        signedInUser("0502000018");
        MainActivity activity = startMain();
        RecyclerView chat = openRoom(activity, 1);
        // Each text gets its own second and waits for its echo, so the three rows are distinct and
        // all sent.
        for (String text : Arrays.asList("First", "Second", "Third")) {
            nextSecond();
            send(activity, text);
            waitChat(() -> shownSent(chat, text));
        }
        // Each echo's refresh, half a second on, binds the rows anew before the deletes.
        pause(600);
        clickAction(activity, row(chat, "First").findViewById(R.id.rl_message_container), R.id.dialog_chat_actions_tv_delete);
        waitChat(() -> row(chat, "First") == null);
        // "Second" moved up a row when "First" went; its Delete takes that row, not the one below.
        clickAction(activity, row(chat, "Second").findViewById(R.id.rl_message_container), R.id.dialog_chat_actions_tv_delete);
        // Both the Realm row and the shown row must be gone, and the row below must remain.
        waitChat(() -> stored("Second") == null && row(chat, "Second") == null);
        assertNotNull(row(chat, "Third"));
    }

    @Test
    public void twoUsersInOneCitySeeEachOthersMessages() {
        Peer peer = new Peer(signedInUser("0502000010").getId(), 4);
        signedInUser("0502000011");
        MainActivity activity = startMain();
        // The app opens the room at position 3, which must be the peer's room for the exchange
        // below to work.
        RecyclerView chat = openRoom(activity, 3);

        send(activity, "Hi from the app");
        waitChat(() -> stored("Hi from the app") != null && stored("Hi from the app").getId() > 0);
        // Reads the app's message as the peer gets it: a type 2 frame whose data.message is Base64
        // of the UTF-8 text.
        String mine = peer.next(2).getAsJsonObject("data").get("message").getAsString();
        assertEquals("Hi from the app", new String(Base64.decode(mine, Base64.DEFAULT), StandardCharsets.UTF_8));
        peer.say("Hi from the peer");
        waitChat(() -> texts(chat).contains("Hi from the peer"));
        // Direction 0 marks another user's message, stored with the sender's user id.
        assertEquals(0, stored("Hi from the peer").getDirection());
        assertEquals(peer.id, stored("Hi from the peer").getUser().getId());
    }

    // ---- parser rules and error paths: frames as ChatService hands them to MessageParser

    @Test
    public void historyIsShownOldestFirstWithADateDividerWhereTheDayChanges() {
        signedInUser("0502000012");
        long day1 = 1700049600; // 2023-11-15 12:00 UTC
        // The history is added newest first; the adapter must still show it oldest first.
        JsonArray history = new JsonArray();
        history.add(said(70, 3, day1 + 2 * 86400, "Third"));
        history.add(said(70, 2, day1 + 3600, "Second"));
        history.add(said(70, 1, day1, "First"));
        // A history frame has data type 3 and carries its messages in data.history.
        JsonObject frame = JsonParser.parseString("{\"to\":\"city_1\",\"data\":{\"type\":3}}").getAsJsonObject();
        frame.getAsJsonObject("data").add("history", history);
        ChatAdapter adapter = adapter();
        parser().handlePayload(frame.toString());

        // Second is at day1 + 3600 and Third two days later, so exactly one day boundary lies
        // between them: three messages plus one divider make four rows.
        waitFor(() -> adapter.getItemCount() == 4);
        // Row 0 is the oldest message and row 3 the newest; each body is the TextView at
        // rl_message_container.
        assertEquals("First", ((TextView) bind(adapter, 0).findViewById(R.id.rl_message_container)).getText().toString());
        assertEquals("Third", ((TextView) bind(adapter, 3).findViewById(R.id.rl_message_container)).getText().toString());
        // The divider is stored with direction -10; its created time and its d MMMM yyyy text, in
        // the default locale and time zone, come from day1 + 3600.
        Message divider = Realm.getDefaultInstance().where(Message.class).equalTo("direction", -10).findFirst();
        assertEquals(day1 + 3600, divider.getCreatedDate());
        assertEquals(new SimpleDateFormat("d MMMM yyyy").format(new Date((day1 + 3600) * 1000)), divider.getText());
    }

    @Test
    public void liveRepliesAreInsertedAtTheirIndexAndShowTheQuotedMessageOnlyAsHeader() {
        // An incoming reply quotes an own message, then an own reply quotes that incoming one.
        long me = signedInUser("0502000013").getId();
        JsonObject incoming = said(70, 11, 1700050000, "Sure");
        incoming.getAsJsonObject("data").add("reply", said(me, 10, 1700049000, "Coffee?"));
        JsonObject own = said(me, 12, 1700051000, "Great");
        own.getAsJsonObject("data").add("reply", said(70, 11, 1700050000, "Sure"));
        ChatAdapter adapter = adapter();
        List<Integer> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        parser().handlePayload(incoming.toString());
        waitFor(() -> adapter.getItemCount() == 1);
        parser().handlePayload(own.toString());
        waitFor(() -> adapter.getItemCount() == 2);

        // Each live message is inserted after the last one, at positions 0 then 1.
        assertEquals(Arrays.asList(0, 1), inserted);
        // View type 5 is an incoming reply and 6 an own reply.
        assertEquals(5, adapter.getItemViewType(0));
        assertEquals(6, adapter.getItemViewType(1));
        // The quoted message is stored with isReply set, which stored() filters out, so it never
        // counts as a row of its own.
        assertTrue(Realm.getDefaultInstance().where(Message.class).equalTo("text", "Coffee?").findFirst().isReply());
        // The incoming reply's row shows its own text, the quoted text and both users' names.
        assertTrue(texts(bind(adapter, 0)).containsAll(Arrays.asList("Sure", "Coffee?", "Anna Koval", "Petro")));
    }

    @Test
    public void theSendersEchoReplacesItsPendingRowAndNoOtherFrameDoes() throws Exception {
        long me = signedInUser("0502000014").getId();
        // The SEND_MESSAGE path takes its room from the chat city id stored here.
        Prefs.setChatCityId(RuntimeEnvironment.getApplication(), 1);
        // No socket is open, so the message stays pending; its id is minus its created second.
        runServices(new Intent().putExtra(ChatService.ACTION, ChatAction.SEND_MESSAGE).putExtra(ChatService.TEXT, "Pending"));
        long sent = stored("Pending").getCreatedDate();
        assertEquals(-sent, stored("Pending").getId());

        // A frame from another user in the same second must not take over the pending row.
        parser().handlePayload(said(70, 30, sent, "Someone else").toString());
        JsonObject echo = said(me, 31, sent, "Pending");
        // The request_id equal to the pending row's created second is what ties this echo to that
        // row.
        echo.addProperty("request_id", sent);
        parser().handlePayload(echo.toString());
        // The echo updates the pending row in place to server id 31; one Pending row is left and
        // the other user's message stays.
        waitFor(() -> stored("Pending").getId() == 31);
        assertEquals(1, Realm.getDefaultInstance().where(Message.class).equalTo("text", "Pending").findAll().size());
        assertNotNull(stored("Someone else"));

        // A pending image keeps the picture's width and height until its echo.
        nextSecond();
        // Type 4 rows are images.
        runServices(new Intent().putExtra(ChatService.ACTION, ChatAction.SEND_IMAGE).putExtra(ChatService.IMAGE, jpeg()));
        waitChat(() -> image() != null && image().getImageHeight() == 48);
        assertEquals(64, image().getImageWidth());
        long imageSent = image().getCreatedDate();
        assertEquals(-imageSent, image().getId());
        // The image echo is built by hand: type 4, id 32, and a message object with url, width and
        // height in place of Base64 text.
        JsonObject imageEcho = live(me, 4, imageSent);
        imageEcho.getAsJsonObject("data").addProperty("id", 32);
        imageEcho.getAsJsonObject("data").add("message", JsonParser.parseString("{\"url\":\"http://x/a.jpg\",\"width\":64,\"height\":48}"));
        imageEcho.addProperty("request_id", imageSent);
        parser().handlePayload(imageEcho.toString());
        waitFor(() -> image().getId() == 32);
        // Only one image row may exist after the echo, so the pending one was replaced rather than
        // duplicated.
        assertEquals(1, Realm.getDefaultInstance().where(Message.class).equalTo("type", 4).findAll().size());
    }

    @Test
    public void aStatusRowNamesTheUserAndThePlaceOrAFallbackPlace() {
        signedInUser("0502000015");
        // Places are loaded from the server into Realm so the adapter can name a status's place by
        // id.
        List<Place> places = new ApiHelper(RuntimeEnvironment.getApplication()).getPlaces(null).toBlocking().first();
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealmOrUpdate(places));
        ChatAdapter adapter = adapter();
        adapter.setPlaces(Realm.getDefaultInstance().where(Place.class).findAll());
        // Place 1 exists in the loaded places; place 99 doesn't and must fall back.
        parser().handlePayload(status(1, 1700050000).toString());
        parser().handlePayload(status(99, 1700050100).toString());

        waitFor(() -> adapter.getItemCount() == 2);
        Message row = Realm.getDefaultInstance().where(Message.class).equalTo("placeId", 1).findFirst();
        // A status row has direction 4 and, with no id in its frame, an id of minus its created
        // second: 1700050000 becomes -1700050000.
        assertEquals(4, row.getDirection());
        assertEquals(-1700050000, row.getId());
        assertTrue(texts(bind(adapter, 0)).containsAll(Arrays.asList("Petro changed status", "Orbit Lounge Center")));
        // The unknown place 99 is shown under the fallback place name.
        assertTrue(texts(bind(adapter, 1)).contains("Some Hubble Bubble"));
    }

    @Test
    public void twoPlaceStatusesWrittenBeforeTheirEchoesKeepARowEach() {
        long me = signedInUser("0502000019").getId();
        ChatAdapter adapter = adapter();
        // Two own statuses are written through ChatWrapper 100 seconds apart with different
        // arguments and no echo between them; each must keep its own row.
        ChatWrapper.sendStatus(me, "Anna Koval", "", 1700050000, 1, 0, MessagePacker.ACTION_CHAT, 1, MessagePacker.TYPE_STATUS);
        ChatWrapper.sendStatus(me, "Anna Koval", "", 1700050100, 2, 0, MessagePacker.ACTION_CHAT, 1, MessagePacker.TYPE_STATUS);
        waitFor(() -> adapter.getItemCount() == 2);
    }

    @Test
    public void malformedFramesAreDroppedAndTheNextGoodOneIsStored() {
        signedInUser("0502000016");
        MessageParser parser = parser();
        // A non-JSON string, a frame without data, a user given as an array and an unknown data
        // type 7 must each be dropped without stopping later frames.
        parser.handlePayload("not json");
        parser.handlePayload("{\"to\":\"city_1\"}");
        JsonObject noUser = said(70, 40, 1700050000, "No user");
        noUser.getAsJsonObject("data").add("user", new JsonArray());
        parser.handlePayload(noUser.toString());
        JsonObject unknownType = said(70, 41, 1700050000, "Odd");
        unknownType.getAsJsonObject("data").addProperty("type", 7);
        parser.handlePayload(unknownType.toString());
        parser.handlePayload(said(70, 42, 1700050000, "Fine").toString());

        waitFor(() -> stored("Fine") != null);
        // Only the last good frame is stored.
        assertEquals(1, Realm.getDefaultInstance().where(Message.class).findAll().size());
    }

    @Test
    public void aSocketTheServerClosesIsOpenedAgainAndSendsAgain() {
        signedInUser("0502000017");
        // Opens the socket and joins city 1 through the service alone, with no UI.
        runServices(new Intent().putExtra(ChatService.ACTION, ChatAction.OPEN),
                new Intent().putExtra(ChatService.ACTION, ChatAction.CITY_CONNECT).putExtra(ChatService.CITY_ID, 1));
        waitChat(ChatTest::connected);
        // The last connect time lets the test tell a reconnect from the first connection.
        long opened = Realm.getDefaultInstance().where(ConnectionModel.class).findFirst().getLastConnectTime();

        // A frame over the server's 1 MB limit makes it close the socket.
        char[] huge = new char[800000];
        Arrays.fill(huge, 'x');
        // 800000 ASCII characters become at least 1,066,668 Base64 characters in the frame, over
        // the 1,048,576 bytes of 1 MB.
        runServices(new Intent().putExtra(ChatService.ACTION, ChatAction.SEND_MESSAGE).putExtra(ChatService.TEXT, new String(huge)));
        // A reconnect shows as connected again with a later connect time.
        waitChat(() -> connected() && Realm.getDefaultInstance().where(ConnectionModel.class).findFirst().getLastConnectTime() > opened);

        nextSecond();
        runServices(new Intent().putExtra(ChatService.ACTION, ChatAction.SEND_MESSAGE).putExtra(ChatService.TEXT, "Back again"));
        // A send after the reconnect must reach the server and get a positive id.
        waitChat(() -> stored("Back again").getId() > 0);
    }

    // ---- helpers

    /** waitFor that also runs the services the app starts and lets the app's clock go on. */
    private void waitChat(BooleanSupplier condition) {
        // Each step moves the paused main looper's clock on by 20 ms, so delays posted by the app
        // elapse, then runs started services before checking the condition.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices();
            return condition.getAsBoolean();
        });
    }

    /** Hands every ChatService intent started (here or by the app) to one ChatService, as Android does. */
    private void runServices(Intent... intents) {
        Context context = RuntimeEnvironment.getApplication();
        // Intents passed in are started like the app's own, then handled in the same drain loop.
        for (Intent intent : intents) context.startService(intent.setClass(context, ChatService.class));
        Intent intent;
        // getNextStartedService removes each recorded intent, so none is handled twice; intents
        // for other services are taken off the list and ignored.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ChatService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) service = Robolectric.buildService(ChatService.class).create().get();
                service.onStartCommand(intent, 0, 0);
            }
        }
    }

    private void pause(long millis) {
        // Waits in real time while still running the looper and services, unlike a plain sleep.
        long end = System.currentTimeMillis() + millis;
        waitChat(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the next second: pending rows and echoes are matched by their second. */
    private static void nextSecond() {
        // Integer division by 1000 gives the current second; the wait ends once it moves on, at
        // most a second later.
        long second = System.currentTimeMillis() / 1000;
        waitFor(() -> System.currentTimeMillis() / 1000 > second);
    }

    private static RecyclerView shownCities(MainActivity activity) {
        waitFor(() -> activity.findViewById(R.id.fragment_chat_cities_rv) != null);
        RecyclerView cities = (RecyclerView) activity.findViewById(R.id.fragment_chat_cities_rv);
        // Waits until the row at position 3 is bound, so positions 0 to 3 used by the tests can be
        // tapped.
        waitFor(() -> cities.findViewHolderForAdapterPosition(3) != null);
        return cities;
    }

    /** Opens the drawer's chat, taps a city and returns the room's message list. */
    private RecyclerView openRoom(MainActivity activity, int position) {
        // The drawer's chat is opened only when no city list is on screen; otherwise the shown
        // list is reused.
        if (activity.findViewById(R.id.fragment_chat_cities_rv) == null) openDrawerItem(activity, Navigation.CHAT);
        shownCities(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        waitChat(() -> activity.findViewById(R.id.fragment_chat_rv) != null && connected());
        return (RecyclerView) activity.findViewById(R.id.fragment_chat_rv);
    }

    private static void send(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.fragment_chat_et_message)).setText(text);
        activity.findViewById(R.id.fragment_chat_imb_send).performClick();
    }

    /** Taps a message, then an entry of its actions dialog. */
    private void clickAction(MainActivity activity, View message, int action) {
        openActions(activity, message).findViewById(action).performClick();
        // Waits for the dialog to go, so the next action doesn't find the old one.
        waitChat(() -> actions(activity) == null);
    }

    private Dialog openActions(MainActivity activity, View message) {
        message.performClick();
        // Both the dialog fragment and its Dialog are awaited, as the fragment can be found before
        // its Dialog is set.
        waitChat(() -> actions(activity) != null && actions(activity).getDialog() != null);
        return actions(activity).getDialog();
    }

    private static DialogFragment actions(MainActivity activity) {
        // The actions dialog is a child of the fragment tagged with ChatFragment's class name;
        // this throws if that fragment is gone.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(ChatActionsDialog.class.getName());
    }

    /** The shown row holding this text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only rows bound on screen are searched, so a row scrolled off reads as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Whether an own text is shown as sent: the server's copy, drawn at full alpha. */
    private static boolean shownSent(RecyclerView list, String text) {
        View row = row(list, text);
        // A sent row needs full alpha on screen and a positive server id in Realm.
        return row != null && row.findViewById(R.id.rl_outgoing_message_root).getAlpha() == 1f && stored(text).getId() > 0;
    }

    /** The texts of all TextViews in a view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Walks the view tree depth first; views that are neither a TextView nor a ViewGroup add
        // nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static boolean connected() {
        ConnectionModel model = Realm.getDefaultInstance().where(ConnectionModel.class).findFirst();
        return model != null && model.isConnected();
    }

    private static Message stored(String text) {
        // Quoted copies stored with isReply are left out, so a text that is also quoted still
        // finds its own row.
        return Realm.getDefaultInstance().where(Message.class).equalTo("text", text).equalTo("isReply", false).findFirst();
    }

    private static Message image() {
        // Finds the first type 4 row; each test here keeps at most one image.
        return Realm.getDefaultInstance().where(Message.class).equalTo("type", 4).findFirst();
    }

    /** A 64 x 48 JPEG file, as GalleryActivity hands back. */
    private static String jpeg() throws IOException {
        // A temporary JPEG of 64 x 48 black pixels, its path returned the way GalleryActivity
        // returns a pick.
        File jpeg = File.createTempFile("chat", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg.getPath();
    }

    private static MessageParser parser() {
        return new MessageParser(RuntimeEnvironment.getApplication());
    }

    /** An adapter over city 1, as ChatFragment makes it. */
    private static ChatAdapter adapter() {
        // City 1 is stored first, matching the to field city_1 of every frame built here.
        Prefs.setChatCityId(RuntimeEnvironment.getApplication(), 1);
        // These tests ignore the render callbacks.
        return new ChatAdapter(RuntimeEnvironment.getApplication(), new ChatAdapter.MessageRenderListener() {
            @Override
            public void onLastMessageRendered() {
            }

            @Override
            public void onAllMessagesRendered() {
            }
        });
    }

    private static View bind(ChatAdapter adapter, int position) {
        // Creates and binds a holder outside any RecyclerView, with a bare FrameLayout as parent,
        // to read what a row shows.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A live frame of city 1 as the server sends it; user 70 is Petro, others Anna Koval. */
    private static JsonObject live(long userId, int type, long created) {
        // The frame is built by string concatenation; data.user carries id, name, image and
        // count_hookah, with one name for user 70 and another for every other id.
        return JsonParser.parseString("{\"action\":\"chat\",\"from\":\"" + userId + "\",\"to\":\"city_1\",\"data\":{\"type\":"
                + type + ",\"created\":" + created + ",\"user\":{\"id\":" + userId + ",\"username\":\""
                + (userId == 70 ? "Petro" : "Anna Koval") + "\",\"image\":\"\",\"count_hookah\":3}}}").getAsJsonObject();
    }

    private static JsonObject said(long userId, long id, long created, String text) {
        // Type 2 frames are text messages whose data.message is Base64 of the UTF-8 text.
        JsonObject frame = live(userId, 2, created);
        frame.getAsJsonObject("data").addProperty("id", id);
        frame.getAsJsonObject("data").addProperty("message", Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        return frame;
    }

    private static JsonObject status(int placeId, long created) {
        JsonObject frame = live(70, 6, created);
        // Type 6 frames are place statuses carrying type_status and place_id.
        frame.getAsJsonObject("data").addProperty("type_status", 0);
        frame.getAsJsonObject("data").addProperty("place_id", placeId);
        return frame;
    }

    /** A second user of one city on a plain socket, speaking the chat protocol. */
    private class Peer extends WebSocketListener {
        final long id;
        final int city;
        final WebSocket socket;
        /**
         * Filled by onMessage on OkHttp's socket thread and drained with a timeout by next.
         */
        final LinkedBlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();

        Peer(long id, int city) {
            this.id = id;
            this.city = city;
            // The socket URL takes the user id and a hash from SecureUtils over a JSON object
            // holding that id.
            String hash = SecureUtils.encryptSH1("{\"user_id\":\"" + id + "\"}");
            socket = new OkHttpClient().newWebSocket(new Request.Builder()
                    .url(SocketUtils.getSocketUrlForBooking(String.valueOf(id), hash)).build(), this);
            peers.add(this);
            // Requests history (type 0, from id 0, up to 1000) and waits for the type 3 reply, so
            // the peer is in the room before the constructor returns.
            send("{\"type\":0,\"last_id\":0,\"limit\":1000}");
            next(3);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(JsonParser.parseString(text).getAsJsonObject());
        }

        void send(String data) {
            // Every frame names room city_N and uses request_id 1.
            socket.send("{\"action\":\"chat\",\"from\":" + id + ",\"to\":\"city_" + city + "\",\"data\":" + data + ",\"request_id\":1}");
        }

        /** Sends a text and waits for the server's copy. */
        void say(String text) {
            // NO_WRAP keeps line breaks out of the Base64 inside this hand-written JSON string.
            send("{\"type\":2,\"message\":\"" + Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"}");
            JsonObject frame;
            // Skips type 2 frames without request_id, such as other users' messages, until the
            // server's copy of this send arrives.
            do {
                frame = next(2);
            } while (!frame.has("request_id"));
        }

        /** The next frame of this data type. */
        JsonObject next(int type) {
            try {
                JsonObject frame;
                do {
                    // Fails if no frame comes within 10 seconds; frames of other types are
                    // discarded.
                    frame = frames.poll(10, TimeUnit.SECONDS);
                    assertNotNull("no frame", frame);
                } while (frame.getAsJsonObject("data").get("type").getAsInt() != type);
                return frame;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
