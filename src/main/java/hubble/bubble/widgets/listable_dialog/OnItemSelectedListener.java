/*
 * Receives a chosen item together with its position in the list.
 */
package hubble.bubble.widgets.listable_dialog;

public interface OnItemSelectedListener<T> {
    void onItemSelectedListener(T item, int position);
}
