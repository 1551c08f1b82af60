/*
 * Lists cities as rows with a radio button and tracks one selected index. Binding tags each row
 * and its button with its position, a click on either stores that position and redraws, and the
 * dialog reads the result through getSelectedPosition. A null entry is shown as the all-cities
 * row.
 */
package hubble.bubble.promotion.cities_dialog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.City;
import hubble.bubble.widgets.ColorableRadioButton;

import java.util.ArrayList;

public class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.ViewHolder> {

    private ArrayList<City> cities;
    /**
     * Starts at 0, so the first row is checked before any click.
     */
    private int selectedPosition = 0;

    /**
     * Redraws every row, not just two, so the row that was checked before loses its mark; views
     * with no position tag are ignored.
     */
    private View.OnClickListener onClickListener = view -> {
        Integer position = (Integer)view.getTag(R.id.position);
        if (position != null) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    };

    public CitiesAdapter(ArrayList<City> cities) {
        this.cities = cities;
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
        City city = cities.get(position);
        String allCitiesText = holder.itemView.getContext().getString(R.string.text_all_cities);
        // A null city has no name, so its row shows the all-cities text instead.
        holder.tvTitle.setText(city != null ? city.getName() : allCitiesText);
        holder.radioButton.setChecked(selectedPosition == position);
        holder.radioButton.setTag(R.id.position, position);
        holder.radioButton.setOnClickListener(onClickListener);
        // Both the button and the whole row carry the tag and the listener, so a tap on either
        // selects the row.
        holder.itemView.setTag(R.id.position, position);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows rather than failing.
        return cities == null ? 0 : cities.size();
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
