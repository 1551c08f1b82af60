package hubble.bubble.models;

import hubble.bubble.utils.common_interfaces.Listable;

/**
 * A list entry that is only a label; its id is derived from the label.
 */
public class ListableObject implements Listable {
    private String label;
    private boolean checked;

    public ListableObject(String label) {
        this.label = label;
    }

    @Override
    public int getId() {
        return label.hashCode();
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
