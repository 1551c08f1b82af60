/*
 * Lists taste options, each a name with a radio button, and tracks which ones the user checks. The
 * checked flag lives on each TasteItem, and the full and filtered lists share those objects. So a
 * check made during a search is still seen by getCheckedIds, which scans the full list.
 * setCheckedIds marks preselected ids, and search narrows the view by name.
 */
package hubble.bubble.shop.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hubble.bubble.R;
import hubble.bubble.models.TasteItem;
import hubble.bubble.widgets.ColorableRadioButton;
import hubble.bubble.widgets.FontTextView;

import java.util.ArrayList;

public class TasteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TasteItem> mOrigList;
    private ArrayList<TasteItem> mSearchList;

    public TasteAdapter(ArrayList<TasteItem> list) {
        mOrigList = list;
        mSearchList = list;
    }

    /**
     * Matches when the name contains the query, ignoring case; an empty query shows the full list
     * again. On an empty query, the new list created first is replaced by the full list.
     */
    public void search(String searchText) {
        mSearchList = new ArrayList<>();
        if (searchText.isEmpty()) {
            mSearchList = mOrigList;
            notifyDataSetChanged();
        } else {
            for (TasteItem item : mOrigList) {
                if (item.getName().toLowerCase().contains(searchText.toLowerCase())) {
                    mSearchList.add(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_taste, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        initItem(itemHolder, mSearchList.get(position));
    }

    private void initItem(ItemHolder holder, TasteItem model) {
        holder.tvName.setText(model.getName());

        // Tapping the name clicks the radio button, so the label also toggles the check.
        holder.tvName.setOnClickListener(view -> holder.rbTaste.performClick());

        // The listener is replaced before setChecked runs. On a recycled holder, setChecked
        // therefore writes to this row's model, not to the item the holder showed before. The
        // model simply gets its own value back.
        holder.rbTaste.setOnCheckedChangeListener((button, isChecked) -> model.setChecked(isChecked));

        holder.rbTaste.setChecked(model.isChecked());
    }

    @Override
    public int getItemCount() {
        return mSearchList.size();
    }

    /**
     * Only items in the shown list are marked, so ids whose items are hidden by an active search
     * stay unchecked. Existing checks are never cleared. Example: ids [3] on a list holding items
     * 1 and 3 checks item 3 only.
     */
    public void setCheckedIds(ArrayList<Long> ids) {
        for (Long id : ids) {
            for (TasteItem item : mSearchList) {
                if (item.getId() == id) item.setChecked(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The result follows the order of the full list, not the order of the ids once passed to
     * setCheckedIds.
     */
    public ArrayList<Long> getCheckedIds() {
        ArrayList<Long> checkedIds = new ArrayList<>();
        for (TasteItem item : mOrigList) {
            if (item.isChecked()) checkedIds.add(item.getId());
        }
        return checkedIds;
    }


    static class ItemHolder extends RecyclerView.ViewHolder {

        FontTextView tvName;
        ColorableRadioButton rbTaste;

        ItemHolder(View convertView) {
            super(convertView);

            tvName = (FontTextView) convertView.findViewById(R.id.tv_taste_name);
            rbTaste = (ColorableRadioButton) convertView.findViewById(R.id.rb_taste_check);
        }
    }

}
