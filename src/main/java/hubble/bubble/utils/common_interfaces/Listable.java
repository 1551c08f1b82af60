/*
 * Contract for list items with an id, a label and a settable checked flag.
 */
package hubble.bubble.utils.common_interfaces;

public interface Listable {
    int getId();
    String getLabel();
    boolean isChecked();
    void setChecked(boolean checked);
}
