/*
 * Shows each Listable as a row with its label and a radio button whose state comes from the item's
 * checked flag. Picking an unchecked row through the button or the title rewrites every item's
 * flag in a Realm transaction, redraws the list, and reports the item and position to the stored
 * listener. A tap on the row root reports the item without touching any flag.
 */
package hubble.bubble.widgets.listable_dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.utils.common_interfaces.Listable;
import hubble.bubble.widgets.ColorableRadioButton;
import hubble.bubble.widgets.FontTextView;

import io.realm.Realm;

import java.util.List;

public class RadioGroupAdapter<T extends Listable> extends ListableBaseAdapter {

    private List<T> mItems;
    private Context mContext;
    private OnItemSelectedListener<T> clickListener;
    private T selectedItem;
    private int selectedPosition;

    public RadioGroupAdapter(List<T> items, Context ctx) {
        mItems = items;
        mContext = ctx;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of failing.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's Listable id, not its position.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final T item = mItems.get(position);

        RadioGroupAdapter.ViewHolder viewHolder;
        // Inflates only for new rows; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.item_promotion_city, parent, false);

            viewHolder = new RadioGroupAdapter.ViewHolder();
            viewHolder.tvTitle = (FontTextView) convertView.findViewById(R.id.item_city_tv_name);
            viewHolder.radioButton = (ColorableRadioButton) convertView.findViewById(R.id.item_city_rb);
            viewHolder.llRoot = (LinearLayout) convertView.findViewById(R.id.prom_item_root);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RadioGroupAdapter.ViewHolder) convertView.getTag();
        }

        // Set on every bind, so a reused row reports its current item.
        // Tapping the title goes through the radio button, so both paths share its
        // already-checked guard.
        viewHolder.tvTitle.setOnClickListener((v) -> {
            if (!item.isChecked()) {
                viewHolder.radioButton.performClick();
            }
        });

        viewHolder.radioButton.setOnClickListener((v) -> {
            // Tapping the item that is already checked does nothing, not even a callback.
            // clickListener must be set before any other radio tap.
            if (!item.isChecked()) {
                updateCheckForAll(item.getId());
                clickListener.onItemSelectedListener(item, position);
            }
        });

        // The root tap is wired only if a listener was set before this row was bound. It
        // reports the item without changing any checked flag.
        if (clickListener != null) {
            viewHolder.llRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemSelectedListener(item, position);
                }
            });
        }
        viewHolder.tvTitle.setText(item.getLabel());
        viewHolder.radioButton.setChecked(item.isChecked());


        return convertView;
    }

    private void updateCheckForAll(int id) {
        // All flags change in one write transaction on the default Realm. For example, with ids
        // [3, 7, 9] and id 7, the flags become false, true, false.
        Realm.getDefaultInstance().executeTransaction((realm) -> {
            for (T item : mItems) {
                if (item.getId() != id) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
            }
            // This runs inside the transaction lambda, so every row rebinds with the new flags.
            notifyDataSetChanged();
        });
    }

    /**
     * Caches a row's three child views in its tag so getView looks them up only once.
     */
    public static class ViewHolder {
        private TextView tvTitle;
        private ColorableRadioButton radioButton;
        private LinearLayout llRoot;
    }

    @Override
    void setOnClickListener(OnItemSelectedListener onItemSelectedListener) {
        clickListener = onItemSelectedListener;
    }
}
