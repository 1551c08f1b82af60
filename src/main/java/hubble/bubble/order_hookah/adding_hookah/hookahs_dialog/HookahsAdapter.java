/*
 * Lists hookahs as single-choice rows and tracks which one is chosen. A click on a row or on its
 * radio button reads the position tag set at bind time and stores it in selectedPosition. It then
 * rebinds all rows, so only that row shows checked. The dialog reads the result through
 * getSelectedPosition.
 */
package hubble.bubble.order_hookah.adding_hookah.hookahs_dialog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.Hookah;
import hubble.bubble.widgets.ColorableRadioButton;

import java.util.ArrayList;

public class HookahsAdapter extends RecyclerView.Adapter<HookahsAdapter.ViewHolder> {

    private ArrayList<Hookah> hookahs;
    /**
     * Starts at 0, so the first row is checked before any click.
     */
    private int selectedPosition = 0;

    /**
     * A view without a position tag is ignored; rebinding every row unchecks the row chosen
     * before.
     */
    private View.OnClickListener onClickListener = (View view) -> {
        final Integer pos = (Integer) view.getTag(R.id.position);
        if (pos != null) {
            selectedPosition = pos;
            notifyDataSetChanged();
        }
    };

    public HookahsAdapter(ArrayList<Hookah> hookahs) {
        this.hookahs = hookahs;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_promotion_city, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Hookah hookah = hookahs.get(position);
        holder.tvTitle.setText(hookah.getName());

        holder.radioButton.setChecked(selectedPosition == position);

        // Set on each bind because recycled holders change position; a stale tag would select the
        // wrong row.
        holder.radioButton.setTag(R.id.position, position);
        holder.radioButton.setOnClickListener(onClickListener);

        holder.itemView.setTag(R.id.position, position);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return hookahs == null ? 0 : hookahs.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private ColorableRadioButton radioButton;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.item_city_tv_name);
            radioButton = (ColorableRadioButton) itemView.findViewById(R.id.item_city_rb);
        }
    }
}
