/*
 * Shows tastes as rows where exactly one can be chosen, remembering the choice as a list index.
 * Both the row and its radio button share one click listener. The listener takes the position
 * tagged on the view during binding, saves it and refreshes every row so the checked state
 * follows. TasteSelectDialog reads the index via getSelectedPosition.
 */
package hubble.bubble.order_hookah.adding_hookah.taste_dialog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.Taste;
import hubble.bubble.widgets.ColorableRadioButton;

import java.util.ArrayList;

public class TasteAdapter extends RecyclerView.Adapter<TasteAdapter.ViewHolder> {

    private ArrayList<Taste> tastes;
    /**
     * Default 0 means the first taste appears selected before any click.
     */
    private int selectedPosition = 0;

    /**
     * Views lacking a position tag are skipped; a full refresh clears the previous check.
     */
    private View.OnClickListener onClickListener = (View view) -> {
        final Integer pos = (Integer) view.getTag(R.id.position);
        if (pos != null) {
            selectedPosition = pos;
            notifyDataSetChanged();
        }
    };

    public TasteAdapter(ArrayList<Taste> tastes) {
        this.tastes = tastes;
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
        final Taste taste = tastes.get(position);
        holder.tvTitle.setText(taste.getName());

        holder.radioButton.setChecked(selectedPosition == position);

        // Rewritten on every bind because holders are reused for other positions, and an old tag
        // would pick the wrong taste.
        holder.radioButton.setTag(R.id.position, position);
        holder.radioButton.setOnClickListener(onClickListener);

        holder.itemView.setTag(R.id.position, position);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        // Treats a null list as zero items.
        return tastes == null ? 0 : tastes.size();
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
