/*
 * Realm-stored chat user whose primary key is id, so one id is one row. Every field has a getter
 * and a setter.
 */
package hubble.bubble.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ChatUser extends RealmObject {
    /**
     * Realm keeps primary keys unique; a plain insert of an existing id fails, while Realm's
     * update calls overwrite that row.
     */
    @PrimaryKey
    private long id;
    private String imageUrl;
    private String name;
    private int hookahCount;

    public ChatUser() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHookahCount() {
        return hookahCount;
    }

    public void setHookahCount(int hookahCount) {
        this.hookahCount = hookahCount;
    }
}
