/*
 * A plain mutable holder of a long id, a name and a checked flag, all set through setters. Unlike
 * Taste, it is not Parcelable.
 */
package hubble.bubble.models;

public class TasteItem {
    private long id;
    private String name;
    private boolean checked;

    public TasteItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
