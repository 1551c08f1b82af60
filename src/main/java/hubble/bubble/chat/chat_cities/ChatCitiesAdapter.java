/*
 * Binds a list of City objects to rows that show each city's name. Each bind gives the row a click
 * listener that hands that row's City to the OnChatSelectedListener passed at construction.
 */
package hubble.bubble.chat.chat_cities;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.City;

import java.util.ArrayList;

/**
 * One row per chat city; a tap hands that city to the listener.
 */
public class ChatCitiesAdapter extends RecyclerView.Adapter<ChatCitiesAdapter.ViewHolder> {
    /**
     * Held by reference; later changes to the list show only after the adapter is notified.
     */
    private ArrayList<City> cities;
    private OnChatSelectedListener onChatSelectedListener;

    public ChatCitiesAdapter(ArrayList<City> cities, OnChatSelectedListener onChatSelectedListener) {
        this.cities = cities;
        this.onChatSelectedListener = onChatSelectedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_city, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        City city = cities.get(position);
        holder.tvName.setText(city.getName());
        // Set again on every bind, so a recycled row reports the city it shows now, not the one it
        // showed before.
        holder.itemView.setOnClickListener(view -> onChatSelectedListener.onChatSelected(city));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a crash.
        return cities == null ? 0 : cities.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.item_chat_city_tv_name);
        }
    }

    public interface OnChatSelectedListener {
        void onChatSelected(City city);
    }
}
