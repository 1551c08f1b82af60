/*
 * Realm-stored chat message that covers text, image, system and status entries, told apart by the
 * int type. Its id, type, direction and state are exposed through MessageBehavior. MessageParser
 * writes incoming messages here with copyToRealmOrUpdate. In its default branch it also deletes
 * the row whose createdDate matches a server echo's request_id.
 */
package hubble.bubble.chat.chat_models;

import hubble.bubble.models.ChatUser;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Message extends RealmObject implements MessageBehavior {
    private String action;
    /**
     * Realm primary key, so copyToRealmOrUpdate with an existing id replaces that row rather than
     * adding a second one.
     */
    @PrimaryKey
    private long id;
    /**
     * Holds codes such as the MessagePacker TYPE_ constants, for example 2 for text and 4 for
     * image.
     */
    private int type;
    private int direction;
    private String to;
    private String from;
    private String text;
    /**
     * Realm link to a stored ChatUser object rather than a plain id.
     */
    private ChatUser user;
    private String imgPath;
    /**
     * MessageParser looks this value up against an incoming request_id. A stored message whose
     * createdDate equals the echoed request_id is deleted before the server's version is written.
     */
    private long createdDate;
    private int state;
    private int cityId;
    private int imageHeight;
    private int imageWidth;
    private int statusType;
    private int placeId;
    /**
     * Realm link to another Message row, giving the message being replied to; isReply holds the
     * flag separately.
     */
    private Message replyMessage;
    private boolean isReply;
    /**
     * Realm needs a public no-argument constructor to build managed instances.
     */
    public Message() {
    }

    public boolean isReply() {
        return isReply;
    }

    public void setReply(boolean reply) {
        isReply = reply;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public ChatUser getUser() {
        return user;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }

    /**
     * The four overrides below satisfy MessageBehavior, so code that reads only id, type,
     * direction and state can work with that interface.
     */
    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getDirection() {
        return direction;
    }

    @Override
    public int getState() {
        return state;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public Message getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(Message replyMessage) {
        this.replyMessage = replyMessage;
    }
}
