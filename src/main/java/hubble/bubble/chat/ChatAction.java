/*
 * Commands that ChatService reads from its ACTION intent extra.
 */
package hubble.bubble.chat;

public enum ChatAction {
    OPEN,
    CITY_CONNECT,
    CLOSE,
    SEND_MESSAGE,
    SEND_IMAGE,
    STATUS,
    CITY_DISCONNECT;
}
