/*
 * Lists hookah types as single-choice rows for a RecyclerView, each with a name and a radio
 * button. A tap on a row or on its radio button reads the row position stored as a view tag,
 * records it as the selected position and rebinds every row, so only that row stays checked. The
 * owning dialog reads the choice through getSelectedPosition.
 */
package hubble.bubble.order_hookah.adding_hookah.type_dialog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.HookahType;
import hubble.bubble.widgets.ColorableRadioButton;

import java.util.ArrayList;

public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.ViewHolder> {

    private ArrayList<HookahType> types;
    private int selectedPosition = 0;

    /**
     * Every row and radio button shares this one listener, and the position comes from the tag set
     * in onBindViewHolder. notifyDataSetChanged redraws all rows, because the row that was checked
     * before must also be unchecked.
     */
    private View.OnClickListener onClickListener = view -> {
        Integer position = (Integer) view.getTag(R.id.position);
        if (position != null) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    };

    public TypeAdapter(ArrayList<HookahType> types) {
        this.types = types;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion_city, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HookahType type = types.get(position);

        holder.tvTitle.setText(type.getName());

        holder.radioButton.setChecked(selectedPosition == position);
        holder.radioButton.setTag(R.id.position, position);
        holder.radioButton.setOnClickListener(onClickListener);

        holder.itemView.setTag(R.id.position, position);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return types == null ? 0 : types.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private ColorableRadioButton radioButton;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.item_city_tv_name);
            radioButton = itemView.findViewById(R.id.item_city_rb);
        }
    }
}
