/*
 * Shows dishes as tappable cards and reports taps back through a listener. onBindViewHolder fills
 * each card's title, volume, ingredients, price and cover image, and stores the bound position as
 * a tag on the item view. One click listener, shared by all items, reads that tag and passes the
 * Dish at that position in the same list to OnDishesSelectedListener. Covers load through Glide,
 * with a drawable chosen from the dish type used both while loading and on failure.
 */
package hubble.bubble.place_details.dishes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hubble.bubble.R;
import hubble.bubble.models.Dish;
import hubble.bubble.place_details.PlaceDetailsFragment;

import java.util.ArrayList;

public class DishesAdapter extends RecyclerView.Adapter<DishesAdapter.ViewHolder> {
    private ArrayList<Dish> dishes;
    private OnDishesSelectedListener onDishesSelectedListener;
    /**
     * Every item view gets this one listener, so the position must come from the tag set in
     * onBindViewHolder; if the tag is missing, the click does nothing.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(R.id.position);
            if (position != null) {
                onDishesSelectedListener.onDishesSelected(dishes.get(position));
            }
        }
    };

    /**
     * The listener is called on every tap without a null check, so it must be non-null once items
     * are shown.
     */
    public DishesAdapter(ArrayList<Dish> dishes, OnDishesSelectedListener
            onDishesSelectedListener) {

        this.dishes = dishes;
        this.onDishesSelectedListener = onDishesSelectedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_dish, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Dish dish = dishes.get(position);
        Context context = holder.itemView.getContext();
        String volumeFormat = context.getString(R.string.format_volume);
        String priceFormat = context.getString(R.string.format_dish_price);

        // dishes of type 2 show no volume
        holder.tvVolume.setVisibility(dish.getType() == PlaceDetailsFragment.TYPE_HOOKAH ? View.GONE : View.VISIBLE);
        holder.tvTitle.setText(dish.getTitle());
        // The volume text is set even when its view was just hidden, so a recycled holder only
        // needs the visibility line above to be correct.
        holder.tvVolume.setText(String.format(volumeFormat, dish.getWeight()));
        holder.tvDescription.setText(dish.getIngredients());
        holder.tvPrice.setText(String.format(priceFormat, dish.getPrice()));

        int placeholderId = getPlaceholderByType(dish.getType());
        // The placeholder and the error image are the same drawable, so a dish whose image is
        // missing or fails to load still shows its type's picture, and dontAnimate drops Glide's
        // transition when rebinding.
        Glide.with(context)
                .load(dish.getImageUrl())
                .fitCenter()
                .placeholder(placeholderId)
                .error(placeholderId)
                .dontAnimate()
                .into(holder.ivCover);

        // The tag is rewritten on every bind, so a recycled view carries the position of the dish
        // it currently shows.
        holder.itemView.setTag(R.id.position, position);
        holder.itemView.setOnClickListener(onItemClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind happens and the list is never read.
        return dishes == null ? 0 : dishes.size();
    }

    // 0 - bar, 1 - menu, anything else - hookah
    private int getPlaceholderByType(int type) {
        int placeholderId;
        switch (type) {
            case PlaceDetailsFragment.TYPE_DRINK:
                placeholderId = R.drawable.ic_placeholder_bar_list_item;
                break;
            case PlaceDetailsFragment.TYPE_KITCHEN:
                placeholderId = R.drawable.ic_placeholder_menu_list_item;
                break;
            default:
                placeholderId = R.drawable.ic_placeholder_hookah_list_item;
                break;
        }

        return placeholderId;
    }

    /**
     * Looks up the five child views once per inflated card, so binding only sets their content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvTitle;
        private TextView tvDescription;
        private TextView tvVolume;
        private TextView tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.item_dish_tv_title);
            tvVolume = (TextView) itemView.findViewById(R.id.item_dish_tv_volume);
            ivCover = (ImageView) itemView.findViewById(R.id.item_dish_iv_cover);
            tvDescription = (TextView) itemView.findViewById(R.id.item_dish_tv_description);
            tvPrice = (TextView) itemView.findViewById(R.id.item_dish_tv_price);
        }
    }

    /**
     * The hosting screen implements this and receives the Dish at the tapped position.
     */
    public interface OnDishesSelectedListener {
        void onDishesSelected(Dish dish);
    }
}
