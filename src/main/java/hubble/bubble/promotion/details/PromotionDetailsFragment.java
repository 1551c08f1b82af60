/*
 * Shows one promotion in full: getInstance packs it into the fragment arguments, onCreateView
 * binds the views, and onViewCreated reads the promotion back and fills the title, description,
 * price, a location-and-dates line and a cover image. The city name is looked up in the default
 * Realm by the promotion's city id, and type 1 promotions take the user's name from the stored
 * profile. The cover height is set from the image's aspect ratio before Glide loads the image, and
 * the placeholder view is hidden once the image arrives.
 */
package hubble.bubble.promotion.details;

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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hubble.bubble.R;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.City;
import hubble.bubble.models.ImageData;
import hubble.bubble.models.Promotion;
import hubble.bubble.models.User;
import hubble.bubble.utils.UIUtils;

import io.realm.Realm;

public class PromotionDetailsFragment extends Fragment
{
	private ImageView ivCover;
	private TextView  tvTitle;
	private ImageView ivPlaceholder;
	private TextView  tvDuration;
	private TextView  tvDescription;
	private TextView  tvPrice;
	
	/**
	 * The promotion is stored as a Parcelable under the "promotion" key, which onViewCreated reads
	 * back, so both places must use the same key.
	 */
	public static PromotionDetailsFragment getInstance(Promotion promotion)
	{
		PromotionDetailsFragment 	fragment	= new PromotionDetailsFragment();
		Bundle						data		= new Bundle();
		data.putParcelable("promotion", promotion);
		fragment.setArguments(data);
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_promotion_details, container, false);
		ivCover         = (ImageView) view.findViewById(R.id.fragment_promotion_details_iv_cover);
		tvTitle         = (TextView)  view.findViewById(R.id.fragment_promotion_details_tv_title);
		tvDuration      = (TextView)  view.findViewById(R.id.fragment_promotion_details_tv_duration);
		tvDescription   = (TextView)  view.findViewById(R.id.fragment_promotion_details_tv_description);
		tvPrice         = (TextView)  view.findViewById(R.id.fragment_promotion_details_tv_price);
		ivPlaceholder   = (ImageView) view.findViewById(R.id.fragment_promotion_details_iv_placeholder);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// With no promotion in the arguments, every view keeps its layout defaults.
		Promotion promotion = getArguments().getParcelable("promotion");
		if(promotion != null)
		{
			tvTitle.setText(Html.fromHtml(promotion.getTitle()));
			tvDescription.setText(Html.fromHtml(promotion.getDescription()));
	
			String dateStart    = UIUtils.getDateFromTimestamp(promotion.getDateStart());
			String dateEnd      = UIUtils.getDateFromTimestamp(promotion.getDateEnd());
			String fullDuration = String.format(getString(R.string.format_promotion_duration), dateStart, dateEnd);
			
			Realm realm = Realm.getDefaultInstance();
			City  city  = realm.where(City.class).equalTo("id", promotion.getCityId()).findFirst();
			// When the city is found, the line reads "г.<city>, <place>" with the dates on a
			// second line; without a city, only the dates show.
			tvDuration.setText(city == null ? fullDuration : "г." + city.getName() + ", " + promotion.getPlace().getName() + "\n" + fullDuration);
			// A price of zero hides the price view and frees its space; the price text is still
			// set below.
			tvPrice.setVisibility(promotion.getPrice() == 0 ? View.GONE : View.VISIBLE);
			
			// Type 1 promotions have a {username} placeholder in the description, filled from the
			// stored profile when there is one, and show only the location in the duration line.
			if(promotion.getType() == 1)
			{
				User myProfile = ProfileWrapper.getMyProfile(getActivity());
				if(myProfile != null)
					tvDescription.setText(Html.fromHtml(promotion.getDescription().replace("{username}", myProfile.getName())));
				tvDuration.setText(city == null ? promotion.getPlace().getName() : "г." + city.getName() + " " + promotion.getPlace().getName());
			}
			
			tvPrice.setText(UIUtils.fmt(promotion.getPrice(), getResources()));
			
			ImageData imageData = promotion.getImageData();
			if(imageData != null)
			{
				// Делаем адаптивную замену высоты изображения
				int displayWidth = UIUtils.getDisplayWidth(getActivity());
				// The float cast keeps the ratio from truncating to zero: a 600×400 image on a
				// 1080-pixel display gives 400/600×1080 = 720.
				int imageHeight  = (int) (((float) imageData.getHeight() / imageData.getWidth()) * displayWidth);

				ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
				// The height is capped at the display width, so a 400×800 portrait image (ratio 2,
				// 2160 pixels) is limited to 1080.
				layoutParams.height = Math.min(imageHeight, displayWidth);

				// Loading is posted once, so it starts after the new height is set. (A layout
				// listener would start a new load on every layout pass, and each load lays out again.)
				ivCover.post(() -> {
					Glide.with(getActivity())
							.load(imageData.getUrl())
							.centerCrop()
							.listener(new RequestListener<String, GlideDrawable>()
							{
								@Override
								public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
								{
									// Returning false leaves the failure to Glide's own handling,
									// and the placeholder view stays visible.
									return false;
								}
								
								@Override
								public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
								{
									ivPlaceholder.setVisibility(View.GONE);
									// Returning false lets Glide still put the drawable into
									// ivCover after the placeholder is hidden.
									return false;
								}
							})
							.into(ivCover);
				});
			}
		}
	}
}
