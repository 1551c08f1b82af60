/*
 * Builds the JSON strings sent to the chat server: text, image, city connect and disconnect, and
 * place status. Each packet has the same outer shape of action, from, "to" set to "city_" plus the
 * city id, a data object, a request_id and a hash. The text and image packers also save a local
 * copy through ChatWrapper. The city id comes from Prefs, and connectToCity and disconnectToCity
 * overwrite it. On JSONException every method returns an empty string.
 */
package hubble.bubble.chat.chat_models.parsers;

import android.content.Context;

import hubble.bubble.db.ChatWrapper;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.User;
import hubble.bubble.utils.Prefs;
import hubble.bubble.utils.SecureUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePacker {

    /**
     * Codes written into data.type; MessageParser switches on TYPE_HISTORY and TYPE_SYSTEM, and
     * handles every other code as a plain message.
     */
    public static final String ACTION_CHAT = "chat";
    public static final int TYPE_CONNECT = 0;
    public static final int TYPE_DISCONNECT = 1;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_HISTORY = 3;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_SYSTEM = 5;
    public static final int TYPE_STATUS = 6;

    private Context mContext;

    public MessagePacker(Context context) {
        this.mContext = context;
    }

    /**
     * createdData doubles as request_id, so the server echo can be matched to the saved local
     * copy; a replyId of -1 means "not a reply" and omits reply_id.
     */
    public String packTextMessage(String text, long createdData, long replyId) {
        String result = "";
        try {
            // Sender and target city are read from Prefs on each call, so they follow the latest
            // connectToCity.
            long from = Prefs.getMyId(mContext);
            int cityId = Prefs.getChatCityId(mContext);

            JSONObject messageObject = new JSONObject();
            messageObject.put("action", ACTION_CHAT);
            messageObject.put("from", from);
            messageObject.put("to", "city_"+cityId);

            JSONObject dataObject = new JSONObject();
            dataObject.put("type", TYPE_MESSAGE);
            dataObject.put("message", ChatWrapper.decodeUtf(text));
            if (replyId != -1)
                dataObject.put("reply_id", replyId);
            messageObject.put("data", dataObject);
            messageObject.put("request_id", createdData);

            // The hash is an SH1 of the packet serialized before the hash key exists. It must stay
            // after every other put and before the hash put, or the digest covers a different set
            // of fields.
            String hash = SecureUtils.encryptSH1(messageObject.toString());
            messageObject.put("hash", hash);


            //Save Message
            User user = ProfileWrapper.getMyProfile(mContext);
            // Stores the outgoing message locally right away. When the server echoes it,
            // MessageParser's default branch deletes the row whose createdDate equals the echoed
            // request_id.
            ChatWrapper.sendTextMessage(user.getId(), user.getName(), user.getAvaPath(), createdData, text, ACTION_CHAT, cityId, TYPE_MESSAGE, replyId);

            // Reached only when no JSONException was thrown; otherwise the method returns the
            // empty string set at the start.
            result = messageObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The packet carries imgPath as the message, while the local save gets width and height but
     * not the path.
     */
    public String packImage(String imgPath, int height, int width, long createdData, long replyId) {
        String result = "";
        try {
            long from = Prefs.getMyId(mContext);
            int cityId = Prefs.getChatCityId(mContext);

            JSONObject messageObject = new JSONObject();
            messageObject.put("action", ACTION_CHAT);
            messageObject.put("from", from);
            messageObject.put("to", "city_"+cityId);

            JSONObject dataObject = new JSONObject();
            dataObject.put("type", TYPE_IMAGE);
            dataObject.put("message", imgPath);
            messageObject.put("data", dataObject);
            // reply_id is added after dataObject is already inside messageObject, and it still
            // appears in the output because the same object is referenced and not copied.
            if (replyId != -1)
                dataObject.put("reply_id", replyId);
            messageObject.put("request_id", createdData);

            String hash = SecureUtils.encryptSH1(messageObject.toString());
            messageObject.put("hash", hash);

            //Save Message
            User user = ProfileWrapper.getMyProfile(mContext);
            ChatWrapper.sendImagetMessage(user.getId(), user.getName(), user.getAvaPath(), createdData, width, height, ACTION_CHAT, cityId, TYPE_IMAGE,replyId);

            result = messageObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stores cityId in Prefs before building, so later text, image and status packets address this
     * city.
     */
    public String connectToCity(int cityId) {
        String result = "";
        try {
            long from = Prefs.getMyId(mContext);
            Prefs.setChatCityId(mContext, cityId);

            JSONObject messageObject = new JSONObject();
            messageObject.put("action", ACTION_CHAT);
            messageObject.put("from", from);
            messageObject.put("to", "city_"+cityId);

            JSONObject dataObject = new JSONObject();
            dataObject.put("type", TYPE_CONNECT);
            // Asks for messages after the newest one held locally for this city, up to 1000; the
            // reply presumably arrives as a TYPE_HISTORY payload.
            dataObject.put("last_id", ChatWrapper.getLastMessageIdInCity(cityId));
            dataObject.put("limit", 1000);
            messageObject.put("data", dataObject);
            // Unlike the message packets, request_id here is the string "0" rather than a
            // timestamp.
            messageObject.put("request_id", String.valueOf(TYPE_CONNECT));

            String hash = SecureUtils.encryptSH1(messageObject.toString());
            messageObject.put("hash", hash);

            result = messageObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Also writes cityId to Prefs, so the city left becomes the stored chat city.
     */
    public String disconnectToCity(int cityId) {
        String result = "";
        try {
            long from = Prefs.getMyId(mContext);
            Prefs.setChatCityId(mContext, cityId);

            JSONObject messageObject = new JSONObject();
            messageObject.put("action", ACTION_CHAT);
            messageObject.put("from", from);
            messageObject.put("to", "city_"+cityId);

            JSONObject dataObject = new JSONObject();
            dataObject.put("type", TYPE_DISCONNECT);
            dataObject.put("last_id", ChatWrapper.getLastMessageIdInCity(cityId));
            // A limit of 0 requests no history on disconnect; request_id becomes the string "1".
            dataObject.put("limit", 0);
            messageObject.put("data", dataObject);
            messageObject.put("request_id", String.valueOf(TYPE_DISCONNECT));

            String hash = SecureUtils.encryptSH1(messageObject.toString());
            messageObject.put("hash", hash);

            result = messageObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends a status for a place with no local save; createDate becomes the request_id.
     */
    public String sendMessageStatus(int placeId, int statusType, long createDate) {
        String result = "";
        try {
            long from = Prefs.getMyId(mContext);
            int cityId = Prefs.getChatCityId(mContext);

            JSONObject messageObject = new JSONObject();
            messageObject.put("action", ACTION_CHAT);
            messageObject.put("from", from);
            messageObject.put("to", "city_" + cityId);

            JSONObject dataObject = new JSONObject();
            dataObject.put("type", TYPE_STATUS);
            dataObject.put("type_status", statusType);
            dataObject.put("place_id", placeId);

            messageObject.put("data", dataObject);

            messageObject.put("request_id", createDate);

            String hash = SecureUtils.encryptSH1(messageObject.toString());
            messageObject.put("hash", hash);


            result = messageObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
