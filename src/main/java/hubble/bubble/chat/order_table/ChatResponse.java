package hubble.bubble.chat.order_table;

/**
 * A parsed frame of the order socket: action is a ResponseType ordinal, data its payload (an
 * OrderResponse for ORDER, otherwise null).
 */
public class ChatResponse {
    private int action;
    private Object data;

    public ChatResponse(int responseType, Object data) {
        this.action = responseType;
        this.data = data;
    }

    public int getAction() {
        return action;
    }

    public Object getData() {
        return data;
    }
}
