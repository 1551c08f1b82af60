/*
 * Base for the spinners' list adapters; it adds the package-private hook through which a chosen
 * row is reported.
 */
package hubble.bubble.widgets.listable_dialog;

import android.widget.BaseAdapter;

import hubble.bubble.utils.common_interfaces.Listable;

public abstract class ListableBaseAdapter<T extends Listable> extends BaseAdapter {
    abstract void setOnClickListener(OnItemSelectedListener<T> listener);
}
