/*
 * Screen for building or editing one tobacco entry of a hookah order. The user picks a type, then
 * a tobacco of that type, then one of its tastes, plus a portion count; each choice is written
 * into one shared OrderHookah, and the total price label is refreshed. Types and tobaccos are
 * fetched through the presenter on the first tap, and the presenter answers through showTypes or
 * showHookahs, which cache the lists and open selection dialogs whose listeners update the order.
 * The choices depend on each other in order: a tobacco needs a type, a taste needs a tobacco, and
 * changing the type or the tobacco clears whatever depended on it. Checkout validates all four
 * fields, passes the order and its position to the save listener, and pops the back stack.
 */
package hubble.bubble.order_hookah.adding_tobacco;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.AdditionalService;
import hubble.bubble.models.Hookah;
import hubble.bubble.models.HookahType;
import hubble.bubble.models.OrderHookah;
import hubble.bubble.models.Taste;
import hubble.bubble.order_hookah.adding_hookah.AddingHookahContract;
import hubble.bubble.order_hookah.adding_hookah.AddingHookahModelImpl;
import hubble.bubble.order_hookah.adding_hookah.AddingHookahPresenterImpl;
import hubble.bubble.order_hookah.adding_hookah.hookahs_dialog.HookahsDialog;
import hubble.bubble.order_hookah.adding_hookah.taste_dialog.TasteSelectDialog;
import hubble.bubble.order_hookah.adding_hookah.type_dialog.TypeSelectDialog;
import hubble.bubble.order_table.NumberPickerDialog;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.ProcessProgressDialog;
import hubble.bubble.widgets.RippleEffectFrameLayout;
import hubble.bubble.widgets.ValidateTextInputLayout;

import java.util.ArrayList;

public class AddingTobaccoFragment extends Fragment implements AddingHookahContract.View {

    private RelativeLayout rlRoot;
    private TextView tvTotalPrice;
    private ValidateTextInputLayout tilType, tilTaste, tilTobaccoCount, tilTobacco;

    private AddingHookahContract.Presenter presenter;

    private OnSaveOrderListener onSaveOrderListener;

    /**
     * This is the object given to newInstance in edit mode, or one created in onViewCreated
     * otherwise. Every selection listener changes it in place.
     */
    private OrderHookah orderHookah;
    /**
     * Handed back unchanged to onSaveOrder; it is whatever newInstance received, and that can be
     * null.
     */
    private Integer orderPosition;

    /**
     * A non-null cache means the next tap reopens the dialog without a new request. hookahs is
     * cleared when the type changes, because that list belongs to the old type.
     */
    private ArrayList<HookahType> hookahTypes;
    private ArrayList<Hookah> hookahs;

    private ProcessProgressDialog progressDialog;

    /**
     * The order and the position are set through setters rather than arguments, so they exist only
     * in this instance's fields.
     */
    public static AddingTobaccoFragment newInstance(OrderHookah orderHookah, Integer position) {
        AddingTobaccoFragment fragment = new AddingTobaccoFragment();
        fragment.setOrderHookah(orderHookah);
        fragment.setOrderPosition(position);
        return fragment;
    }

    private View.OnClickListener onCheckoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            boolean isValid = ValidateTextInputLayout.validateAll(
                    tilType,
                    tilTaste,
                    tilTobacco,
                    tilTobaccoCount);

            // Nothing is saved or closed unless validation passes and a save listener has been
            // registered.
            if (isValid && onSaveOrderListener != null) {
                onSaveOrderListener.onSaveOrder(orderHookah, orderPosition);
                // The back stack is popped only after the order has been handed to the listener.
                getFragmentManager().popBackStack();
            }
        }
    };

    /**
     * The first tap asks the presenter for types. The result arrives through showTypes, which
     * caches it, so later taps open the dialog straight away.
     */
    private View.OnClickListener onTypeClickListener = view -> {
        if (hookahTypes != null) {
            showTypes(hookahTypes);
        } else {
            presenter.requestTypes();
        }
    };

    /**
     * Tobaccos are requested by type id, so a type must be chosen first; the cached list is valid
     * only for the current type.
     */
    private View.OnClickListener onTobaccoClickListener = view -> {
        if (orderHookah.getType() == null) {
            showErrorNotification(getString(R.string.error_select_hookah_type));
        } else {
            if (hookahs != null) {
                showHookahs(hookahs);
            } else {
                presenter.requestTobaccos(orderHookah.getType().getId());
            }
        }
    };

    private View.OnClickListener onTasteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (orderHookah.getHookah() == null) {
                showErrorNotification(getString(R.string.error_select_tobacco));
            } else {
                // A tobacco whose taste list is null or empty shows an error instead of an empty
                // dialog.
                if (orderHookah.getHookah().getTastes() == null || orderHookah.getHookah().getTastes().size() == 0) {
                    showErrorNotification(getString(R.string.error_no_items));
                } else {
                    TasteSelectDialog dialog = TasteSelectDialog.newInstance(orderHookah.getHookah().getTastes());
                    dialog.setOnTasteSelectedListener(onTasteSelectedListener);
                    dialog.show(getFragmentManager(), TasteSelectDialog.class.getName());
                }
            }
        }
    };

    private View.OnClickListener onTobaccoCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = getString(R.string.order_hookah_text_title_tobacco_count);
            // Passes the bounds 1 and 10 and the title to the picker.
            NumberPickerDialog numberPickerDialog = NumberPickerDialog.newInstance(1, 10, title);
            numberPickerDialog.setOnNumberEnteredListener(onTobaccoCountEnteredListener);
            numberPickerDialog.show(getFragmentManager(), NumberPickerDialog.class.getName());
        }
    };

    private TypeSelectDialog.OnTypeSelectedListener onTypeSelectedListener = new TypeSelectDialog.OnTypeSelectedListener() {
        @Override
        public void onTypeSelected(HookahType type) {
            // Only a switch to a different type id clears the tobacco, the taste, their fields and
            // the cached tobacco list, since those belong to the old type. Choosing the first
            // type, or choosing the same type again, keeps them.
            if (orderHookah.getType() != null && orderHookah.getType().getId() != type.getId()) {
                hookahs = null;
                orderHookah.setHookah(null);
                orderHookah.setTaste(null);
                tilTobacco.getEditText().setText("");
                tilTaste.getEditText().setText("");
            }
            orderHookah.setType(type);
            tilType.getEditText().setText(type.getName());
            updatePrice();
        }
    };

    private HookahsDialog.OnHookahSelectedListener onHookahSelectedListener = new HookahsDialog.OnHookahSelectedListener() {
        @Override
        public void onHookahSelected(Hookah hookah) {
            // A new tobacco always drops the previous taste, even when the same tobacco is picked
            // again, because tastes come from the chosen tobacco.
            orderHookah.setHookah(hookah);
            orderHookah.setTaste(null);
            tilTaste.getEditText().setText("");
            tilTobacco.getEditText().setText(hookah.getName());
            updatePrice();
        }
    };

    private TasteSelectDialog.OnTasteSelectedListener onTasteSelectedListener = new TasteSelectDialog.OnTasteSelectedListener() {
        @Override
        public void onTasteSelected(Taste taste) {
            orderHookah.setTaste(taste);
            tilTaste.getEditText().setText(taste.getName());
            updatePrice();
        }
    };

    private NumberPickerDialog.OnNumberEnteredListener onTobaccoCountEnteredListener = new NumberPickerDialog.OnNumberEnteredListener() {
        @Override
        public void onNumberEntered(int number) {
            // Builds the plural text for the count: for example, 3 selects the portions_plurals
            // entry for quantity 3 with 3 filled in. A count of 0 leaves the field empty instead.
            String quantityString = getActivity().getResources().getQuantityString(R.plurals.portions_plurals, number, number);
            tilTobaccoCount.getEditText().setText((number == 0) ? "" : quantityString);
            // Clears any validation error left on this field by an earlier checkout attempt, now
            // that a count is given.
            tilTobaccoCount.hideError();
            orderHookah.setTobaccoCount(number);
            updatePrice();
        }
    };

    public void setOnSaveOrderListener(OnSaveOrderListener onSaveOrderListener) {
        this.onSaveOrderListener = onSaveOrderListener;
    }

    public void setOrderPosition(Integer orderPosition) {
        this.orderPosition = orderPosition;
    }

    public void setOrderHookah(OrderHookah orderHookah) {
        this.orderHookah = orderHookah;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created once per fragment instance, but it is attached to the model and
        // to this view only in onViewCreated.
        presenter = new AddingHookahPresenterImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_tobacco, container, false);

        ImageButton imbBack = view.findViewById(R.id.fragment_order_hookah_imb_back);
        RippleEffectFrameLayout reCheckout = view.findViewById(R.id.fragment_order_hookah_list_re_order);

        tvTotalPrice = view.findViewById(R.id.fragment_order_hookah_list_tv_price);
        rlRoot = view.findViewById(R.id.fragment_order_hookah_rl_root);

        tilType = view.findViewById(R.id.fragment_order_hookah_til_type);
        tilTaste = view.findViewById(R.id.fragment_order_hookah_til_taste);
        tilTobaccoCount = view.findViewById(R.id.fragment_adding_hookah_til_amount_of_tobacco);
        tilTobacco = view.findViewById(R.id.fragment_order_hookah_til_tobacco);

        View vType = view.findViewById(R.id.fragment_order_hookah_v_type);
        View vTobacco = view.findViewById(R.id.fragment_order_hookah_v_tobacco);
        View vTaste = view.findViewById(R.id.fragment_order_hookah_v_date);
        View vTobaccoCount = view.findViewById(R.id.fragment_adding_hookah_v_amount_of_tobacco);

        // Back pops the stack without calling the save listener; changes made so far stay in the
        // shared orderHookah object.
        imbBack.setOnClickListener(v -> getFragmentManager().popBackStack());
        reCheckout.setOnClickListener(onCheckoutClickListener);
        vType.setOnClickListener(onTypeClickListener);
        vTobacco.setOnClickListener(onTobaccoClickListener);
        vTaste.setOnClickListener(onTasteClickListener);
        vTobaccoCount.setOnClickListener(onTobaccoCountClickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProcessProgressDialog(getActivity());

        // In edit mode the fields are filled from the existing order. The count is replayed
        // through the count listener so its text matches what a fresh pick would show.
        if (orderHookah != null) {
            presenter.onCreate(new AddingHookahModelImpl(), this, getActivity());
            tilType.getEditText().setText(orderHookah.getType().getName());
            tilTobacco.getEditText().setText(orderHookah.getHookah().getName());
            tilTaste.getEditText().setText(orderHookah.getTaste().getName());
            onTobaccoCountEnteredListener.onNumberEntered(orderHookah.getTobaccoCount());
            updatePrice();
        } else {
            // A fresh order is marked as an additional service before the first price is shown.
            orderHookah = new OrderHookah();
            orderHookah.setAdditionalService(true);
            updatePrice();
            presenter.onCreate(new AddingHookahModelImpl(), this, getActivity());
        }
    }

    @Override
    public void showProgressDialog() {
        UIUtils.showProgressDialog(progressDialog, false);
    }

    @Override
    public void hideProgressDialog() {
        UIUtils.hideProgressDialog(progressDialog);
    }

    @Override
    public void showErrorNotification(String error) {
        // Errors appear as a notification inside the root layout found in onCreateView.
        new ErrorNotification(getActivity(), rlRoot, error).show();
    }

    @Override
    public void showProgress() {
        //not need
    }

    @Override
    public void hideProgress() {
        //not need
    }

    @Override
    public void showErrorPlaceholder(String error, int imageId) {
        //not need
    }

    @Override
    public void showTypes(ArrayList<HookahType> types) {
        // Because of this cache, the presenter is asked for types only once for this fragment
        // instance.
        hookahTypes = types;
        TypeSelectDialog dialog = TypeSelectDialog.newInstance(types);
        dialog.setOnTypeSelectedListener(onTypeSelectedListener);
        dialog.show(getFragmentManager(), TypeSelectDialog.class.getName());
    }

    @Override
    public void showHookahs(ArrayList<Hookah> hookahs) {
        // Caches the tobaccos for the current type; the type listener sets this cache to null when
        // the type id changes.
        this.hookahs = hookahs;
        HookahsDialog dialog = HookahsDialog.newInstance(hookahs);
        dialog.setOnHookahSelectedListener(onHookahSelectedListener);
        dialog.show(getFragmentManager(), HookahsDialog.class.getName());
    }

    @Override
    public void showData(ArrayList<AdditionalService> additionalServices) {
        //not need
    }

    /**
     * Shows orderHookah.getPrice() as plain text. It is called after every change to the order,
     * and the price itself is worked out in OrderHookah.
     */
    private void updatePrice() {
        tvTotalPrice.setText(String.valueOf(orderHookah.getPrice()));
    }

    /**
     * Implemented by the screen that opened this fragment; position is the value given to
     * newInstance, so the receiver gets back the same position it passed in.
     */
    public interface OnSaveOrderListener {
        void onSaveOrder(OrderHookah orderHookah, Integer position);
    }
}
