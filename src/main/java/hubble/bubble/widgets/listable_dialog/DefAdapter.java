/*
 * Adapter that shows each Listable item's label in a one-line platform row and sends row taps,
 * with the item and its position, to a listener set through setOnClickListener.
 */
package hubble.bubble.widgets.listable_dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hubble.bubble.utils.common_interfaces.Listable;

import java.util.List;

/**
 * Plain list of item labels without radio buttons. A row tap reports the item and its position.
 */
public class DefAdapter<T extends Listable> extends ListableBaseAdapter<T> {

    private List<T> mItems;
    private Context mContext;
    private OnItemSelectedListener<T> clickListener;

    public DefAdapter(List<T> items, Context ctx) {
        mItems = items;
        mContext = ctx;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the items' own getId values, not from their positions.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is passed in; the platform layout
            // provides the text1 TextView used below.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final T item = mItems.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getLabel());
        // Set on every bind, so a reused row reports its current item
        convertView.setOnClickListener(v -> clickListener.onItemSelectedListener(item, position));
        return convertView;
    }

    @Override
    void setOnClickListener(OnItemSelectedListener<T> listener) {
        // The row click handler calls this listener without a null check, so it must be set before
        // any row can be tapped.
        clickListener = listener;
    }
}
