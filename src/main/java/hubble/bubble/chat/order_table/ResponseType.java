/*
 * Kinds of ChatResponse; callers pass ordinal(), so reordering constants changes the emitted
 * integers.
 */
package hubble.bubble.chat.order_table;

public enum ResponseType {
    OPEN_CONNECTION,
    CLOSE_CONNECTION,
    ORDER,
    CHAT
}
