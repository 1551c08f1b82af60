/*
 * Shows the promotions of one city grouped by place and acts as the view for the city-promotion
 * presenter. After the view is created it reads the city from its arguments, binds the presenter
 * to a new model and to itself, and requests that city's promotions. The presenter answers through
 * the view methods, and showPromotions rebuilds one row per place, each with a looping ViewPager
 * of promotion pages. A tap on a page opens the details screen for that place's list at that page.
 * The map button asks the presenter for the city list, and a city chosen in the dialog triggers a
 * new promotion request.
 */
package hubble.bubble.promotion.city;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hubble.bubble.R;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.City;
import hubble.bubble.models.ImageData;
import hubble.bubble.models.Promotion;
import hubble.bubble.models.User;
import hubble.bubble.promotion.cities_dialog.PromotionCitiesDialog;
import hubble.bubble.promotion.details.PromotionDetailsActivity;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.PlaceHolderView;
import hubble.bubble.widgets.ProcessProgressDialog;

import java.util.ArrayList;
import java.util.Collections;

public class CityPromotionFragment extends Fragment implements CityPromotionContact.View {

    private RelativeLayout rlRoot;
    private PlaceHolderView placeHolderView;
    private LinearLayout llDataContainer;

    /**
     * Created in onCreateView, but bound to a model and view in onViewCreated only when a city
     * argument is present.
     */
    private CityPromotionContact.Presenter presenter;
    /**
     * Replaced on each showPromotions; the click listener indexes it with the place index stored
     * as a page's default tag.
     */
    private ArrayList<PlacePromotion> placePromotions;
    /**
     * Stays null when there is no city argument.
     */
    private ProcessProgressDialog progressDialog;

    /**
     * Pops the fragment back stack, leaving this screen.
     */
    private View.OnClickListener onBackClickListener = view -> getFragmentManager().popBackStack();

    private View.OnClickListener onMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.getCitiesList();
        }
    };

    private View.OnClickListener onPromotionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each page carries its promotion index under R.id.position and its place index as the
            // default tag; views missing either are ignored.
            Integer position = (Integer) view.getTag(R.id.position);
            Integer placeIndex = (Integer) view.getTag();
            if (position != null && placeIndex != null) {
                PlacePromotion placePromotion = placePromotions.get(placeIndex);
                if (placePromotion != null) {
                    Intent intent = new Intent(getActivity(), PromotionDetailsActivity.class);
                    // Passes the place's whole promotion list, with nulls already removed by
                    // createPromotionListView, so the position tag lines up with it.
                    intent.putExtra("promotions", placePromotion.getPromotions());
                    intent.putExtra("position", position);
                    getActivity().startActivity(intent);
                }
            }
        }
    };

    private PromotionCitiesDialog.OnCitySelectedListener onCitySelectedListener = new PromotionCitiesDialog.OnCitySelectedListener() {
        @Override
        public void onCitySelected(City city) {
            // Only the city's id is passed on, and promotions are requested for it.
            presenter.getPromotion(city.getId());
        }
    };

    public static CityPromotionFragment newInstance(City city) {
        CityPromotionFragment fragment = new CityPromotionFragment();
        Bundle args = new Bundle();
        args.putParcelable("city", city);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_city_promotions, container, false);
        ImageButton imbBack = (ImageButton) view.findViewById(R.id.fragment_city_promotion_imb_back);
        ImageButton imbMap = (ImageButton) view.findViewById(R.id.fragment_city_promotion_imb_map);
        ScrollView svData = (ScrollView) view.findViewById(R.id.fragment_city_promotion_sv);
        rlRoot = (RelativeLayout) view.findViewById(R.id.fragment_city_promotion_rl_root);
        placeHolderView = (PlaceHolderView) view.findViewById(R.id.fragment_city_promotion_place_holder_view);
        llDataContainer = (LinearLayout) view.findViewById(R.id.fragment_city_promotion_ll_data_container);
        placeHolderView.setDataContainer(svData);
        imbBack.setOnClickListener(onBackClickListener);
        imbMap.setOnClickListener(onMapClickListener);
        presenter = new CityPromotionPresenterImpl();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        City city = getArguments().getParcelable("city");
        // Without a city argument nothing is loaded and the presenter's onCreate is never called.
        if (city != null) {
            progressDialog = new ProcessProgressDialog(getActivity());
            presenter.onCreate(new CityPromotionModelImpl(), this, getActivity());
            presenter.getPromotion(city.getId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open progress dialog before the presenter is released.
        hideProgressDialog();
        presenter.onDestroy();
    }

    @Override
    public void showProgress() {
        // Each view callback checks isAdded, so results that arrive after the fragment is detached
        // change nothing.
        if (isAdded()) {
            placeHolderView.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (isAdded()) {
            placeHolderView.hideProgress();
        }
    }

    @Override
    public void showInternetError() {
        if (isAdded()) {
            placeHolderView.showInternetError();
        }
    }

    @Override
    public void showError(String error, int imageId) {
        if (isAdded()) {
            placeHolderView.showError(error, imageId);
        }
    }

    @Override
    public void showErrorNotification(String error) {
        if (isAdded()) {
            new ErrorNotification(getActivity(), rlRoot, error).show();
        }
    }

    @Override
    public void showProgressDialog() {
        if (isAdded()) {
            UIUtils.showProgressDialog(progressDialog, false);
        }
    }

    @Override
    public void hideProgressDialog() {
        if (isAdded()) {
            UIUtils.hideProgressDialog(progressDialog);
        }
    }

    @Override
    public void showCitiesChooser(ArrayList<City> cities) {
        if (isAdded()) {
            PromotionCitiesDialog dialog = PromotionCitiesDialog.newInstance(cities);
            // The listener is set on each new dialog right before it is shown.
            dialog.setOnCitySelectedListener(onCitySelectedListener);
            dialog.show(getFragmentManager(), "cities");
        }
    }

    @Override
    public void showPromotions(ArrayList<PlacePromotion> promotions) {
        if (isAdded()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Old rows are cleared first, so a new city's promotions replace the previous ones
            // instead of being appended.
            llDataContainer.removeAllViews();
            placePromotions = promotions;
            if (placePromotions != null) {
                // One divider goes above all rows, and only when the list is not null.
                addDivider();
                // The loop index is the place's index in placePromotions, which click handling
                // relies on, so it still counts places that get no row.
                for (int i = 0; i < promotions.size(); i++) {
                    addPlacePromotion(promotions.get(i), inflater, i);
                }
            }
        }
    }

    private void addDivider() {
        View view = new View(getActivity());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // A one-pixel, full-width line whose background comes from the divider color resource.
        view.setBackground(ContextCompat.getDrawable(getActivity(), R.color.divider_color));
        llDataContainer.addView(view);
    }

    private void addPlacePromotion(PlacePromotion placePromotion, LayoutInflater inflater, int placeIndex) {
        // Places that are null or have no promotions are skipped and get no row.
        if (placePromotion != null && placePromotion.getPromotions() != null && placePromotion.getPromotions().size() != 0) {
            View view = inflater.inflate(R.layout.item_place_promotions, llDataContainer, false);
            TextView tvPlace = (TextView) view.findViewById(R.id.item_place_promotion_tv_place);
            TextView tvSaleCount = (TextView) view.findViewById(R.id.item_place_promotion_tv_sale_count);
            tvPlace.setText(placePromotion.getPlace().getName());
            int saleCount = placePromotion.getPromotions().size();
            // The quantity string picks the plural form for the count and also formats the count
            // into it.
            String salePlural = getResources().getQuantityString(R.plurals.sale_plurals, saleCount, saleCount);
            tvSaleCount.setText(salePlural);
            ViewPager viewPager = (ViewPager) view.findViewById(R.id.item_place_promotion_view_pager);
            PlacePagerPromotionAdapter adapter = new PlacePagerPromotionAdapter(createPromotionListView(placePromotion.getPromotions(), inflater, placeIndex));
            viewPager.setAdapter(adapter);
            // Page 0 is the copy of the last promotion, so page 1 is the first real one.
            viewPager.setCurrentItem(1);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                // Jumps from the padding copies at both ends to the real pages so the pager loops
                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        int position = viewPager.getCurrentItem();
                        if (position == 0) {
                            // With promotions A, B, C the pages are C, A, B, C, A with a count of
                            // 5: resting on page 0 jumps to page 3, the real C, and resting on
                            // page 4 jumps to page 1, the real A. The jump is not animated, so the
                            // switch is not seen.
                            viewPager.setCurrentItem(adapter.getCount() - 2, false);
                        }
                        if (position == adapter.getCount() - 1) {
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                }
            });
            llDataContainer.addView(view);
        }
    }

    // Builds the pages with a copy of the last promotion in front and a copy of the first at the end
    private ArrayList<View> createPromotionListView(ArrayList<Promotion> promotions, LayoutInflater inflater, int placeIndex) {
        // One promotion A gives pages A, A, A with a count of 3, and both ends jump back to page
        // 1. Null promotions get no page: they are dropped from the place's list first, so the end
        // copies are real promotions and the page positions match the list the details get.
        promotions.removeAll(Collections.singleton(null));
        ArrayList<View> views = new ArrayList<>();
        // Each real page gets its own index i as its position tag, so tapping it opens the details
        // at that promotion.
        for (int i = 0; i < promotions.size(); i++) {
            Promotion promotion = promotions.get(i);
            if (promotion != null) {
                if (i == 0) {
                    views.add(addPromotionView(i, promotions.get(promotions.size() - 1), inflater, placeIndex));
                }
                views.add(addPromotionView(i, promotion, inflater, placeIndex));
                if (i == promotions.size() - 1) {
                    views.add(addPromotionView(i, promotions.get(0), inflater, placeIndex));
                }
            }
        }
        return views;
    }

    private View addPromotionView(int position, Promotion promotion, LayoutInflater inflater, int placeIndex) {
        // Inflated without a parent; the pager adapter receives the finished view in a list.
        View view = inflater.inflate(R.layout.item_city_promotion, null);
        TextView tvPrice = (TextView) view.findViewById(R.id.item_city_promotion_tv_price);
        TextView tvTitle = (TextView) view.findViewById(R.id.item_city_promotion_tv_name);
        TextView tvDescription = (TextView) view.findViewById(R.id.item_city_promotion_tv_description);
        ImageView ivCover = (ImageView) view.findViewById(R.id.item_city_promotion_iv_cover);
        tvDescription.setText(promotion.getShortDescription());
        // A zero price hides the price but, being INVISIBLE rather than GONE, keeps its space; the
        // text is still set below.
        tvPrice.setVisibility(promotion.getPrice() == 0.0 ? View.INVISIBLE : View.VISIBLE);
        // For type 1 the "{username}" marker in the short description is replaced by the stored
        // profile's name.
        if (promotion.getType() == 1) {
            User profile = ProfileWrapper.getMyProfile(getActivity());
            // Without a stored profile the description stays as it is; the rest of the page is
            // filled as for any promotion.
            if (profile != null) {
                tvDescription.setText(promotion.getShortDescription().replace("{username}", profile.getName()));
            }
        }
        tvPrice.setText(UIUtils.fmt(promotion.getPrice(), getActivity().getResources()));
        tvTitle.setText(promotion.getTitle());

        ImageData imageData = promotion.getImageData();
        // Glide shows the same placeholder drawable while loading and on error, without a fade,
        // scaled with fitCenter.
        Glide.with(getActivity())
                .load(imageData == null ? "" : imageData.getUrl())
                .placeholder(R.drawable.ic_placeholder_hookah_sale)
                .error(R.drawable.ic_placeholder_hookah_sale)
                .dontAnimate()
                .fitCenter()
                .into(ivCover);

        // Read back by onPromotionClickListener: the promotion index under R.id.position and the
        // place index as the default tag.
        view.setTag(R.id.position, position);
        view.setTag(placeIndex);
        view.setOnClickListener(onPromotionClickListener);
        return view;
    }
}
