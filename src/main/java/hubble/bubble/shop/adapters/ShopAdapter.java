/*
 * Shows a list of dishes in a RecyclerView. Each row gives the title, weight and price, plus a
 * picture loaded by Glide. Two list references back the adapter: the full list and the list
 * currently shown. search and updateAdapter replace the shown list and refresh the view.
 * onBindViewHolder and getItemCount read only the shown list, so the two always agree.
 */
package hubble.bubble.shop.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import hubble.bubble.R;
import hubble.bubble.models.Dish;
import hubble.bubble.widgets.FontTextView;

import java.util.ArrayList;

public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Dish> mOrigList;
    private ArrayList<Dish> mSearchList;

    /**
     * The caller's list is kept by reference, not copied, so both fields start as the same object.
     */
    public ShopAdapter(ArrayList<Dish> list) {
        mOrigList = list;
        mSearchList = list;
    }

    /**
     * An empty query restores the full list. Otherwise the title must contain the query, ignoring
     * case, so "sal" keeps "Caesar Salad". A null query throws at isEmpty.
     */
    public void search(String searchText) {
        if (searchText.isEmpty()) {
            mSearchList = mOrigList;
            notifyDataSetChanged();
        } else {
            // A new list is built each time, so filtering never changes the full list.
            mSearchList = new ArrayList<>();
            for (Dish item : mOrigList) {
                if (item.getTitle().toLowerCase().contains(searchText.toLowerCase())) {
                    mSearchList.add(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces both lists at once, which also drops any active filter.
     */
    public void updateAdapter(ArrayList<Dish> list) {
        mOrigList = list;
        mSearchList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // The position indexes the filtered list, matching the count returned by getItemCount.
        initItem(itemHolder, mSearchList.get(position), itemHolder.itemView.getContext());
    }

    private void initItem(ItemHolder holder, Dish model, Context ctx) {
        holder.tvName.setText(model.getTitle());
        // Weight gets a "g" suffix, so 250 is shown as "250g"; the price gets a hryvnia suffix.
        holder.tvWeight.setText(String.valueOf(model.getWeight()) + "g");
        holder.tvPrice.setText(model.getPrice() + " грн.");

        // The same drawable serves as the placeholder while loading and as the image when loading
        // fails. dontAnimate stops a fade when a recycled row gets a new picture.
        Glide.with(ctx)
                .load(model.getImageUrl())
                .placeholder(R.drawable.ic_placeholder_shop_list_item)
                .error(R.drawable.ic_placeholder_shop_list_item)
                .fitCenter()
                .dontAnimate()
                .into(holder.ivPicture);
    }

    @Override
    public int getItemCount() {
        return mSearchList.size();
    }


    /**
     * Looks up the row's views once per inflated layout, so binding reuses them instead of
     * searching again.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {

        FontTextView tvName, tvWeight, tvPrice;
        ImageView ivPicture;

        ItemHolder(View convertView) {
            super(convertView);

            tvName = (FontTextView) convertView.findViewById(R.id.tv_shop_item_name);
            tvWeight = (FontTextView) convertView.findViewById(R.id.tv_shop_item_weight);
            tvPrice = (FontTextView) convertView.findViewById(R.id.tv_shop_item_price);
            ivPicture = (ImageView) convertView.findViewById(R.id.iv_shop_item_picture);
        }
    }

}
