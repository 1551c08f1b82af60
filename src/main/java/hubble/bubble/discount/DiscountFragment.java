/*
 * Shows a discount card's balances and a pager with two pages, goods and checks, whose data comes
 * from DiscountPresenterImpl through the DiscountContract.View callbacks. newInstance stores the
 * user and card in plain fields, so a fragment the system recreates has neither. onCreate makes
 * the presenter and onCreateView finds the views. If a card is set, onViewCreated binds the
 * presenter, starts the checks request and fills in the balances. The presenter then calls
 * showProgress, hideProgress, showInternetError, showError or showData, each of which does nothing
 * once the fragment is no longer added.
 */
package hubble.bubble.discount;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.models.Card;
import hubble.bubble.models.Check;
import hubble.bubble.models.Good;
import hubble.bubble.models.User;
import hubble.bubble.widgets.PlaceHolderView;

import java.util.ArrayList;

/**
 * Фрагмент для отображения информации о скидках
 */

public class DiscountFragment extends Fragment implements SwitchableFragment, DiscountContract.View {

    //region Global variables

    private PlaceHolderView placeHolderView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tvBalance;
    private TextView tvBonusBalance;
    private LinearLayout llBalanceContainer;
    private LinearLayout llBalanceDataContainer;
    private LinearLayout llDiscountDataContainer;

    private User user;
    private DiscountContract.Presenter presenter;
    private SwitchFragmentListener switchFragmentListener;
    private Card card;

    /**
     * Returns to the previous screen by popping this fragment manager's back stack.
     */
    private View.OnClickListener onMenuClickListener = view -> getFragmentManager().popBackStack();

    /**
     * CloseOnRotate is false, so the card screen stays open when the device turns. card is read at
     * click time; a fragment the system recreates has none (see newInstance), so the tap opens
     * nothing then.
     */
    private View.OnClickListener onDiscountClickListener = view -> {
        if (card == null) return;
        Intent intent = new Intent(getActivity(), DiscountCardActivity.class);
        intent.putExtra("CloseOnRotate", false);
        intent.putExtra("cardNumber", card.getCardNumber());
        startActivity(intent);
    };


    //endregion

    //region Public methods

    public static DiscountFragment newInstance(User user, Card card){
        // The values go into fields through the setters, not into an arguments bundle, so they do
        // not survive the system recreating the fragment.
        DiscountFragment fragment = new DiscountFragment();
        fragment.setCard(card);
        fragment.setUser(user);
        return fragment;
    }


    //endregion

    //region Implemented methods

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener listener) {
        this.switchFragmentListener = listener;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    /**
     * Фрагмент использует архитектуру MVP, поэтому все действия будет обрабатывать presenter
     * model и view. Поэтому создаем presenter
     *
     * @param savedInstanceState
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is only created here; it is bound to its model and this view in
        // onViewCreated, once the views exist.
        presenter = new DiscountPresenterImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discount, container, false);

        ImageButton imbMenu = (ImageButton) view.findViewById(R.id.fragment_discount_imb_menu);
        ImageButton imbDiscount = (ImageButton) view.findViewById(R.id.fragment_discount_imb_discount);
        placeHolderView = (PlaceHolderView) view.findViewById(R.id.fragment_discount_placeholder);
        tabLayout = (TabLayout) view.findViewById(R.id.fragment_discount_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_discount_view_pager);
        tvBalance = (TextView) view.findViewById(R.id.fragment_discount_tv_discount);
        tvBonusBalance = (TextView) view.findViewById(R.id.fragment_discount_tv_bonus_balance);
        llBalanceContainer = (LinearLayout) view.findViewById(R.id.fragment_discount_ll_bonus_container);
        llBalanceDataContainer = (LinearLayout) view.findViewById(R.id.fragment_discount_ll_balance_data_container);
        llDiscountDataContainer = (LinearLayout) view.findViewById(R.id.fragment_discount_ll_discount_data_container);

        placeHolderView.setDataContainer(viewPager);

        imbDiscount.setOnClickListener(onDiscountClickListener);
        imbMenu.setOnClickListener(onMenuClickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a card, no request is made and the balance texts keep their layout values.
        if(card != null){
            // Binding has to come before getChecksList, which uses the model, view and activity
            // passed here.
            presenter.onCreate(new DiscountModelImpl(), this, getActivity());
            presenter.getChecksList(card.getCardNumber());

            // Both balances come straight from the card, so they are set whether or not the checks
            // request succeeds.
            tvBonusBalance.setText(String.valueOf(card.getBonus()));
            tvBalance.setText(String.valueOf(card.getBalance()));
        }
    }

    @Override
    public void showProgress() {
        // Presenter callbacks can arrive after the fragment is detached; the isAdded check skips
        // view work then.
        if(isAdded()){
            placeHolderView.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if(isAdded()){
            placeHolderView.hideProgress();
        }
    }

    @Override
    public void showInternetError() {
        if(isAdded()){
            placeHolderView.showInternetError();
        }
    }

    @Override
    public void showError(String error, int imageId) {
        if(isAdded()){
            placeHolderView.showError(error, imageId);
            // The balance block is animated in on errors too, so balances appear even when there
            // are no checks; on success startAnimation does the same.
            showBalance();
        }
    }

    /**
     * Метод показывающий данные
     *
     * @param checks - список чеков
     */

    @Override
    public void showData(ArrayList<Check> checks) {
        if(isAdded()){
            // Goods are flattened from every check, and the card's place is passed on for the
            // checks page. The child fragment manager is used because the pages are nested inside
            // this fragment.
            DiscountPagerAdapter adapter = new DiscountPagerAdapter(getChildFragmentManager(), checks, getGoodsList(checks), card.getPlace(), getActivity());
            viewPager.setAdapter(adapter);
            // Linking the tabs only after the adapter is set lets them take their titles from
            // getPageTitle.
            tabLayout.setupWithViewPager(viewPager);

            startAnimation();
        }
    }

    //endregion

    //region Private methods

    private ArrayList<Good> getGoodsList(ArrayList<Check> checks) {
        ArrayList<Good> goods = new ArrayList<>();

        // Keeps check order and duplicates. For example, checks holding 2 and 3 goods give one
        // list of 5 goods, the first check's goods first.
        for(Check check : checks){
            goods.addAll(check.getGoods());
        }

        return goods;
    }

    private void startAnimation(){
        Animator tabsAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.show_tabs_animator);
        // Only the tabs animator is forced to 500 ms; the content and balance animators keep the
        // durations from their resources.
        tabsAnimator.setDuration(500);
        tabsAnimator.setTarget(tabLayout);
        tabsAnimator.start();

        Animator contentAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.show_content_animator);
        contentAnimator.setTarget(viewPager);
        contentAnimator.start();

        showBalance();
    }

    private void showBalance(){
        Animator balanceAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.show_balance_container_animator);
        balanceAnimator.setTarget(llBalanceContainer);
        balanceAnimator.start();

        Animator balanceDataAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.show_balance_data_animator);
        balanceDataAnimator.setTarget(llBalanceDataContainer);
        balanceDataAnimator.start();

        // The same resource as the balance data animator, but each load gives a separate Animator,
        // so both containers animate at once.
        Animator discountDataAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.show_balance_data_animator);
        discountDataAnimator.setTarget(llDiscountDataContainer);
        discountDataAnimator.start();
    }

    //endregion
}
