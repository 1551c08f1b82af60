/*
 * Shows the child categories of one place and type in a pager with tabs, with a back button that
 * pops the fragment back stack. onViewCreated reads the arguments set by newInstance. It then
 * binds the presenter created in onCreateView to a fresh model, this fragment and the activity,
 * and asks it for the category. The presenter answers through the View callbacks here.
 * onDestroyView releases the presenter, so each time the view is rebuilt, for example on returning
 * from the back stack, a new presenter is made and the request runs again.
 */
package hubble.bubble.place_details.categories;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.models.Category;
import hubble.bubble.widgets.CustomTabLayout;
import hubble.bubble.widgets.PlaceHolderView;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment implements SwitchableFragment, CategoriesContract.View {
    /**
     * Passed to each pager adapter built in showCategory; it stays null unless
     * setSwitchFragmentListener is called before a result arrives.
     */
    private SwitchFragmentListener switchFragmentListener;

    private View.OnClickListener onBackClickListener = (view) -> {
        getFragmentManager().popBackStack();
    };


    private ViewPager viewPager;
    private CustomTabLayout tabLayout;
    private PlaceHolderView placeHolderView;
    private TextView tvTitle;
    private FrameLayout flTabsContainer;
    private CategoriesContract.Presenter presenter;

    /**
     * The arguments go into a Bundle under the keys placeId, type and title, which onViewCreated
     * reads back; the system keeps the Bundle when it re-creates the fragment, which constructor
     * parameters would not survive.
     */
    public static CategoriesFragment newInstance(int placeId, int type, String title) {
        CategoriesFragment fragment = new CategoriesFragment();

        Bundle args = new Bundle();
        args.putInt("placeId", placeId);
        args.putInt("type", type);
        args.putString("title", title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener switchFragmentListener) {
        this.switchFragmentListener = switchFragmentListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        ImageButton imbBack = (ImageButton) view.findViewById(R.id.fragment_categories_imb_back);
        LinearLayout llDataContainer = (LinearLayout) view.findViewById(R.id.fragment_categories_ll_data_container);

        viewPager = (ViewPager) view.findViewById(R.id.fragment_categories_view_pager);
        tabLayout = (CustomTabLayout) view.findViewById(R.id.fragment_categories_tabs);
        placeHolderView = (PlaceHolderView) view.findViewById(R.id.fragment_categories_place_holder);
        tvTitle = (TextView) view.findViewById(R.id.fragment_categories_tv_title);
        flTabsContainer = (FrameLayout) view.findViewById(R.id.fragment_categories_fl_tabs_container);

        // Links the placeholder to the data container; every progress and error callback below is
        // routed through the placeholder.
        placeHolderView.setDataContainer(llDataContainer);
        imbBack.setOnClickListener(onBackClickListener);

        // A new presenter is made for each view, but it is only wired up in onViewCreated, so the
        // view fields above must be set before that call.
        presenter = new CategoriesPresenterImpl();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bundle.getInt returns 0 for a missing key, and getArguments() is null unless the
        // fragment was built through newInstance or given arguments some other way.
        int placeId = getArguments().getInt("placeId");
        int type = getArguments().getInt("type");
        String title = getArguments().getString("title");

        tvTitle.setText(title);
        // onCreate must come before requestCategory, because the request uses the model, view and
        // activity passed here.
        presenter.onCreate(new CategoriesModelImpl(), this, getActivity());
        presenter.requestCategory(placeId, type);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter cancels the pending request and drops its view, so a late result does not
        // reach views of a destroyed layout.
        presenter.onDestroy();
    }

    @Override
    public void showProgress() {
        // Each callback checks isAdded because a result can arrive after the fragment has been
        // detached, when getActivity() returns null.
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
    public void showCategory(ArrayList<Category> categories) {
        if (isAdded()) {
            // A new adapter is built for every result and replaces any previous one on the pager.
            CategoriesPagerAdapter adapter = new CategoriesPagerAdapter(getChildFragmentManager(), categories, switchFragmentListener);
            viewPager.setAdapter(adapter);

//            Slide the tabs container in and fade the pager in after it
            int tabHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
            // Each view gets two animator passes. The zero-duration pass targets a hidden state:
            // the tabs are raised by the toolbar height and both views are transparent. The 300 ms
            // pass returns them to rest position and full opacity, and the pager's pass is delayed
            // 300 ms.
            flTabsContainer.animate()
                    .translationY(-tabHeight)
                    .alpha(0.0f)
                    .setDuration(0)
                    .start();
            viewPager.animate()
                    .alpha(0.0f)
                    .setDuration(0)
                    .start();

            flTabsContainer.animate()
                    .translationY(0)
                    .alpha(1.0f)
                    .setDuration(300)
                    .start();
            viewPager.animate()
                    .alpha(1.0f)
                    .setStartDelay(300)
                    .setDuration(300)
                    .start();

            // The tab setup runs after setAdapter, so it receives the page count of the adapter
            // just set on the pager.
            tabLayout.initTabMinWidth(adapter.getCount());
            tabLayout.setupWithViewPager(viewPager);
        }
    }
}
