/*
 * Read-only view of a message's id, type, direction and state, implemented by Message.
 */
package hubble.bubble.chat.chat_models;

public interface MessageBehavior {
    long getId();
    int getType();
    int getDirection();
    int getState();
}
