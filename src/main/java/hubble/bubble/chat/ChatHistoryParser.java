/*
 * Turns a chat history JSON payload into a list of Message objects for one city. Each entry under
 * "history" goes through ChatMessageParser, and entries it rejects are skipped. A synthetic
 * date-divider entry is added when a message's date is earlier than the tracked one. The tmpDate
 * field holds that tracked date and is kept between calls on the same instance.
 */
package hubble.bubble.chat;

import android.content.Context;

import hubble.bubble.chat.chat_models.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatHistoryParser {

    private long userId;
    private int cityId;
    /**
     * The creation time, in seconds, of the message that last moved the divider boundary. Zero
     * means no message has been seen yet.
     */
    private long tmpDate;

    private Context context;

    public ChatHistoryParser(Context context, long userId, int cityId) {
        this.userId = userId;
        this.cityId = cityId;
        this.context = context;
    }

    public ArrayList<Message> parseChatHistory(final JSONObject dataJson) {
        final ArrayList<Message> messages = new ArrayList<>();
        ChatMessageParser parser = new ChatMessageParser(userId, cityId);
        try {
            final JSONArray array = dataJson.getJSONArray("history");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject item = array.getJSONObject(i);
                    if (item != null) {
                        final Message message = parser.parseMessage(item,false);
                        if (message != null) {
                            messages.add(message);
                            long createdDate = message.getCreatedDate();
                            // The first parsed message only sets tmpDate and never gets a divider.
                            // Later messages that dateChecker finds earlier get a divider added
                            // right after them, and the boundary moves to their date.
                            if (tmpDate == 0)
                                tmpDate = createdDate;
                            else if (dateChecker(tmpDate, createdDate,context))
                            {
                                messages.add(addTimeDivider(context, cityId, createdDate));
                                tmpDate=createdDate;

                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }


    /**
     * Timestamps are in seconds, hence the factor of 1000. Year and day-of-year are compared
     * separately. A second date with a smaller day-of-year returns true even if its year is later.
     */
    private boolean dateChecker(long firstDate, long secondDate, Context context) {
        Calendar second = Calendar.getInstance(context.getResources().getConfiguration().locale);
        Calendar first = Calendar.getInstance(context.getResources().getConfiguration().locale);

        second.setTimeInMillis(secondDate * 1000);
        first.setTimeInMillis(firstDate * 1000);

        if (second.get(Calendar.YEAR) < first.get(Calendar.YEAR) || second.get(Calendar.DAY_OF_YEAR) < first.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else return false;
    }

    private Message addTimeDivider(Context context, int cityId, long createdDate) {
        Message message = new Message();

        // The negated timestamp becomes the id, the same scheme ChatMessageParser uses for status
        // and system entries. Dividers with equal timestamps share an id.
        message.setId(createdDate * (-1));
        message.setCreatedDate(createdDate);
        message.setText(getDisplayDate(createdDate));
        message.setCityId(cityId);
        message.setDirection(ChatAdapter.TIME_DIVIDER);

        return message;
    }

    /**
     * Gives the day of month, the full month name and the year in the default locale. In an
     * English locale, day 3 of the third month reads "3 March" followed by the year.
     */
    private static String getDisplayDate(long time) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(time * 1000);
        return calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + calendar.get(Calendar.YEAR);
    }
}
