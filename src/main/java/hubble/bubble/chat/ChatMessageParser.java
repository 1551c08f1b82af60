/*
 * Builds a Message from one chat packet shaped as {from, to, data}, where data.type selects a
 * parser for that type. The userId given at construction decides whether a text or image message
 * is outgoing or incoming. Every message gets the cityId given at construction. A reply nested
 * under data.reply is parsed again through parseMessage with isReply set. A missing field or an
 * unknown type makes the whole result null instead of throwing.
 */
package hubble.bubble.chat;

import hubble.bubble.chat.chat_models.Message;
import hubble.bubble.chat.chat_models.parsers.MessagePacker;
import hubble.bubble.db.ChatWrapper;
import hubble.bubble.models.ChatUser;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageParser {

    private long userId;
    private int cityId;

    public ChatMessageParser(long userId, int cityId) {
        this.userId = userId;
        this.cityId = cityId;
    }

    /**
     * Returns null for null input or any parse error, so callers must check the result.
     */
    public Message parseMessage(JSONObject json, boolean isReply) {
        Message message = null;
        if (json == null) {
            return null;
        }
        try {

            final JSONObject data = json.getJSONObject("data");
            final String from = json.getString("from");
            final String to = json.getString("to");
            final int type = data.getInt("type");
            final long createdDate = data.getLong("created");

            message = new Message();
            message.setFrom(from);
            message.setTo(to);
            message.setType(type);
            message.setCreatedDate(createdDate);
            message.setCityId(cityId);

            parseMessageByType(data, message, type);
            message.setReply(isReply);
            if (isReply) {
                // The reply's id is shifted by a random int, which can be negative or zero. This
                // keeps it apart from the same message parsed on its own, but the id differs each
                // time the same packet is parsed.
                final long id = message.getId() + new Random().nextInt();
                message.setId(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = null;
        }
        return message;
    }

    private void parseMessageByType(JSONObject json, Message message, int type) throws Exception {
        switch (type) {
            case MessagePacker.TYPE_MESSAGE:
                parseTextMessage(json, message);
                break;
            case MessagePacker.TYPE_STATUS:
                parseStatusMessage(json, message);
                break;
            case MessagePacker.TYPE_IMAGE:
                parseImageMessage(json, message);
                break;
            case MessagePacker.TYPE_SYSTEM:
                parseSystemMessage(json, message);
                break;
            default:
                // An unknown type code throws, so parseMessage returns null.
                throw new JSONException((String) null);
        }
    }

    private void parseTextMessage(JSONObject json, Message message) throws Exception {
        final String text = json.getString("message");
        final ChatUser chatUser = parseUser(json);
        if (chatUser == null) {
            throw new JSONException("no user");
        }
        final long id = json.getLong("id");
        int direction = userId == chatUser.getId() ? ChatAdapter.DIRECTION_OUTGOING : ChatAdapter.DIRECTION_INCOMING;
        if (json.has("reply")) {
            final JSONObject replyJson = json.getJSONObject("reply");
            // With a reply present, the reply direction replaces the plain one. A text reply sent
            // by this user becomes DIRECTION_OUTGOING_REPLY, not DIRECTION_OUTGOING. The nested
            // message may be null if it fails to parse.
            direction = userId == chatUser.getId() ? ChatAdapter.DIRECTION_OUTGOING_REPLY : ChatAdapter.DIRECTION_INCOMING_REPLY;
            final Message replyMessage = parseMessage(replyJson, true);
            message.setReplyMessage(replyMessage);
        }
        message.setDirection(direction);
        message.setId(id);
        // Only text messages go through ChatWrapper.encodeUtf. System message text is stored as
        // received.
        message.setText(ChatWrapper.encodeUtf(text));
        message.setUser(chatUser);
    }


    private void parseImageMessage(JSONObject json, Message message) throws Exception {
        final JSONObject messageJson = json.getJSONObject("message");
        final String path = messageJson.getString("url");
        final int width = messageJson.getInt("width");
        final int height = messageJson.getInt("height");
        final long id = json.getLong("id");
        final ChatUser chatUser = parseUser(json);
        if (chatUser == null) {
            throw new JSONException("no user");
        }
        int direction = userId == chatUser.getId() ? ChatAdapter.DIRECTION_OUTGOING_IMG : ChatAdapter.DIRECTION_INCOMING_IMG;
        if (json.has("reply")) {
            final JSONObject replyJson = json.getJSONObject("reply");
            // An image that carries a reply also takes the reply direction, in place of the IMG
            // variants.
            direction = userId == chatUser.getId() ? ChatAdapter.DIRECTION_OUTGOING_REPLY : ChatAdapter.DIRECTION_INCOMING_REPLY;
            final Message replyMessage = parseMessage(replyJson, true);
            message.setReplyMessage(replyMessage);
        }
        message.setDirection(direction);
        message.setId(id);
        message.setImgPath(path);
        message.setImageWidth(width);
        message.setImageHeight(height);
        message.setUser(chatUser);
    }

    private void parseStatusMessage(JSONObject json, Message message) throws JSONException {
        final int type = json.getInt("type_status");
        final int placeId = json.getInt("place_id");
        // Status entries read no id from the packet. The negated creation time is used instead, so
        // two statuses created in the same second share an id.
        final long id = message.getCreatedDate() * -1;
        final ChatUser chatUser = parseUser(json);
        if (chatUser == null) {
            throw new JSONException("no user");
        }
        message.setDirection(ChatAdapter.DIRECTION_STATUS_NOTIF);
        message.setStatusType(type);
        message.setPlaceId(placeId);
        message.setUser(chatUser);
        message.setId(id);
    }

    /**
     * System entries need no user and are always shown as USER_MOVEMENT_IN_CHAT.
     */
    private void parseSystemMessage(JSONObject json, Message message) throws JSONException {
        final String text = json.getString("message");
        final long id = message.getCreatedDate() * -1;
        message.setDirection(ChatAdapter.USER_MOVEMENT_IN_CHAT);
        message.setText(text);
        message.setId(id);
    }

    private ChatUser parseUser(JSONObject json) throws JSONException {
        ChatUser chatUser = null;
        if (json == null) {
            return null;
        }
        JSONObject userJson = null;
        // "user" may be an object or an array holding one. json.get throws if the key is missing.
        // An empty array, JSON null or any other value type gives null, which the callers turn
        // into a "no user" error.
        final Object userObject = json.get("user");
        if (userObject != null) {
            if (userObject instanceof JSONArray) {
                JSONArray userArray = (JSONArray) userObject;
                if (userArray.length() == 0) {
                    return chatUser;
                }
                userJson = userArray.getJSONObject(0);
            }
            if (userObject instanceof JSONObject) {
                userJson = (JSONObject) userObject;
            }
            if (userJson != null) {
                // All four user fields are required, and a missing one throws. This local userId
                // shadows the field.
                final long userId = userJson.getLong("id");
                final String userName = userJson.getString("username");
                final String userImage = userJson.getString("image");
                final int userHookagh = userJson.getInt("count_hookah");
                chatUser = new ChatUser();
                chatUser.setId(userId);
                chatUser.setName(userName);
                chatUser.setImageUrl(userImage);
                chatUser.setHookahCount(userHookagh);
            }
        }
        return chatUser;
    }

}
