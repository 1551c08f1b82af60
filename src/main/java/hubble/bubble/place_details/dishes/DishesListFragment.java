/*
 * Lists the dishes of one category in a two-column grid and opens a dish's details when it is
 * tapped. The category arrives as a parcelable argument through newInstance. onCreate builds the
 * presenter, and onViewCreated binds it to a new model and this view, then requests dishes for the
 * category's place, type and id. The presenter answers through showProgress, showError,
 * showInternetError or showDishes, and onDestroy releases it.
 */
package hubble.bubble.place_details.dishes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.models.Category;
import hubble.bubble.models.Dish;
import hubble.bubble.place_details.dishes.details.DishesDetailsFragment;
import hubble.bubble.widgets.PlaceHolderView;

import java.util.ArrayList;

public class DishesListFragment extends Fragment implements DishesContract.View, SwitchableFragment {
    private static final String ARG_CATEGORY = "category";
    private DishesContract.Presenter presenter;
    private SwitchFragmentListener switchFragmentListener;
    private TextView tvTitle;
    private RecyclerView rvDishes;
    private PlaceHolderView placeHolderView;
    /**
     * The back button returns to the previous screen by popping the back stack.
     */
    private View.OnClickListener onBackClickListener = view -> getFragmentManager().popBackStack();
    /**
     * Details open through switchFragmentListener, so setSwitchFragmentListener must be called
     * before any dish is tapped.
     */
    private DishesAdapter.OnDishesSelectedListener onDishesSelectedListener = new DishesAdapter
            .OnDishesSelectedListener(){
        @Override
        public void onDishesSelected(Dish dish) {
            DishesDetailsFragment fragment = DishesDetailsFragment.newInstance(dish);
            switchFragmentListener.addFragment(fragment, DishesDetailsFragment.class.getName());
        }
    };

    /**
     * The system needs an empty public constructor to recreate the fragment; the arguments are set
     * only through newInstance.
     */
    public DishesListFragment() {
    }

    public static DishesListFragment newInstance(Category category) {
        DishesListFragment fragment = new DishesListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CATEGORY, category);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener switchFragmentListener) {
        this.switchFragmentListener = switchFragmentListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets its model and view later, in onViewCreated.
        presenter = new DishesPresenterImpl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a dish request still running, so it no longer holds this fragment.
        presenter.onDestroy();
    }

    @Nullable
    @Override
    public android.view.View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        android.view.View view = inflater.inflate(R.layout.fragment_dishes_list, container, false);
        ImageButton imbBack = (ImageButton) view.findViewById(R.id.fragment_dishes_list_imb_back);
        tvTitle = (TextView) view.findViewById(R.id.fragment_dishes_list_tv_title);
        rvDishes = (RecyclerView) view.findViewById(R.id.fragment_dishes_list_rv);
        placeHolderView = (PlaceHolderView) view.findViewById(R.id
                .fragment_dishes_list_place_holder_view);
        // The placeholder view is handed the list as its data container before any state is shown.
        placeHolderView.setDataContainer(rvDishes);

        imbBack.setOnClickListener(onBackClickListener);

        return view;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Category category = getArguments().getParcelable(ARG_CATEGORY);
        // Without a category argument the presenter is never bound, nothing is requested, and the
        // screen stays as inflated.
        if (category != null) {
            tvTitle.setText(category.getName());
            presenter.onCreate(new DishesModelImpl(), this, getActivity());
            presenter.requestDishes(category.getPlaceId(),category.getType(), category.getId());
        }
    }

    @Override
    public void showProgress() {
        // Presenter callbacks can arrive after the fragment is detached, so each view method does
        // nothing unless the fragment is still added.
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
    public void showError(String message, int placeholderRes) {
        if (isAdded()) {
            placeHolderView.showError(message, placeholderRes);
        }
    }

    @Override
    public void showDishes(ArrayList<Dish> dishesList) {
        if (isAdded()) {
            // A new adapter is built for each result, replacing any earlier list.
            DishesAdapter adapter = new DishesAdapter(dishesList, onDishesSelectedListener);

            // Alpha drops to zero at once and then rises over 500 ms, so the new grid fades in
            // instead of appearing abruptly.
            rvDishes.animate()
                    .alpha(0)
                    .setDuration(0)
                    .start();
            rvDishes.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            rvDishes.setAdapter(adapter);
            rvDishes.animate()
                    .alpha(1)
                    .setDuration(500)
                    .start();
        }
    }
}
