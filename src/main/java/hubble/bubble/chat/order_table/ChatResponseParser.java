/*
 * Turns one socket text frame into a ChatResponse: parseResponse reads the "action" string and the
 * "data" object, parseData picks the response type from the action, and parseOrderData builds an
 * OrderResponse for order messages. The type is stored in the responseType field as a side effect
 * of parseData, so parseData must run before the ChatResponse is built.
 */
package hubble.bubble.chat.order_table;

import hubble.bubble.order_table.OrderStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatResponseParser {

    /**
     * Stays -1 when the action is neither "orderTable" nor "Chat", and keeps the last value if one
     * instance parses several frames.
     */
    private int responseType = -1;

    public ChatResponse parseResponse(String response) throws JSONException {
        JSONObject jObj = new JSONObject(response);
        String action = jObj.getString("action");
        JSONObject jData = jObj.getJSONObject("data");
        Object data = parseData(action, jData);
        ChatResponse result = new ChatResponse(responseType, data);
        return result;
    }

    private Object parseData(String action, JSONObject jData) throws JSONException {
        Object data = null;
        if (jData == null) {
            return data;
        } else {
            switch (action) {
                case "orderTable":
                    responseType = ResponseType.ORDER.ordinal();
                    data = parseOrderData(jData);
                    break;
                case "Chat":
                    // Chat frames only set the type; the returned data stays null.
                    responseType = ResponseType.CHAT.ordinal();
                    break;
            }
        }
        return data;
    }

    private Object parseOrderData(JSONObject jData) throws JSONException {
        OrderResponse result = new OrderResponse();
        String payUrl, resultUrl, data, signature;
        int status = jData.getInt("status");
        // The four payment fields are read only when the status equals the in-progress ordinal; if
        // any of them is absent, getString throws and the whole parse fails.
        if (status == OrderStatus.STATUS_IN_PROGRESS.ordinal()) {
            payUrl = jData.getString("pay_url");
            resultUrl = jData.getString("result_url");
            data = jData.getString("data");
            signature = jData.getString("signature");
            result.setData(data);
            result.setSignature(signature);
            result.setPayUrl(payUrl);
            result.setResultUrl(resultUrl);
        }
        // Status is always set, so a non-in-progress order carries just its status.
        result.setStatus(status);

        return result;
    }
}
