/*
 * Shows the details of one dish passed in through the fragment arguments. newInstance stores the
 * Dish under the key "dish", and onCreateView inflates the layout, keeps references to the views
 * and wires the back button. onViewCreated then reads the dish back, fills the texts and loads the
 * cover image with Glide. The data container is hidden before binding and faded in only after a
 * dish is bound, so with no dish the screen stays blank.
 */
package hubble.bubble.place_details.dishes.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hubble.bubble.R;
import hubble.bubble.models.Dish;
import hubble.bubble.place_details.PlaceDetailsFragment;

public class DishesDetailsFragment extends Fragment {

    private ImageView ivCover;
    private TextView tvTitle, tvPrice, tvVolume, tvIngredients, tvHistory;
    private LinearLayout llDataContainer;

    /**
     * Popping the back stack removes this fragment and returns to whatever screen pushed it.
     */
    private View.OnClickListener onBackClickListener = view -> getFragmentManager().popBackStack();

    /**
     * The "dish" key must match the one read in onViewCreated. Arguments are kept by the framework
     * when the fragment is recreated, so the dish does not need to be saved separately.
     */
    public static DishesDetailsFragment newInstance(Dish dish) {
       DishesDetailsFragment fragment = new DishesDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("dish", dish);
        fragment.setArguments(arguments);
       return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dish_details, container, false);
        ImageButton imbBack = (ImageButton) view.findViewById(R.id.fragment_dish_details_imb_back);
        tvTitle = (TextView) view.findViewById(R.id.fragment_dish_details_tv_title);
        ivCover = (ImageView) view.findViewById(R.id.fragment_dish_details_iv_cover);
        tvPrice = (TextView) view.findViewById(R.id.fragment_dish_details_tv_price);
        tvVolume = (TextView) view.findViewById(R.id.fragment_dish_details_tv_volume);
        tvIngredients = (TextView) view.findViewById(R.id.fragment_dish_details_tv_ingredients);
        tvHistory = (TextView) view.findViewById(R.id.fragment_dish_details_tv_history);
        llDataContainer = (LinearLayout) view.findViewById(R.id.fragment_dish_details_ll_data_container);

        imbBack.setOnClickListener(onBackClickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hide data before binding
        llDataContainer.animate().alpha(0).setDuration(0).start();

        // If this is null, the container keeps alpha 0 from the line above and no data is shown.
        Dish dish = getArguments().getParcelable("dish");
        if (dish != null) {
            // For hookahs only the volume row is hidden; its text is still set below but stays
            // invisible.
            if (dish.getType() == PlaceDetailsFragment.TYPE_HOOKAH) {
                tvVolume.setVisibility(View.GONE);
            }
            String volumeFormat = getString(R.string.format_volume);

            tvTitle.setText(dish.getTitle());
            tvPrice.setText(String.valueOf(dish.getPrice()));
            // The format_volume resource receives the dish weight as its single argument.
            tvVolume.setText(String.format(volumeFormat, dish.getWeight()));
            tvHistory.setText(dish.getDescription());
            tvIngredients.setText(dish.getIngredients());

            // The same drawable is used while loading and on a failed load, so a broken URL still
            // shows a type-specific image.
            int placeholderId = getPlaceholderByType(dish.getType());
            Glide.with(getActivity())
                    .load(dish.getImageUrl())
                    .fitCenter()
                    .placeholder(placeholderId)
                    .error(placeholderId)
                    .into(ivCover);
            // Show data after bind
            llDataContainer.animate().alpha(1).setDuration(500).start();
        }
    }

    /**
     * Maps the dish type to a placeholder: TYPE_DRINK gives the bar image, TYPE_KITCHEN gives the
     * menu image, and any other value, TYPE_HOOKAH included, falls to the hookah image.
     */
    private int getPlaceholderByType(int type) {
        int placeholderId;
        switch (type) {
            case PlaceDetailsFragment.TYPE_DRINK:
                placeholderId = R.drawable.ic_placeholder_bar_item;
                break;
            case PlaceDetailsFragment.TYPE_KITCHEN:
                placeholderId = R.drawable.ic_placeholder_menu_item;
                break;
            default:
                placeholderId = R.drawable.ic_placeholder_hookah_item;
                break;
        }
        return placeholderId;
    }
}
