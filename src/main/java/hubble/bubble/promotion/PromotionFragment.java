/*
 * Shows a scrolling list of promotions with sticky section headers, acting as the view for a
 * presenter that fetches the data and calls back into this fragment. The view is inflated in
 * onCreateView, and onViewCreated then wires the adapter and header decoration, attaches the
 * presenter to a model, to this fragment and to the activity, and requests promotions with a null
 * city id. Tapping the map button asks the presenter for the city list, and choosing a city in the
 * resulting dialog reloads promotions for that city's id. Each presenter callback checks isAdded
 * first, so results that arrive after the fragment is detached are dropped.
 */
package hubble.bubble.promotion;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import hubble.bubble.NavigationInterface;
import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.models.City;
import hubble.bubble.models.Promotion;
import hubble.bubble.promotion.cities_dialog.PromotionCitiesDialog;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.PlaceHolderView;
import hubble.bubble.widgets.ProcessProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionFragment extends Fragment implements SwitchableFragment, PromotionContract.PromotionView {
    public static final int REQUEST_SINGLE_DETAILS = 101;
    public static final int REQUEST_DOUBLE_DETAILS = 102;

    private NavigationInterface navigationInterface;
    private SwitchFragmentListener switchFragmentListener;
    private PlaceHolderView placeHolderView;
    private RecyclerView recyclerView;
    private PromotionAdapter adapter;
    private StickyRecyclerHeadersDecoration headersDecor;
    private ProcessProgressDialog progressDialog;
    private RelativeLayout rlRoot;
    private PromotionContract.PromotionPresenter presenter;

    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            navigationInterface.openNavigationDrawer();
        }
    };

    private View.OnClickListener onMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.getCitiesList();
        }
    };

    private PromotionCitiesDialog.OnCitySelectedListener onCitySelectedListener = new PromotionCitiesDialog.OnCitySelectedListener() {
        @Override
        public void onCitySelected(City city) {
            // A null city is turned into a null id, the same value that the first unfiltered load
            // in onViewCreated uses.
            presenter.getPromotion(city == null ? null : city.getId());
        }
    };

    public static PromotionFragment getInstance() {
        return new PromotionFragment();
    }

    public void setNavigationInterface(NavigationInterface navigationInterface) {
        this.navigationInterface = navigationInterface;
    }

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener switchFragmentListener) {
        this.switchFragmentListener = switchFragmentListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promotion, container, false);
        ImageButton imbMenu = (ImageButton) v.findViewById(R.id.fragment_promotion_imb_menu);
        ImageButton imbMap = (ImageButton) v.findViewById(R.id.fragment_promotion_imb_map);
        placeHolderView = (PlaceHolderView) v.findViewById(R.id.fragment_promotion_placeholder_view);
        rlRoot = (RelativeLayout) v.findViewById(R.id.fragment_promotion_rl_root);

        recyclerView = (RecyclerView) v.findViewById(R.id.fragment_promotion_rv);
        placeHolderView.setDataContainer(recyclerView);

        imbMenu.setOnClickListener(onMenuClickListener);
        imbMap.setOnClickListener(onMapClickListener);
        // The presenter is only constructed here; onViewCreated must call its onCreate before any
        // fetch, or it would run without a model or view.
        presenter = new PromotionPresenterImpl();

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressDialog = new ProcessProgressDialog(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the full display width, because the list has not been measured yet at
        // this point.
        int width = UIUtils.getDisplayWidth(getActivity());
        adapter = new PromotionAdapter(getActivity(), width);
        recyclerView.setAdapter(adapter);
        // The decoration caches headers built from this adapter, so showPromotions has to
        // invalidate it whenever the data is replaced.
        headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
        // onCreate must come before getPromotion, because it gives the presenter the model to
        // query and this view to report to.
        presenter.onCreate(new PromotionModelImpl(), this, getActivity());
        presenter.getPromotion(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed before the presenter is torn down, so it is not left showing
        // over a view that no longer exists.
        UIUtils.hideProgressDialog(progressDialog);
        presenter.onDestroy();
    }

    @Override
    public void showProgress() {
        // The presenter may report after the view is gone, and touching the placeholder then would
        // act on a detached fragment.
        if (isAdded()) {
            placeHolderView.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (isAdded()) {
            placeHolderView.hideProgress();
            // The animator is loaded fresh on each call and aimed at the list, so the content is
            // animated in each time loading ends.
            Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.sale_show_content_animator);
            animator.setTarget(recyclerView);
            animator.start();
        }
    }

    @Override
    public void showInternetError() {
        if (isAdded()) {
            placeHolderView.showInternetError();
        }
    }

    @Override
    public void showError(String message, int iconId) {
        if (isAdded()) {
            placeHolderView.showError(message, iconId);
        }
    }

    @Override
    public void showPromotions(ArrayList<Promotion> promotions, int promotionsType, HashMap<Integer, ArrayList<Promotion>> promotionPairs) {
        if (isAdded()) {
            // The type is set before the data is swapped, so the new items are bound under the new
            // type.
            adapter.setType(promotionsType);
            adapter.swapData(promotions, promotionPairs);
            // The list jumps back to the top, since the old scroll position may not exist in the
            // new data.
            recyclerView.scrollToPosition(0);
            headersDecor.invalidateHeaders();
        }
    }

    @Override
    public void showErrorNotification(String message) {
        if (isAdded()) {
            new ErrorNotification(getActivity(), rlRoot, message).show();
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
            // This enables the all-cities entry, and onCitySelectedListener handles a null city by
            // passing a null id.
            dialog.setShowAllCitiesItem(true);
            dialog.setOnCitySelectedListener(onCitySelectedListener);
            dialog.show(getFragmentManager(), "cities");
        }
    }
}
