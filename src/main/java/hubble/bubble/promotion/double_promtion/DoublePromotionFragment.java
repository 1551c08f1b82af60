/*
 * Shows two promotions side by side on one page and reports which one was tapped. getInstance
 * stores both promotions and their list positions in the arguments; onViewCreated reads them back
 * and fills each half through initPromotion, which hides a half whose promotion is null. Each
 * filled half carries its Promotion as the view tag, and the shared click listener passes that tag
 * to the OnDoubleHookahClickListener set by the adapter.
 */
package hubble.bubble.promotion.double_promtion;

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

public class DoublePromotionFragment extends Fragment
{
    /*
    /  Class that specially designed for promotions of hookahs, showing two
    /  promotions in one page
    */

    private View vFirstPromotion;
    private View vSecondPromotion;
    private OnDoubleHookahClickListener onDoubleHookahClickListener;

    public static DoublePromotionFragment getInstance(Promotion first, Promotion second, int firstPosition, int secondPosition)
    {
        DoublePromotionFragment fragment = new DoublePromotionFragment();
        Bundle data = new Bundle();
        data.putParcelable("firstHookah", first);
        // A null second promotion is stored as it is and read back as null, which hides the second
        // half.
        data.putParcelable("secondHookah", second);
        data.putInt("firstPosition", firstPosition);
        data.putInt("secondPosition",secondPosition);
        fragment.setArguments(data);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_double_promotion, container, false);
        vFirstPromotion = view.findViewById(R.id.fragment_double_promotion_first);
        vSecondPromotion = view.findViewById(R.id.fragment_double_promotion_second);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Promotion firstHookah = getArguments().getParcelable("firstHookah");
        Promotion secondHookah = getArguments().getParcelable("secondHookah");
        int firstPosition = getArguments().getInt("firstPosition",0);
        int secondPosition = getArguments().getInt("secondPosition",0);

        initPromotion(vFirstPromotion, firstHookah, firstPosition);
        initPromotion(vSecondPromotion, secondHookah, secondPosition);
    }

    private void initPromotion(View view, Promotion promotion, int position)
    {
        /*
        /  if promotion doesn't exist, view shouldn't be displayed
        */
        if (promotion == null)
        {
            // INVISIBLE keeps the empty half's space in the layout, unlike GONE.
            view.setEnabled(false);
            view.setVisibility(View.INVISIBLE);
        } else
        {
            ImageView ivCover = (ImageView) view.findViewById(R.id.item_promotion_double_iv_cover);
            TextView tvTitle = (TextView) view.findViewById(R.id.item_promotion_double_tv_title);
            TextView tvDescription = (TextView) view.findViewById(R.id.item_promotion_double_tv_description);
            TextView tvPrice = (TextView) view.findViewById(R.id.item_promotion_double_tv_price);

            // A zero price hides the price view but, unlike the details screen, keeps its space.
            tvPrice.setVisibility(promotion.getPrice() == 0 ? View.INVISIBLE : View.VISIBLE);

            if(promotion.getType() == 1)
            {
                User myProfile = ProfileWrapper.getMyProfile(getActivity());
                // The replacement is written back into the Promotion itself, so the object tagged
                // for clicks carries the personalised text. Without a stored profile the text
                // stays as it is.
                if(myProfile != null)
                    promotion.setShortDescription(promotion.getShortDescription().replace("{username}", myProfile.getName()));
            }

            tvPrice.setText(UIUtils.fmt(promotion.getPrice(), getResources()));
            // The short description is read after the {username} replacement above, so the
            // personalised text is what shows; the title below is set as plain text, not parsed as
            // HTML.
            tvDescription.setText(Html.fromHtml(promotion.getShortDescription()));
            tvTitle.setText(promotion.getTitle());

            ImageData imageData = promotion.getImageData();
            // The placeholder drawable also serves as the error drawable, so the same image shows
            // while loading and after a failed load; without image data, an empty string is passed
            // as the model.
            Glide.with(getActivity())
                    .load(imageData == null ? "" : imageData.getUrl())
                    .placeholder(R.drawable.ic_placeholder_promotion)
                    .error(R.drawable.ic_placeholder_promotion)
                    .fitCenter()
                    .dontAnimate()
                    .into(ivCover);

            // The tag is how the shared click listener knows which promotion this half holds.
            view.setTag(promotion);

            view.setOnClickListener(onItemClickListener);
        }
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Promotion promotion = (Promotion) v.getTag();
            // The listener is held only in this field, so taps are ignored until
            // setOnDoubleHookahClickListener has been called, as well as on any view without a
            // promotion tag.
            if (promotion == null || onDoubleHookahClickListener == null)
                return;

            onDoubleHookahClickListener.onHookahClick(promotion);
        }
    };

    public void setOnDoubleHookahClickListener(OnDoubleHookahClickListener onDoubleHookahClickListener)
    {
        this.onDoubleHookahClickListener = onDoubleHookahClickListener;
    }

    public interface OnDoubleHookahClickListener
    {
        void onHookahClick(Promotion promotion);
    }
}
