/*
 * Shows the hookah order being built, keeps its items in a list that outlives the view, and sends
 * the order through the presenter. Tapping add-hookah, add-service or an existing item opens an
 * editor fragment through the switch listener. The editor reports back through a save listener
 * into updateData, which appends when the position is null and replaces at that position
 * otherwise. Every list change is pushed to the adapter, and the total price label is recomputed.
 * Sending checks for at least one hookah item and a connection, then hands the list and total to
 * the presenter, whose callbacks drive progress, errors and the success placeholder.
 */
package hubble.bubble.order_hookah;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hubble.bubble.NavigationInterface;
import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.models.OrderHookah;
import hubble.bubble.order_hookah.adding_hookah.AddingHookahFragment;
import hubble.bubble.order_hookah.adding_tobacco.AddingTobaccoFragment;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.utils.Utils;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.PlaceHolderView;
import hubble.bubble.widgets.ProcessProgressDialog;
import hubble.bubble.widgets.RippleEffectFrameLayout;

import java.util.ArrayList;

public class OrderHookahFragment extends Fragment
        implements SwitchableFragment, OrderHookahContract.View {
    /**
     * Created with the fragment, not its view, so items survive a rebuilt view; the adapter is
     * given this same list object.
     */
    private ArrayList<OrderHookah> orderHookahs = new ArrayList<>();
    private HookahOrdersAdapter adapter;
    private OrderHookahContract.Presenter presenter;
    private ProcessProgressDialog progressDialog;
    private NavigationInterface navigationInterface;
    private RelativeLayout rlRoot;
    private SwitchFragmentListener switchFragmentListener;
    private TextView tvPrice;
    private LinearLayout llAddHookah;
    private PlaceHolderView placeHolderView;
    private LinearLayout llOrderContainer;
    private RecyclerView rvOrders;
    /**
     * Opens the service editor with no item and no position, so its save becomes an append in
     * updateData.
     */
    private View.OnClickListener onAddServicesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(switchFragmentListener != null) {
                AddingTobaccoFragment fragment = AddingTobaccoFragment.newInstance(null, null);
                fragment.setOnSaveOrderListener(onSaveServicesListener);
                switchFragmentListener.addFragment(fragment, AddingHookahFragment.class.getName());
            }
        }
    };
    private View.OnClickListener onAddHookahClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(switchFragmentListener != null) {
                // Null item and null position mark a new hookah, which updateData appends.
                AddingHookahFragment fragment = AddingHookahFragment.newInstance(null, null);
                fragment.setOnSaveOrderListener(onSaveOrderListener);
                switchFragmentListener.addFragment(fragment, AddingHookahFragment.class.getName());
            }
        }
    };

    /**
     * setNavigationInterface must have been called before the tap, since the field is read without
     * a null check.
     */
    private View.OnClickListener onMenuClickListener = v -> navigationInterface.openNavigationDrawer();
    private HookahOrdersAdapter.OnOrderDeleteClickListener onOrderDeleteClickListener =
            new HookahOrdersAdapter.OnOrderDeleteClickListener() {
        @Override
        public void onOrderDeleteClick(int position) {
            // The position comes from the adapter and must be a current index, or ArrayList.remove
            // throws.
            orderHookahs.remove(position);
            adapter.swatData(orderHookahs);
            updateTotalPrice();
            // Deleting the last item returns the screen to the same empty state that onViewCreated
            // sets up.
            if(orderHookahs.size() == 0) {
                placeHolderView.showError(getString(R.string.error_no_any_orders), R.drawable.ic_placeholder_hookah);
                llOrderContainer.setVisibility(View.GONE);
            }
        }
    };

    private HookahOrdersAdapter.OnOrderClickListener onOrderClickListener =
            new HookahOrdersAdapter.OnOrderClickListener() {
        @Override
        public void onOrderClick(OrderHookah orderHookah, int position) {
            // Additional-service items reopen the tobacco editor and all others the hookah editor;
            // passing the position makes the later save replace that item instead of adding one.
            if(orderHookah.isAdditionalService()) {
                AddingTobaccoFragment fragment = AddingTobaccoFragment.newInstance(orderHookah, position);
                fragment.setOnSaveOrderListener(onSaveServicesListener);
                switchFragmentListener.addFragment(fragment, AddingHookahFragment.class.getName());
            } else {
                AddingHookahFragment fragment = AddingHookahFragment.newInstance(orderHookah, position);
                fragment.setOnSaveOrderListener(onSaveOrderListener);
                switchFragmentListener.addFragment(fragment, AddingHookahFragment.class.getName());
            }
        }
    };

    /**
     * Both editors' save callbacks lead into updateData, where a null position means a new item.
     */
    private AddingHookahFragment.OnSaveOrderListener onSaveOrderListener = (OrderHookah orderHookah, Integer position) ->
            updateData(orderHookah, position);

    private AddingTobaccoFragment.OnSaveOrderListener onSaveServicesListener = (OrderHookah orderHookah, Integer position) ->
            updateData(orderHookah, position);

    private View.OnClickListener onSendOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks run in order: a list holding only additional services, such as a single
            // tobacco item, fails here before the connection is checked.
            if(!hasHookah()) {
                new ErrorNotification(getActivity(), rlRoot, getString(R.string.error_select_hookah)).show();
                return;
            }
            if(!Utils.isInternetAvailable(getActivity())) {
                new ErrorNotification(getActivity(), rlRoot, getString(R.string.error_no_internet_connection)).show();
                return;
            }
            // The total is recomputed from the list at tap time, so it matches the items sent.
            presenter.sendOrder(orderHookahs, getTotalPrice());
        }
    };

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener switchFragmentListener) {
        this.switchFragmentListener = switchFragmentListener;
    }

    public void setNavigationInterface(NavigationInterface navigationInterface) {
        this.navigationInterface = navigationInterface;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made once per fragment instance; it is wired to the model, this view and the activity
        // later, in onViewCreated.
        this.presenter = new OrderHookahPresenterImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_hookah_list, container, false);

        ImageButton imbMenu = (ImageButton) view.findViewById(R.id.fragment_order_hookah_list_imb_menu);
        RelativeLayout rlDataContainer = (RelativeLayout) view.findViewById(R.id.fragment_order_hookah_list_rl_data_container);
        RippleEffectFrameLayout reOrder = (RippleEffectFrameLayout) view.findViewById(R.id.fragment_order_hookah_list_re_order);
        LinearLayout llAddServices = (LinearLayout) view.findViewById(R.id.fragment_order_hookah_list_ll_add_service);
        rlRoot = (RelativeLayout) view.findViewById(R.id.fragment_order_hookah_list_rl_root);
        llAddHookah = (LinearLayout) view.findViewById(R.id.fragment_order_hookah_list_ll_add_hookah);
        rvOrders = (RecyclerView) view.findViewById(R.id.fragment_order_hookah_list_rv_orders);
        placeHolderView = (PlaceHolderView) view.findViewById(R.id.fragment_order_hookah_list_place_holder);
        llOrderContainer = (LinearLayout) view.findViewById(R.id.fragment_order_hookah_list_ll_order_container);
        tvPrice = (TextView) view.findViewById(R.id.fragment_order_hookah_list_tv_price);

        llAddHookah.setOnClickListener(onAddHookahClickListener);
        imbMenu.setOnClickListener(onMenuClickListener);
        placeHolderView.setDataContainer(rlDataContainer);
        reOrder.setOnClickListener(onSendOrderClickListener);
        llAddServices.setOnClickListener(onAddServicesClickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a rebuilt view passes a fresh model and the current
        // activity to the presenter.
        presenter.onCreate(new OrderHookahModelImpl(), this, getActivity());
        progressDialog = new ProcessProgressDialog(getActivity());
        adapter = new HookahOrdersAdapter(orderHookahs);
        adapter.setOnOrderClickListener(onOrderClickListener);
        adapter.setOnOrderDeleteClickListener(onOrderDeleteClickListener);
        rvOrders.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvOrders.setAdapter(adapter);
        // A recreated view shows the total of the items the fragment kept.
        updateTotalPrice();
        if(orderHookahs.size() == 0) {
            placeHolderView.showError(getString(R.string.error_no_any_orders), R.drawable.ic_placeholder_hookah);
            llOrderContainer.setVisibility(View.GONE);
            // With nothing ordered, the hookah editor opens at once, as if the add-hookah row had
            // been tapped.
            llAddHookah.callOnClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an order request still running and drops the presenter's view and activity.
        presenter.onDestroy();
    }

    /**
     * Example: prices 12.5 and 7 give 19.5, and the label reads "19.5"; an empty list reads "0.0".
     */
    private void updateTotalPrice() {
        tvPrice.setText(String.valueOf(getTotalPrice()));
    }

    /**
     * Sums the item prices as a float; an empty list gives 0.
     */
    private float getTotalPrice() {
        float price = 0;
        for(OrderHookah orderHookah : orderHookahs) {
            price += orderHookah.getPrice();
        }
        return price;
    }

    /**
     * Presenter callbacks can arrive after the fragment is detached; each isAdded check skips work
     * that needs a host activity, such as the dialog, getString or the notification.
     */
    @Override
    public void showProgress() {
        if(isAdded()) {
            UIUtils.showProgressDialog(progressDialog, false);
        }
    }

    @Override
    public void hideProgress() {
        if(isAdded()) {
            UIUtils.hideProgressDialog(progressDialog);
        }
    }

    @Override
    public void showError(String error) {
        if(isAdded()) {
            new ErrorNotification(getActivity(), rlRoot, error).show();
        }
    }

    @Override
    public void showSuccessPlaceholder() {
        if(isAdded()) {
            placeHolderView.showError(getString(R.string.order_hookah_text_order_created), R.drawable.ic_placeholder_hookah);
            // Clears the kept items, so a later view creation shows the empty state and opens the
            // hookah editor.
            orderHookahs.clear();
        }
    }

    final void updateData(OrderHookah orderHookah, Integer position) {
        // A null position comes from an add action; a non-null one is the index the editor was
        // opened with.
        if(position == null) {
            // add new
            if(orderHookahs.size() == 0) {
                llOrderContainer.setVisibility(View.VISIBLE);
                placeHolderView.hideProgress();
            }
            orderHookahs.add(orderHookah);
            adapter.swatData(orderHookahs);
            updateTotalPrice();
        } else {
            // update exist
            orderHookahs.set(position, orderHookah);
            adapter.swatData(orderHookahs);
            updateTotalPrice();
        }
    }

    /**
     * Returns true as soon as one item is not an additional service; an empty list returns false.
     */
    private boolean hasHookah() {
        for(OrderHookah orderHookah : orderHookahs) {
            if(!orderHookah.isAdditionalService()) return true;
        }
        return false;
    }
}
