/*
 * Screen listing the user's discount cards. When its view is created it binds a new presenter and
 * model and requests the profile. The presenter drives a placeholder for progress and errors, and
 * showData fills the list. The add button opens the add-card screen with a listener that
 * redisplays the returned user. Tapping a card opens its detail screen with the stored profile.
 * The switch listener and navigation interface must be set before their buttons are used.
 */
package hubble.bubble.discount.card_list;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;

import hubble.bubble.NavigationInterface;
import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.discount.DiscountFragment;
import hubble.bubble.discount.add_card.NewDiscountCardFragment;
import hubble.bubble.models.User;
import hubble.bubble.widgets.PlaceHolderView;

public class CardListFragment extends Fragment implements CardListContract.View, SwitchableFragment {

    private PlaceHolderView placeHolderView;
    private RecyclerView recyclerView;

    private NavigationInterface navigationInterface;

    private CardListContract.Presenter presenter;

    /**
     * Latest user shown; a tapped card's details need it, and it is replaced when a card is added.
     */
    private User profile;

    private FloatingActionButton fabAdd;

    private SwitchFragmentListener switchFragmentListener;

    public void setNavigationInterface(NavigationInterface navigationInterface) {
        this.navigationInterface = navigationInterface;
    }

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener switchFragmentListener) {
        this.switchFragmentListener = switchFragmentListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CardPresenterImpl();
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_list_cards, container, false);
        placeHolderView = (PlaceHolderView) view.findViewById(R.id.fragment_list_cards_placeholder);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_list_cards_rv);
        fabAdd = (FloatingActionButton) view.findViewById(R.id.fragment_list_cards_fab_add);
        ImageButton imbMenu = (ImageButton) view.findViewById(R.id.fragment_list_cards_imb_menu);

        imbMenu.setOnClickListener(onMenuClickListener);
        fabAdd.setOnClickListener(onAddClickListener);

        // The placeholder switches this recycler view against its progress and error states.
        placeHolderView.setDataContainer(recyclerView);

        return view;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view creation binds a fresh model and requests cards again, while the presenter
        // made in onCreate is reused.
        presenter.onCreate(new CardModelImpl(), this, getActivity());
        presenter.getCards();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a cards request still running and drops the presenter's view and activity.
        presenter.onDestroy();
    }

    @Override
    public void showProgress() {
        if (isAdded())
            placeHolderView.showProgress();
    }

    @Override
    public void hideProgress() {
        if (isAdded()) {
            placeHolderView.hideProgress();

            // Progress ending always replays the content-show animator on the list, including
            // after a card is added.
            Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.sale_show_content_animator);

            animator.setTarget(recyclerView);

            animator.start();
        }
    }

    @Override
    public void showError(String error, int icon) {
        if (isAdded()) {
            placeHolderView.showError(error, icon);
            // The add button is shown after an error too, so a card can still be added when
            // loading fails.
            fabAdd.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void showData(User profile) {
        if (isAdded()) {
            // Saved before the adapter is built, so any tapped row can pass this profile to the
            // detail screen.
            this.profile = profile;

            // A new adapter is built on each call, so the list shows the cards of the most recent
            // user.
            CardListAdapter adapter = new CardListAdapter(profile.getCards(), onCardSelectedListener);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);

            fabAdd.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void showNewCardFragment() {

        if (isAdded()) {
            NewDiscountCardFragment newDiscountCardFragment = new NewDiscountCardFragment();
            // The add-card screen is added under its class name.
            switchFragmentListener.addFragment(newDiscountCardFragment, NewDiscountCardFragment.class.getName());
        }
    }

    private android.view.View.OnClickListener onMenuClickListener = v -> navigationInterface.openNavigationDrawer();

    private android.view.View.OnClickListener onAddClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            NewDiscountCardFragment fragment = new NewDiscountCardFragment();
            // The listener brings the returned user back into this list when the add-card screen
            // closes.
            fragment.setOnCardAddedListener(onCardAddedListener);
            switchFragmentListener.addFragment(fragment, NewDiscountCardFragment.class.getName());
        }
    };

    private CardListAdapter.OnCardSelectedListener onCardSelectedListener = card -> {
        // Rows exist only after showData has stored the profile, so the detail screen always
        // receives the profile alongside the tapped card.
        DiscountFragment discountFragment = DiscountFragment.newInstance(profile, card);
        discountFragment.setSwitchFragmentListener(switchFragmentListener);
        switchFragmentListener.addFragment(discountFragment, DiscountFragment.class.getName());
    };

    private NewDiscountCardFragment.OnCardAddedListener onCardAddedListener = new NewDiscountCardFragment.OnCardAddedListener() {
        @Override
        public void onCardAdded(User user) {
            // hideProgress stops any placeholder progress and replays the list animation, then the
            // list is rebuilt from the returned user.
            profile = user;
            hideProgress();
            showData(profile);
        }
    };
}
