/*
 * Binds a flat list of promotions to a RecyclerView with sticky headers, grouping rows by city
 * when type is 0 and by place otherwise. swapData supplies both the list and a map from the
 * grouping key to that group's promotions. The map supplies the header counts and the list sent to
 * the details screen. Headers are drawn where the header id changes between neighbouring rows, so
 * promotions with the same key must sit next to each other. The type set with setType must match
 * the key the map was built on.
 */
package hubble.bubble.promotion;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import hubble.bubble.R;
import hubble.bubble.models.City;
import hubble.bubble.models.ImageData;
import hubble.bubble.models.Promotion;
import hubble.bubble.promotion.details.PromotionDetailsActivity;
import hubble.bubble.utils.UIUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PromotionAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; a null entry is bound with no content and gets its position as header
     * id.
     */
    private List<Promotion> promotions;
    /**
     * Keyed by city id when type is 0 and by place id otherwise; each value is that group's
     * promotions.
     */
    private HashMap<Integer, ArrayList<Promotion>> promotionMap;
    /**
     * 0 groups by city, and any other value groups by place; it stays 0 until setType is called.
     */
    private int type;
    private Context context;
    /**
     * Fixed cover width in pixels; each cover's height is scaled from it.
     */
    private int imageWidth;

    public PromotionAdapter(Context context, int imageWidth) {
        this.context = context;
        this.imageWidth = imageWidth;
    }

    public void swapData(List<Promotion> promotions, HashMap<Integer, ArrayList<Promotion>> promotionMap) {
        this.promotions = promotions;
        this.promotionMap = promotionMap;
        // Redraws every row and header, since no per-item change is computed.
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * One listener shared by all rows; it finds the tapped promotion in the row tag set during
     * binding.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Promotion promotion = (Promotion) view.getTag();
            if (type == 0) {
                // Details open only when the promotion's group is in the map; otherwise the tap
                // does nothing.
                ArrayList<Promotion> currentForCity = promotionMap.get(promotion.getCityId());
                if (currentForCity != null) {
                    Intent intent = new Intent(context, PromotionDetailsActivity.class);
                    intent.putExtra("promotions", promotionMap.get(promotion.getCityId()));
                    // indexOf gives the tapped promotion's index within its group, or -1 if the
                    // group does not contain it.
                    intent.putExtra("position", currentForCity.indexOf(promotion));
                    context.startActivity(intent);
                }
            } else {
                ArrayList<Promotion> currentForPlace = promotionMap.get(promotion.getPlace().getId());
                if (currentForPlace != null) {
                    Intent intent = new Intent(context, PromotionDetailsActivity.class);
                    intent.putExtra("promotions", promotionMap.get(promotion.getPlace().getId()));
                    intent.putExtra("position", currentForPlace.indexOf(promotion));
                    context.startActivity(intent);
                }
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PromotionViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Promotion promotion = promotions.get(position);
        if (promotion != null) {
            PromotionViewHolder promotionHolder = (PromotionViewHolder) holder;
            // A recycled holder may have hidden the placeholder, so it is shown again until this
            // row's load ends.
            promotionHolder.ivPlaceholder.setVisibility(View.VISIBLE);
            promotionHolder.divider.setVisibility(needHideDivider(position) ? View.GONE : View.VISIBLE);
            promotionHolder.tvTitle.setText(promotion.getTitle());
            // INVISIBLE rather than GONE keeps the price's space in the layout when the price is
            // 0.
            promotionHolder.tvPrice.setVisibility(promotion.getPrice() == 0 ? View.INVISIBLE : View.VISIBLE);
            promotionHolder.tvPrice.setText(UIUtils.fmt(promotion.getPrice(), context.getResources()));

            ImageData image = promotion.getImageData();

            if (image != null) {
                // Height follows the image's aspect ratio at the fixed width: a 400x300 image with
                // imageWidth 1080 gives 0.75 * 1080 = 810.
                float imageAR = image.getHeight() / (float) image.getWidth();
                promotionHolder.ivCover.getLayoutParams().height = (int) (imageAR * imageWidth);
                promotionHolder.ivCover.getLayoutParams().width = imageWidth;
            } else {
                // Without image data the cover wraps its content, and its width keeps whatever
                // value the holder had.
                promotionHolder.ivCover.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            Glide.with(context)
                    .load(image == null ? "" : image.getUrl())
                    .error(R.drawable.ic_placeholder_hookah_sale)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<GlideDrawable> target, boolean isFirstResource) {
                            promotionHolder.ivPlaceholder.setVisibility(View.GONE);
                            // Returning false lets Glide go on to set the error or loaded drawable
                            // on the cover.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            promotionHolder.ivPlaceholder.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(promotionHolder.ivCover);

            promotionHolder.itemView.setTag(promotion);
            promotionHolder.itemView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public long getHeaderId(int position) {
        Promotion promotion = promotions.get(position);

        // A null row uses its position, so it gets a header of its own; other rows use the city id
        // for type 0 and the place id otherwise.
        return promotion == null ?
                position :
                type == 0 ? promotion.getCityId() : promotions.get(position).getPlace().getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion_sticky_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        Promotion promotion = promotions.get(position);

        if (promotion != null) {
            // Place grouping: the title is the place name and the count is the size of that
            // place's group.
            if (type == 1) {
                headerHolder.tvTitle.setText(promotion.getPlace().getName());
                ArrayList<Promotion> currentForPlace = promotionMap.get(promotion.getPlace().getId());

                if (currentForPlace != null) {
                    int promotionCount = (promotionMap.get(promotion.getPlace().getId())).size();
                    // The plural form is chosen by the count, which also fills the format
                    // argument.
                    String sale = context.getResources().getQuantityString(R.plurals.sale_plurals, promotionCount, promotionCount);

                    headerHolder.tvPromotionCount.setText(sale);
                }
            } else {
                // City grouping: the name is looked up by id in Realm's default instance; the
                // title is left unchanged if no City is stored or the group is missing.
                Realm realm = Realm.getDefaultInstance();
                City city = realm.where(City.class).equalTo("id", promotion.getCityId()).findFirst();

                ArrayList<Promotion> currentForCity = promotionMap.get(promotion.getCityId());

                if (currentForCity != null) {
                    int promotionCount = currentForCity.size();
                    String sale = context.getResources().getQuantityString(R.plurals.sale_plurals, promotionCount, promotionCount);

                    headerHolder.tvPromotionCount.setText(sale);
                    if (city != null) {
                        headerHolder.tvTitle.setText(city.getName());
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero until the first swapData, while the list is still null.
        return promotions == null ? 0 : promotions.size();
    }

    private boolean needHideDivider(int position) {
        // The last row always hides its divider; otherwise the divider hides when the next row's
        // city id differs. For example, with city ids 3, 3, 5 it hides on positions 1 and 2 only.
        return position != getItemCount() - 1 ?
                promotions.get(position).getCityId() !=
                        promotions.get(position + 1).getCityId() :
                true;
    }

    /**
     * Views of a group header: the group's title and its sale count.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvPromotionCount;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.item_place_promotion_tv_place);
            tvPromotionCount = (TextView) itemView.findViewById(R.id.item_place_promotion_tv_sale_count);
        }
    }

    /**
     * Views of one promotion row; ivPlaceholder stays visible until the cover request ends.
     */
    private class PromotionViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvPrice;
        private ImageView ivCover, ivPlaceholder;
        private View divider;

        public PromotionViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.item_promotion_single_tv_title);
            tvPrice = (TextView) itemView.findViewById(R.id.item_promotion_single_tv_price);
            ivCover = (ImageView) itemView.findViewById(R.id.item_promotion_single_iv_cover);
            ivPlaceholder = (ImageView) itemView.findViewById(R.id.item_promotion_single_iv_placeholder);
            divider = itemView.findViewById(R.id.divider2);
        }
    }
}
