/*
 * Keeps one websocket connection in a started Android service and relays its events to RxJava
 * observers through a static PublishSubject. Callers send ChatAction values in Intent extras: OPEN
 * connects or re-announces an open connection, CLOSE disconnects, and SEND_MESSAGE writes text.
 * Incoming frames are parsed on a new thread by ChatResponseParser and re-emitted on the main
 * thread. On close the subject is completed and replaced, so observers must subscribe again for
 * the next connection.
 */
package hubble.bubble.chat.order_table;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import hubble.bubble.chat.ChatAction;
import hubble.bubble.utils.Prefs;
import hubble.bubble.utils.SecureUtils;
import hubble.bubble.utils.SocketUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class ChatServiceRX extends Service {
    public final static String ACTION = "serv_action";
    private static final String TAG = "ChatService";

    /**
     * Shared by every caller through subscribeOnSocket; it is reassigned in onClose, so a
     * Subscription only covers the connection it was made during.
     */
    static PublishSubject<ChatResponse> publishSubject = PublishSubject.create();
    private final WebSocketConnection mConnection = new WebSocketConnection();

    public static Subscription subscribeOnSocket(Observer<ChatResponse> sub) {
        return publishSubject == null ? null : publishSubject.subscribe(sub);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all handling and returns the incoming flags unchanged.
        if (intent != null) {
            ChatAction action = (ChatAction) intent.getSerializableExtra(ACTION);
            switch (action) {
                case OPEN:
                    if (!mConnection.isConnected()) {
                        connectToSocketForBooking();
                    } else {
                        // Already connected: emit OPEN_CONNECTION again so observers that
                        // subscribed late still learn the socket is up.
                        publishSubject.onNext(new ChatResponse(ResponseType.OPEN_CONNECTION.ordinal(), null));
                    }
                    break;
                case CLOSE:
                    if (mConnection.isConnected()) {
                        mConnection.disconnect();
                    }
                    break;
                case SEND_MESSAGE:
                    // The message is dropped silently when no connection is open.
                    String message = intent.getStringExtra("message");
                    if (mConnection.isConnected()) {
                        mConnection.sendTextMessage(message);
                    }
                    break;
            }
            // The return value is replaced with the one from Service.onStartCommand.
            flags = super.onStartCommand(intent, flags, startId);
        }
        return flags;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void connectToSocketForBooking() {
        // The URL is built from the stored user id and the result of passing the JSON {"user_id":
        // id} through SecureUtils.encryptSH1.
        final String userId = String.valueOf(Prefs.getMyId(getApplicationContext()));
        String data = createData(userId);
        String dataSH1 = SecureUtils.encryptSH1(data);
        final String url = SocketUtils.getSocketUrlForBooking(userId, dataSH1);
        try {
            mConnection.connect(url, new WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    Log.d(TAG, "Status: Connected to " + url);
                    // OPEN_CONNECTION carries no data.
                    publishSubject.onNext(new ChatResponse(ResponseType.OPEN_CONNECTION.ordinal(), null));
                }

                @Override
                public void onTextMessage(final String payload) {
                    Log.d(TAG, "Got echo: " + payload);
                    //Parsing on another thread
                    Observable.just(payload)
                            .subscribeOn(Schedulers.newThread())
                            .filter(s -> !TextUtils.isEmpty(s))
                            .map(response -> {
                                ChatResponse result = null;
                                try {
                                    result = new ChatResponseParser().parseResponse(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return result;
                            })
                            .filter(chatResponse -> chatResponse != null)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(o -> publishSubject.onNext(o));

                }

                @Override
                public void onClose(int code, String reason) {
                    Log.d(TAG, "Connection lost." + code + " " + reason);
                    // A completed PublishSubject ignores later onNext calls, so a fresh subject is
                    // created for the next connection.
                    publishSubject.onCompleted();
                    publishSubject = PublishSubject.create();
                }
            });
        } catch (WebSocketException e) {
            // A failed connect is only logged; observers receive no event.
            Log.d(TAG, e.toString());
        }
    }

    private String createData(String userId) {
        String result = "";
        try {
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            result = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
