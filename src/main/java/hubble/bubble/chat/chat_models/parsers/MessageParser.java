/*
 * Takes one raw server payload, finds its city and message type, and writes the result to the
 * default Realm. History batches are parsed by ChatHistoryParser and stored in one synchronous
 * transaction. Single messages are parsed by ChatMessageParser and stored asynchronously. System
 * messages addressed to this user's own id are skipped. For other messages, any local copy matched
 * by request_id is deleted first.
 */
package hubble.bubble.chat.chat_models.parsers;

import android.content.Context;

import hubble.bubble.chat.ChatHistoryParser;
import hubble.bubble.chat.ChatMessageParser;
import hubble.bubble.chat.chat_models.Message;
import hubble.bubble.utils.Prefs;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {

    private Context mContex;
    private long userId;

    public MessageParser(Context context) {
        this.mContex = context;
        // Read once here, so a Prefs id change after construction is not seen by the parsers; the
        // system-message check re-reads Prefs.
        userId = Prefs.getMyId(context);
    }

    public void handlePayload(String payload) {

        try {
            JSONObject jsonObject = new JSONObject(payload);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            int type = dataObject.getInt("type");
            // Example: "to" of "city_12" gives 12; "to" of "345" with "from" of "city_7" gives 7.
            int cityId = getCityId(jsonObject);

            Realm realm = Realm.getDefaultInstance();
            switch (type) {
                case MessagePacker.TYPE_HISTORY: {
                    // History runs synchronously, so the whole batch is written before
                    // handlePayload continues.
                    realm.executeTransaction(transactionRealm -> {
                        ArrayList<Message> messages = new ChatHistoryParser(mContex, userId, cityId).parseChatHistory(dataObject);
                        transactionRealm.copyToRealmOrUpdate(messages);
                    });
                    break;
                }
                case MessagePacker.TYPE_SYSTEM: {
                    // A system packet whose "to" equals this user's id as a string is ignored.
                    if (!String.valueOf(Prefs.getMyId(mContex)).equals(jsonObject.getString("to"))) {
                        realm.executeTransactionAsync(transactionRealm -> {
                            Message message = new ChatMessageParser(userId, cityId).parseMessage(jsonObject, false);
                            transactionRealm.copyToRealmOrUpdate(message);
                        });
                    }
                    break;
                }
                default:
                    // Deleting first and then inserting replaces the optimistic copy saved by
                    // MessagePacker with the server's version, whose id may differ.
                    realm.executeTransactionAsync(transactionRealm -> {
                        Message message = new ChatMessageParser(userId, cityId).parseMessage(jsonObject, false);
                        if(jsonObject.has("request_id")) {
                            // A request_id that is not numeric gives -1, which matches only a
                            // message whose createdDate is -1.
                            long request_id = jsonObject.optLong("request_id",-1);
                            Message messageToDelete =transactionRealm.where(Message.class)
                                    .equalTo("createdDate", request_id).findFirst();
                            if(messageToDelete!=null)
                                messageToDelete.deleteFromRealm();
                        }
                        transactionRealm.copyToRealmOrUpdate(message);
                    });
                    break;

            }
            realm.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the city from "to" when it contains "city_", otherwise from "from". Removing "city_"
     * must leave only digits, or parseInt throws.
     */
    private int getCityId(JSONObject jsonObject) throws JSONException {
        int cityId;
        if (jsonObject.getString("to").contains("city_")) {
            cityId = Integer.parseInt(jsonObject.getString("to").replace("city_", ""));
        } else {
            cityId = Integer.parseInt(jsonObject.getString("from").replace("city_", ""));
        }
        return cityId;
    }
}
