/*
 * Runs one WebSocket chat connection, driven by startService intents whose ACTION extra holds a
 * ChatAction. MessagePacker packs outgoing text, status, image and city join or leave requests.
 * They are sent only while the socket is connected and dropped otherwise. The exception is a city
 * join, which is kept and sent when the connection opens. Incoming frames go to MessageParser, and
 * the connection state is mirrored to ChatWrapper. While isInChat is set, a lost connection is
 * retried at once three times, then again after a 15-second pause.
 */
package hubble.bubble.chat;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import hubble.bubble.chat.chat_models.parsers.MessagePacker;
import hubble.bubble.chat.chat_models.parsers.MessageParser;
import hubble.bubble.db.ChatWrapper;
import hubble.bubble.utils.Prefs;
import hubble.bubble.utils.SecureUtils;
import hubble.bubble.utils.SocketUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatService extends Service {

    /**
     * These are the intent extra keys. ACTION holds a ChatAction and the others carry its
     * arguments. The reply id for text and image messages uses the literal key "replyId".
     */
    public static final String ACTION = "serv_action";
    public static final String ACTION_ID = "act_id";
    public static final String CITY_ID = "c_id";
    public static final String IMAGE = "image";
    public static final String IMAGE_READY = "image_ready";
    public static final String PLACE_ID = "place_id";
    public static final String TEXT = "text";

    private static final String TAG = "ChatService";
    private final WebSocketConnection mConnection = new WebSocketConnection();
    /**
     * Set by OPEN and cleared by CLOSE. onClose reconnects only while it is true.
     */
    private boolean isInChat;
    /**
     * A city join requested while disconnected. Zero means nothing is queued, so city id 0 cannot
     * be queued.
     */
    private int pendingCityId;

    private MessagePacker mPacker;
    private MessageParser mParser;

    @Override
    public void onCreate() {
        super.onCreate();
        mParser = new MessageParser(getApplicationContext());
        mPacker = new MessagePacker(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Every intent must carry a ChatAction under ACTION, because a switch on a null value
            // throws.
            final ChatAction action = (ChatAction) intent.getSerializableExtra(ACTION);
            switch (action) {
                case OPEN:
                    if (!mConnection.isConnected()) {
                        connectToSocketForBooking();
                    }
                    // isInChat is set even while the connect started just above is still pending.
                    isInChat = true;
                    break;
                case CLOSE:
                    if (mConnection.isConnected()) {
                        mConnection.disconnect();
                    }
                    isInChat = false;
                    break;
                case SEND_MESSAGE:
                    String message = intent.getStringExtra(TEXT);
                    long replyId=intent.getLongExtra("replyId",-1);
                    // Timestamps are whole seconds. A replyId of -1 is passed through when the
                    // intent has none.
                    final String packedMessage = mPacker.packTextMessage(message, System.currentTimeMillis() / 1000,replyId);
                    if (mConnection.isConnected()) {
                        mConnection.sendTextMessage(packedMessage);
                    }
                    break;
                case STATUS:
                    // Missing extras pass through as 0.
                    final int placeId = intent.getIntExtra(PLACE_ID, 0);
                    final int actionId = intent.getIntExtra(ACTION_ID, 0);
                    if (mConnection.isConnected()) {
                        mConnection.sendTextMessage(mPacker.sendMessageStatus(placeId, actionId, System.currentTimeMillis() / 1000));
                    }
                    break;
                case SEND_IMAGE:
                    // IMAGE_READY holds an image that is already encoded, and it is sent with
                    // width and height 0. Otherwise Glide loads the image at IMAGE,
                    // AsynkStringEncode encodes it in the background, and it is sent with its real
                    // size.
                    if (intent.hasExtra(IMAGE_READY)) {
                        long messageReplyId=intent.getLongExtra("replyId", -1);
                        final String readyImage = mPacker.packImage(intent.getStringExtra(ChatService.IMAGE_READY), 0, 0, System.currentTimeMillis() / 1000,messageReplyId );
                        if (mConnection.isConnected()) {
                            mConnection.sendTextMessage(readyImage);
                        }
                    } else {
                        final String imagePath = intent.getStringExtra(ChatService.IMAGE);
                        final long messageReplyId=intent.getLongExtra("replyId",-1);
                        Glide.with(getApplicationContext())
                                .load(imagePath)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                        // The constructor takes height first, then width.
                                        new AsynkStringEncode(resource.getHeight(), resource.getWidth(),messageReplyId).execute(resource);
                                    }
                                });
                    }
                    break;
                case CITY_CONNECT:
                    final int cityId = intent.getIntExtra(CITY_ID, 0);
                    if (mConnection.isConnected()) {
                        mConnection.sendTextMessage(mPacker.connectToCity(cityId));
                    } else {
                        // Only the latest city is kept. A second join before the socket opens
                        // replaces the first.
                        pendingCityId = cityId;
                    }
                    break;
                case CITY_DISCONNECT:
                    final int cityIdForDis = intent.getIntExtra(CITY_ID, 0);
                    if (mConnection.isConnected()) {
                        mConnection.sendTextMessage(mPacker.disconnectToCity(cityIdForDis));
                    }
                    break;

            }
        }
        // The system does not restart the service after killing it, so isInChat, pendingCityId and
        // tries are not restored.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void connectToSocketForBooking() {
        final String userId = String.valueOf(Prefs.getMyId(getApplicationContext()));
        final String data = createData(userId);
        // The token is SecureUtils.encryptSH1 applied to the {"user_id": id} JSON. It travels in
        // the socket URL together with the user id.
        final String dataSH1 = SecureUtils.encryptSH1(data);
        final String url = SocketUtils.getSocketUrlForBooking(userId, dataSH1);
        try {
            mConnection.connect(url, new WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    // The URL carries the signed auth token, so it is not logged
                    Log.d(TAG, "Status: Connected");
                    ChatWrapper.updateConnection(true);
                    // Sends the queued city join once the socket opens, then clears it.
                    if (pendingCityId != 0) {
                        mConnection.sendTextMessage(mPacker.connectToCity(pendingCityId));
                        pendingCityId = 0;
                    }
                }

                @Override
                public void onTextMessage(String payload) {
                    Log.d(TAG, "Got echo: " + payload);
                    mParser.handlePayload(payload);
                }

                @Override
                public void onClose(int code, String reason) {
                    Log.d(TAG, "Connection lost. code: " + code + " reason: " + reason);
                    ChatWrapper.updateConnection(false);
                    if (isInChat) {
                        // tries values 0, 1 and 2 each trigger an immediate reconnect, so there
                        // are three in a row. The fourth close posts one more reconnect to the
                        // main thread after 15 s and resets the counter. tries is not reset when a
                        // connection opens, so the count carries across sessions.
                        if (tries <= 2) {
                            tries++;
                            mConnection.reconnect();
                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                tries = 0;
                                mConnection.reconnect();
                            }, 15000);
                        }
                    }
                }
            });
        } catch (WebSocketException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Counts reconnect attempts. Only onClose reads and changes it.
     */
    private int tries;

    /**
     * Returns an empty string if building the JSON fails.
     */
    private String createData(String userId) {
        String data = "";
        try {
            final JSONObject json = new JSONObject();
            json.put("user_id", userId);
            data = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Compresses a Bitmap to JPEG at quality 70 and Base64-encodes it on a background thread. It
     * then packs and sends the result with the size and reply id given to the constructor.
     */
    private class AsynkStringEncode extends AsyncTask<Bitmap, Object, String> {
        private int height;
        private int width;
        private long replyId;

        AsynkStringEncode(int height, int width,long replyId) {
            this.height = height;
            this.width = width;
            this.replyId=replyId;
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            params[0].compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Base64.DEFAULT inserts line breaks into the encoded string.
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            final String packedMessage = mPacker.packImage(res, height, width, System.currentTimeMillis() / 1000,replyId);
            // The image is sent only if the socket is still connected when encoding ends;
            // otherwise it is dropped.
            if (mConnection.isConnected()) {
                mConnection.sendTextMessage(packedMessage);
            }
        }
    }
}
