/*
 * Adapter for the map's place list, with view type chosen by position: 0 is the spacer and every
 * later position is a place shifted by one. showSpace and hideSpace flip a flag and call
 * notifyItemChanged(0), which rebinds the spacer with height map_height or 0. Every click, on a
 * place row, its buttons or the spacer, goes to the single ItemClickListener.
 */
package hubble.bubble.map;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.Place;

import java.util.ArrayList;

/**
 * The map's place list. Row 0 is a transparent spacer of map height that lets the map show
 * through above the list; the other rows are the places.
 */
public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PLACE = 1;

    private ArrayList<Place> places;
    private ItemClickListener itemClickListener;
    /**
     * Starts true, so the spacer is open on the first bind.
     */
    private boolean showSpace = true;

    public HeaderAdapter(ArrayList<Place> places, ItemClickListener itemClickListener) {
        this.places = places;
        this.itemClickListener = itemClickListener;
    }

    public void showSpace() {
        showSpace = true;
        // Rebinding row 0 is what makes onBindViewHolder apply the new height.
        notifyItemChanged(0);
    }

    public void hideSpace() {
        showSpace = false;
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_PLACE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The spacer is a plain View built in code; its click goes to onHeaderClicked, so taps
            // on the see-through area reach the listener.
            View view = new View(parent.getContext());
            int mapHeight = parent.getResources().getDimensionPixelSize(R.dimen.map_height);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mapHeight));
            view.setOnClickListener(v -> itemClickListener.onHeaderClicked());
            return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_place, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // Height is written into the existing layout params; 0 collapses the spacer so the
            // list starts at the top.
            holder.itemView.getLayoutParams().height = showSpace
                    ? holder.itemView.getResources().getDimensionPixelSize(R.dimen.map_height) : 0;
            return;
        }
        PlaceViewHolder placeHolder = (PlaceViewHolder) holder;
        // Places are shifted by the spacer: position 1 shows places.get(0).
        Place place = places.get(position - 1);
        placeHolder.tvName.setText(place.getName());
        placeHolder.tvAddress.setText(place.getAddress());
        placeHolder.itemView.setOnClickListener(v -> itemClickListener.onRootClicked(place));
        // The phone string is passed on as stored, even when empty or null.
        placeHolder.imbCall.setOnClickListener(v -> itemClickListener.onCallClicked(place.getPhone()));
        placeHolder.imbBooking.setOnClickListener(v -> itemClickListener.onBookingClicked(place));
    }

    @Override
    public int getItemCount() {
        // One extra row for the spacer, so a null or empty list still shows the spacer alone, a
        // count of 1.
        return (places == null ? 0 : places.size()) + 1;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class PlaceViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvAddress;
        private ImageButton imbCall;
        private ImageButton imbBooking;

        PlaceViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.item_map_place_tv_name);
            tvAddress = (TextView) itemView.findViewById(R.id.item_map_place_tv_address);
            imbCall = (ImageButton) itemView.findViewById(R.id.item_map_place_imb_call);
            imbBooking = (ImageButton) itemView.findViewById(R.id.item_map_place_imb_booking);
        }
    }

    public interface ItemClickListener {
        void onRootClicked(Place model);

        void onCallClicked(String phone);

        void onBookingClicked(Place place);

        void onHeaderClicked();
    }
}
