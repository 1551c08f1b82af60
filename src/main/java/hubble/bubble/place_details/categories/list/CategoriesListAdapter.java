/*
 * Binds a list of categories to rows that show the name and a cover image loaded with Glide, and
 * reports a tapped row's category to the listener. Each row stores its bound position as a view
 * tag, and one shared click listener reads that tag back to find the category. The image shown
 * while loading and on failure depends on the category type.
 */
package hubble.bubble.place_details.categories.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hubble.bubble.R;
import hubble.bubble.models.Category;
import hubble.bubble.place_details.PlaceDetailsFragment;

import java.util.ArrayList;

public class CategoriesListAdapter extends RecyclerView.Adapter<CategoriesListAdapter.ViewHolder> {
    private ArrayList<Category> categories;
    private OnCategorySelectedListener onCategorySelectedListener;

    /**
     * The list is kept by reference, not copied; a null list gives zero rows, and the listener
     * must be non-null by the time a row is tapped.
     */
    public CategoriesListAdapter(ArrayList<Category> categories, OnCategorySelectedListener onCategorySelectedListener) {
        this.categories = categories;
        this.onCategorySelectedListener = onCategorySelectedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // This is never reached with a null list, because getItemCount then returns 0.
        Category category = categories.get(position);

        holder.tvTitle.setText(category.getName());

        // The same drawable serves as the loading placeholder and as the image on failure, so a
        // broken URL looks like an image that has not loaded yet.
        int placeholderId = getPlaceholderByType(category.getType());
        Glide.with(holder.itemView.getContext())
                .load(category.getImageUrl())
                .placeholder(placeholderId)
                .error(placeholderId)
                .fitCenter()
                .into(holder.ivCover);

        // The position at bind time is stored under R.id.position and read back on click, which
        // lets one listener instance serve every row.
        holder.itemView.setTag(R.id.position, position);
        holder.itemView.setOnClickListener(onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is null only for a view this adapter never bound.
            Integer position = (Integer) view.getTag(R.id.position);
            if (position != null) {
                onCategorySelectedListener.onCategorySelected(categories.get(position));
            }
        }
    };

    // Type 0 is a bar category, 1 a menu category, anything else a hookah category
    private int getPlaceholderByType(int type) {
        int placeholder = R.drawable.ic_placeholder_hookah_category;

        switch (type) {
            case PlaceDetailsFragment.TYPE_DRINK:
                placeholder = R.drawable.ic_placeholder_bar_category;
                break;
            case PlaceDetailsFragment.TYPE_KITCHEN:
                placeholder = R.drawable.ic_placeholder_menu_category;
                break;
        }

        return placeholder;
    }

    /**
     * Looks up the cover and title views once per row, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);

            ivCover = (ImageView) itemView.findViewById(R.id.item_categories_category_iv_cover);
            tvTitle = (TextView) itemView.findViewById(R.id.item_categories_category_tv_title);
        }
    }

    /**
     * Called from the row click listener with the category at the tapped position.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(Category category);
    }
}
