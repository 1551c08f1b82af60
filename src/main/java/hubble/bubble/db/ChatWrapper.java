/*
 * Writes outgoing chat messages, status notices and the connection state into the default Realm,
 * and reads back the newest message of a city. Each of the three send methods looks up a Message
 * by its createdDate and creates one with a negated id when none exists. It then attaches the
 * sender's ChatUser, creating that user from the given name and avatar if missing, and fills in
 * the fields for its kind of message. The text write runs as a blocking transaction, while the
 * image, status, connection and delete writes run asynchronously on a background thread. Two
 * helpers convert strings to and from Base64 over their UTF-8 bytes.
 */
package hubble.bubble.db;

import android.util.Base64;

import hubble.bubble.chat.ChatAdapter;
import hubble.bubble.chat.chat_models.ConnectionModel;
import hubble.bubble.chat.chat_models.Message;
import hubble.bubble.models.ChatUser;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.UnsupportedEncodingException;

public class ChatWrapper {
    private static final String CHAT_LIST = "chat_list";
    private static final String MESS_LIST = "mess_list";

    /**
     * Field name used as a Realm query key for both Message and ChatUser lookups.
     */
    public static final String ID = "id";

    /**
     * createdDate acts as the local key of an outgoing message: the requestedId passed to each
     * send method is stored here and searched for on later calls.
     */
    public static final String DATE = "createdDate";
    public static final String CITY_ID = "cityId";

    /**
     * Blocking write of an outgoing text message; it returns only after the transaction commits. A
     * replyId of -1 means no reply. Any other value links the message with that id, and the link
     * is null if no such message exists; it also switches the direction to the outgoing-reply
     * kind.
     */
    public static void sendTextMessage(final long myId, final String myName, final String myAva, long requestedId, final String chatMessage, final String action, final int cityId, final int type, long replyId) {
        Realm.getDefaultInstance().executeTransaction(realm -> {
            Message message;
            // Looking up by createdDate lets a repeated call with the same requestedId update the
            // earlier row rather than add a second one. A new row gets id -requestedId, so
            // requestedId 42 gives id -42.
            Message dbMessage = realm.where(Message.class).equalTo(DATE, requestedId).findFirst();
            if (dbMessage == null) {
                message = new Message();
                message.setCreatedDate(requestedId);
                message.setId(-1 * requestedId);
            } else {
                message = dbMessage;
            }

            // The sender is reused when present, so myName and myAva are stored only the first
            // time this id is seen and never refresh an existing user.
            ChatUser user = realm.where(ChatUser.class).equalTo(ID, myId).findFirst();
            if (user == null) {
                ChatUser newUser = new ChatUser();
                newUser.setId(myId);
                newUser.setName(myName);
                newUser.setImageUrl(myAva);
                user = realm.copyToRealmOrUpdate(newUser);
            }

            if (replyId != -1) {
                Message replyMessage = realm.where(Message.class).equalTo(ID, replyId).findFirst();
                message.setReplyMessage(replyMessage);
            }

            message.setUser(user);
            message.setAction(action);
            message.setCityId(cityId);
            message.setType(type);
            message.setDirection(replyId != -1 ? ChatAdapter.DIRECTION_OUTGOING_REPLY : ChatAdapter.DIRECTION_OUTGOING);
            message.setText(chatMessage);

            // A new message is still unmanaged at this point, so this copy is what stores it; for
            // a found message it writes the same managed row back.
            realm.copyToRealmOrUpdate(message);
        });
    }

    /**
     * Asynchronous image variant: the transaction runs on a background thread and the method
     * returns at once. It stores the image dimensions and no text, and the direction is always the
     * image kind, even when replyId links a reply.
     */
    public static void sendImagetMessage(final long myId, final String myName, final String myAva, long requestedId, int width, int height, final String action, final int cityId, final int type, long replyId) {
        Realm.getDefaultInstance().executeTransactionAsync(realm -> {
            Message message;
            Message dbMessage = realm.where(Message.class).equalTo(DATE, requestedId).findFirst();
            if (dbMessage == null) {
                Message newMessage = new Message();
                newMessage.setCreatedDate(requestedId);
                newMessage.setId(-1 * requestedId);
                // Unlike the text write, the new message is made managed before its fields are
                // set. Every setter below then writes straight into the transaction, so no final
                // copy is needed.
                message = realm.copyToRealmOrUpdate(newMessage);
            } else {
                message = dbMessage;
            }

            ChatUser user = realm.where(ChatUser.class).equalTo(ID, myId).findFirst();
            if (user == null) {
                ChatUser newUser = new ChatUser();
                newUser.setId(myId);
                newUser.setName(myName);
                newUser.setImageUrl(myAva);
                user = realm.copyToRealmOrUpdate(newUser);
            }

            if (replyId != -1) {
                Message replyMessage = realm.where(Message.class).equalTo(ID, replyId).findFirst();
                message.setReplyMessage(replyMessage);
            }

            message.setUser(user);
            message.setAction(action);
            message.setCityId(cityId);
            message.setType(type);
            message.setDirection(ChatAdapter.DIRECTION_OUTGOING_IMG);
            message.setImageWidth(width);
            message.setImageHeight(height);
        });
    }

    /**
     * Status messages are also matched by createdDate. Like the text and image writes, a new one
     * gets the negated requestedId as its id.
     */
    public static void sendStatus(final long myId, final String myName, final String myAva, long requestedId, int placeId, int actionId, final String action, final int cityId, final int type) {
        // Runs asynchronously. placeId and actionId are stored in the placeId and statusType
        // fields, and no reply link or text is set.
        Realm.getDefaultInstance().executeTransactionAsync(realm -> {
            Message message;
            Message dbMessage = realm.where(Message.class).equalTo(DATE, requestedId).findFirst();
            if (dbMessage == null) {
                Message newMessage = new Message();
                newMessage.setCreatedDate(requestedId);
                newMessage.setId(-1 * requestedId);
                message = realm.copyToRealmOrUpdate(newMessage);
            } else {
                message = dbMessage;
            }

            ChatUser user = realm.where(ChatUser.class).equalTo(ID, myId).findFirst();
            if (user == null) {
                ChatUser newUser = new ChatUser();
                newUser.setId(myId);
                newUser.setName(myName);
                newUser.setImageUrl(myAva);
                user = realm.copyToRealmOrUpdate(newUser);
            }

            message.setUser(user);
            message.setAction(action);
            message.setCityId(cityId);
            message.setType(type);
            message.setPlaceId(placeId);
            message.setStatusType(actionId);
            message.setDirection(ChatAdapter.DIRECTION_STATUS_NOTIF);
        });
    }

    /**
     * Keeps a single ConnectionModel row keyed by the string "connection" and creates it on first
     * use. Both branches stamp the current time in milliseconds, so lastConnectTime records the
     * latest change of either kind, connecting or disconnecting.
     */
    public static void updateConnection(boolean isConnected) {
        Realm.getDefaultInstance().executeTransactionAsync(realm -> {
            ConnectionModel connectionModel = realm.where(ConnectionModel.class)
                    .equalTo("connectionData", "connection").findFirst();
            if (connectionModel == null) {
                connectionModel = new ConnectionModel();
                connectionModel.setConnectionData("connection");
            }
            if (isConnected) {
                connectionModel.setConnected(true);
                connectionModel.setLastConnectTime(System.currentTimeMillis());
            } else {
                connectionModel.setConnected(false);
                connectionModel.setLastConnectTime(System.currentTimeMillis());
            }

            realm.copyToRealmOrUpdate(connectionModel);
        });
    }

    public static void deleteMessage(long messageId) {
        Realm.getDefaultInstance().executeTransactionAsync(realm -> {
            // An id with no matching row is ignored.
            Message message = realm.where(Message.class).equalTo("id", messageId).findFirst();
            if (message != null) {
                message.deleteFromRealm();
            }
        });
    }

    /**
     * Reads on the calling thread, skips messages whose isReply is true, and sorts by createdDate,
     * newest first. A city with no such messages returns 0. Because locally created messages carry
     * negated ids, a newest message written with requestedId 7 yields -7.
     */
    public static long getLastMessageIdInCity(int cityId) {
        RealmResults<Message> messages = Realm.getDefaultInstance()
                .where(Message.class)
                .equalTo(CITY_ID, cityId)
                .equalTo("isReply", false)
                .findAllSorted(DATE, Sort.DESCENDING);
        return messages.size() > 0 ? messages.first().getId() : 0;
    }

    // Encodes the UTF-8 bytes of the string as Base64
    public static String decodeUtf(String string) {
        String text = "";
        try {
            // Base64.DEFAULT wraps its output, so the result ends with a line break: "hi" becomes
            // "aGk=" followed by a newline. On either caught exception the input is returned
            // unchanged; a null input throws from getBytes, and that is not caught.
            byte[] data = string.getBytes("UTF-8");
            text = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            text = string;
        }
        return text;
    }

    // Decodes Base64 into a UTF-8 string
    public static String encodeUtf(String string) {
        String text = "";
        try {
            // Input that is not valid Base64 makes decode throw IllegalArgumentException, and the
            // input is then returned as given. For example, "aGk=" decodes to "hi".
            byte[] byteArray = Base64.decode(string, Base64.DEFAULT);
            text = new String(byteArray, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            text = string;
        }
        return text;
    }
}
