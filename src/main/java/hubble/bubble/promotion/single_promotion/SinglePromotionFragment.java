/*
 * Shows one promotion as a pager page. newInstance stores the promotion and its list index in the
 * arguments bundle, onCreateView inflates the layout and finds the views, and onViewCreated reads
 * the arguments back and fills the title, description, price and cover. A click hands the
 * promotion to a listener set from outside. That listener is a plain field and not part of the
 * arguments, so an instance rebuilt from its arguments alone has no listener, and the null check
 * ignores its clicks.
 */
package hubble.bubble.promotion.single_promotion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hubble.bubble.R;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.ImageData;
import hubble.bubble.models.Promotion;
import hubble.bubble.models.User;
import hubble.bubble.utils.UIUtils;

public class SinglePromotionFragment extends Fragment {

    private Promotion promotion;
    private int position;

    private ImageView ivCover;
    private TextView tvTitle;
    private TextView tvDescription;
    private TextView tvPrice;

    public void setOnSingleHookahClickListener(OnSingleHookahClickListener onSingleHookahClickListener) {
        this.onSingleHookahClickListener = onSingleHookahClickListener;
    }

    public interface OnSingleHookahClickListener {
        void onHookahClick(Promotion currentPromotion);
    }

    private OnSingleHookahClickListener onSingleHookahClickListener;

    /**
     * The promotion goes in as a Parcelable under "promotion" and the index under "position".
     * onViewCreated reads them back by the same keys, so the keys must match.
     */
    public static SinglePromotionFragment newInstance(Promotion promotion, int position) {
        SinglePromotionFragment fragment = new SinglePromotionFragment();
        Bundle args = new Bundle();
        args.putParcelable("promotion", promotion);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public SinglePromotionFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_promotion_single, container, false);
        ivCover = (ImageView) view.findViewById(R.id.item_promotion_single_iv_cover);
        tvTitle = (TextView) view.findViewById(R.id.item_promotion_single_tv_title);
        tvDescription = (TextView) view.findViewById(R.id.item_promotion_single_tv_description);
        tvPrice = (TextView) view.findViewById(R.id.item_promotion_single_tv_price);
        view.setOnClickListener(onItemClickListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        promotion = getArguments().getParcelable("promotion");
        position = getArguments().getInt("position");

        if (promotion != null) {
            // A price of 0 hides the price with INVISIBLE, which keeps its space in the layout.
            // The price text is still set below.
            tvPrice.setVisibility(promotion.getPrice() == 0 ? View.INVISIBLE : View.VISIBLE);

            // For type 1, "{username}" in the short description is replaced with the current
            // profile's name. With no stored profile the description stays as it is.
            if (promotion.getType() == 1) {
                User profile = ProfileWrapper.getMyProfile(getActivity());
                if (profile != null) promotion.setShortDescription(promotion.getShortDescription().replace("{username}", profile.getName()));
            }
            tvPrice.setText(UIUtils.fmt(promotion.getPrice(), getResources()));
            tvDescription.setText(Html.fromHtml(promotion.getShortDescription()));
            tvTitle.setText(promotion.getTitle());

            ImageData imageData = promotion.getImageData();
            // With no image data the model is an empty string, and the same drawable is used as
            // placeholder and error image, so an empty or failed load still shows it.
            Glide.with(getActivity())
                    .load(imageData == null ? "" : imageData.getUrl())
                    .fitCenter()
                    .placeholder(R.drawable.ic_placeholder_promotion)
                    .error(R.drawable.ic_placeholder_promotion)
                    .into(ivCover);

            // The root view is tagged with the promotion id. Attaching the listener again replaces
            // the one set in onCreateView with the same listener.
            view.setTag(promotion.getId());
            view.setOnClickListener(onItemClickListener);
        }

    }

    /**
     * Passes on the promotion read in onViewCreated, not the view's tag, and does nothing while no
     * listener is set.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onSingleHookahClickListener != null) onSingleHookahClickListener.onHookahClick(promotion);
        }
    };
}
