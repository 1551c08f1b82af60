/*
 * Builds the screen for creating or editing one hookah order item. The user picks a type, then a
 * tobacco of that type, then one of that tobacco's tastes, and sets tobacco and charcoal counts
 * and the oven switch. Every choice is written into one shared OrderHookah, and updatePrice
 * redraws the total from it after each change. The fragment is the presenter's view: taps ask the
 * presenter for types, tobaccos or service prices, and the results come back through showTypes,
 * showHookahs and showData, which cache the lists and open the selection dialogs. The order and
 * position must be set through newInstance or the setters before the view is created; checkout
 * validates the fields, passes the order to the save listener and pops the back stack.
 */
package hubble.bubble.order_hookah.adding_hookah;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.AdditionalService;
import hubble.bubble.models.Hookah;
import hubble.bubble.models.HookahType;
import hubble.bubble.models.OrderHookah;
import hubble.bubble.models.Taste;
import hubble.bubble.order_hookah.adding_hookah.hookahs_dialog.HookahsDialog;
import hubble.bubble.order_hookah.adding_hookah.taste_dialog.TasteSelectDialog;
import hubble.bubble.order_hookah.adding_hookah.type_dialog.TypeSelectDialog;
import hubble.bubble.order_table.NumberPickerDialog;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.PlaceHolderView;
import hubble.bubble.widgets.ProcessProgressDialog;
import hubble.bubble.widgets.RippleEffectFrameLayout;
import hubble.bubble.widgets.SettingsSwitch;
import hubble.bubble.widgets.ValidateTextInputLayout;

import java.util.ArrayList;

public class AddingHookahFragment extends Fragment implements AddingHookahContract.View {
    private ValidateTextInputLayout tilType;
    private ValidateTextInputLayout tilTobacco;
    private ValidateTextInputLayout tilTaste;
    private ValidateTextInputLayout tilTobaccoCount;
    private ValidateTextInputLayout tilCharcoal;
    private SettingsSwitch ssOven;
    private TextView tvOvenPrice;
    private TextView tvTotalPrice;
    private PlaceHolderView placeHolderView;
    private RelativeLayout rlRoot;
    /**
     * Either the order passed in for editing, which is changed in place, or a new one created in
     * onViewCreated; every listener reads and writes it.
     */
    private OrderHookah orderHookah;
    /**
     * Not used by this screen; it is handed back unchanged to the save listener together with the
     * order, and may be null.
     */
    private Integer orderPosition;
    private ProcessProgressDialog progressDialog;
    /**
     * Cached results from the presenter, so later taps open the dialogs without a new request. The
     * tobacco list is dropped whenever the type changes, because it belongs to one type.
     */
    private ArrayList<HookahType> hookahTypes;
    private ArrayList<Hookah> hookahs;

    /**
     * May stay unset; checkout then does nothing and the screen stays open.
     */
    private OnSaveOrderListener onSaveOrderListener;

    private AddingHookahContract.Presenter presenter;

    /**
     * A null order starts a new item with counts of 1 and fetched service prices. A non-null order
     * is edited, and its fields are filled in when the view is created.
     */
    public static AddingHookahFragment newInstance(OrderHookah orderHookah, Integer position) {
        AddingHookahFragment fragment = new AddingHookahFragment();
        fragment.setOrderHookah(orderHookah);
        fragment.setOrderPosition(position);

        return fragment;
    }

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

        // The presenter is bound to model and view in onViewCreated.
        presenter = new AddingHookahPresenterImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_hookah, container, false);

        ImageButton imbBack = (ImageButton) view.findViewById(R.id.fragment_order_hookah_imb_back);
        RippleEffectFrameLayout reCheckout = (RippleEffectFrameLayout) view.findViewById(R.id.fragment_order_hookah_list_re_order);
        tvOvenPrice = (TextView) view.findViewById(R.id.fragment_adding_hookah_tv_oven_value);
        ssOven = (SettingsSwitch) view.findViewById(R.id.fragment_adding_hookah_ss_oven);
        placeHolderView = (PlaceHolderView) view.findViewById(R.id.fragment_adding_hookah_placeholder);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.fragment_adding_hookah_sv);
        tvTotalPrice = (TextView) view.findViewById(R.id.fragment_order_hookah_list_tv_price);
        rlRoot = (RelativeLayout) view.findViewById(R.id.fragment_order_hookah_rl_root);
        tilType = (ValidateTextInputLayout) view.findViewById(R.id.fragment_order_hookah_til_type);
        tilTaste = (ValidateTextInputLayout) view.findViewById(R.id.fragment_order_hookah_til_taste);
        tilTobaccoCount = (ValidateTextInputLayout) view.findViewById(R.id.fragment_adding_hookah_til_amount_of_tobacco);
        tilTobacco = (ValidateTextInputLayout) view.findViewById(R.id.fragment_order_hookah_til_tobacco);
        tilCharcoal = (ValidateTextInputLayout) view.findViewById(R.id.fragment_adding_hookah_til_charcoal);

        View vType = view.findViewById(R.id.fragment_order_hookah_v_type);
        View vTobacco = view.findViewById(R.id.fragment_order_hookah_v_tobacco);
        View vTaste = view.findViewById(R.id.fragment_order_hookah_v_date);
        View vTobaccoCount = view.findViewById(R.id.fragment_adding_hookah_v_amount_of_tobacco);
        View vCharcoal = view.findViewById(R.id.fragment_adding_hookah_v_charcoal);

        imbBack.setOnClickListener(onBackClickListener);
        reCheckout.setOnClickListener(onCheckoutClickListener);
        vType.setOnClickListener(onTypeClickListener);
        vTobacco.setOnClickListener(onTobaccoClickListener);
        vTaste.setOnClickListener(onTasteClickListener);
        vTobaccoCount.setOnClickListener(onTobaccoCountClickListener);
        vCharcoal.setOnClickListener(onCharcoalClickListener);

        placeHolderView.setDataContainer(scrollView);

        // Writing the flag and recomputing at once keeps the total in step with the switch.
        ssOven.setOnChangeListener(isSelected -> {
            orderHookah.setHasOven(isSelected);
            updatePrice();
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressDialog = new ProcessProgressDialog(getActivity());

        // Editing path: the order's type, tobacco and taste must all be non-null, since their
        // names are read without checks. Service prices are not fetched here, so the oven and
        // charcoal prices stored in the order are kept.
        if (orderHookah != null) {
            presenter.onCreate(new AddingHookahModelImpl(), this, getActivity());
            tilType.getEditText().setText(orderHookah.getType().getName());
            tilTobacco.getEditText().setText(orderHookah.getHookah().getName());
            tilTaste.getEditText().setText(orderHookah.getTaste().getName());
            ssOven.setSwitchSelected(orderHookah.isHasOven());
            tvOvenPrice.setText(String.valueOf(orderHookah.getOvenPrice()));

            // Calling the picker listeners directly reuses their text formatting, count storage
            // and price update for the stored counts.
            onCharcoalEnteredListener.onNumberEntered(orderHookah.getCharcoalCount());
            onTobaccoCountEnteredListener.onNumberEntered(orderHookah.getTobaccoCount());
            updatePrice();
        } else {
            // Must come before the listener calls below, because they write the counts into this
            // object.
            orderHookah = new OrderHookah();
            onCharcoalEnteredListener.onNumberEntered(1);
            onTobaccoCountEnteredListener.onNumberEntered(1);
            presenter.onCreate(new AddingHookahModelImpl(), this, getActivity());
            presenter.requestAdditionalServices();
        }
    }

    /**
     * Leaves without calling the save listener, but any edits already made to a passed-in order
     * stay in that object.
     */
    private View.OnClickListener onBackClickListener = view -> getFragmentManager().popBackStack();

    private View.OnClickListener onCheckoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only type, taste and tobacco are validated; the counts always hold a value because
            // they start at 1 and the picker offers 1 to 10.
            boolean isValid = ValidateTextInputLayout.validateAll(tilType, tilTaste, tilTobacco);

            if (isValid && onSaveOrderListener != null) {
                onSaveOrderListener.onSaveOrder(orderHookah, orderPosition);
                getFragmentManager().popBackStack();
            }
        }
    };

    /**
     * The first tap asks the presenter for types; showTypes then caches them, so later taps open
     * the dialog straight away.
     */
    private View.OnClickListener onTypeClickListener = view -> {
        if (hookahTypes != null) showTypes(hookahTypes);
        else presenter.requestTypes();
    };

    /**
     * Tobaccos are loaded per type, so a type must be chosen first. The cached list always matches
     * the current type, because onTypeSelected clears it when the type changes.
     */
    private View.OnClickListener onTobaccoClickListener = view -> {
        if (orderHookah.getType() == null) {
            showErrorNotification(getString(R.string.error_select_hookah_type));
            return;
        }

        if (hookahs != null) showHookahs(hookahs);
        else presenter.requestTobaccos(orderHookah.getType().getId());
    };

    /**
     * Tastes come from the selected tobacco itself, so no request is made. A null or empty taste
     * list shows the no-items error instead of a dialog.
     */
    private View.OnClickListener onTasteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (orderHookah.getHookah() == null) {
                showErrorNotification(getString(R.string.error_select_tobacco));
                return;
            }

            if (orderHookah.getHookah().getTastes() != null && orderHookah.getHookah().getTastes().size() != 0) {
                TasteSelectDialog dialog = TasteSelectDialog.newInstance(orderHookah.getHookah().getTastes());
                dialog.setOnTasteSelectedListener(onTasteSelectedListener);
                dialog.show(getFragmentManager(), TasteSelectDialog.class.getName());
                return;
            }

            showErrorNotification(getString(R.string.error_no_items));
        }
    };

    private View.OnClickListener onTobaccoCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = getString(R.string.order_hookah_text_title_tobacco_count);

            // Tobacco portions are limited to 1 through 10.
            NumberPickerDialog numberPickerDialog = NumberPickerDialog.newInstance(1, 10, title);
            numberPickerDialog.setOnNumberEnteredListener(onTobaccoCountEnteredListener);
            numberPickerDialog.show(getFragmentManager(), NumberPickerDialog.class.getName());
        }
    };

    private View.OnClickListener onCharcoalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = getString(R.string.order_hookah_text_title_charcoal_count);

            // Charcoal count uses the same 1 to 10 range.
            NumberPickerDialog numberPickerDialog = NumberPickerDialog.newInstance(1, 10, title);
            numberPickerDialog.setOnNumberEnteredListener(onCharcoalEnteredListener);
            numberPickerDialog.show(getFragmentManager(), NumberPickerDialog.class.getName());
        }
    };

    private TypeSelectDialog.OnTypeSelectedListener onTypeSelectedListener  = new TypeSelectDialog.OnTypeSelectedListener() {
        @Override
        public void onTypeSelected(HookahType type) {
            // Dependent choices are cleared only when switching to a different type id. The first
            // pick, or picking the same type again, keeps them. For example, changing from type 3
            // to type 5 clears the tobacco, the taste and the cached tobacco list, so the next
            // tobacco tap fetches the list for type 5.
            if (orderHookah.getType() != null && orderHookah.getType().getId() != type.getId()) {
                AddingHookahFragment.this.hookahs = null;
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
            // Tastes belong to a tobacco, so picking any tobacco, even the same one, clears the
            // chosen taste. The cached tobacco list is kept, since the type has not changed.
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
            // The plural form is chosen by the count. For 0 the field is left empty, but 0 is
            // still stored as the count.
            String portions = getActivity().getResources().getQuantityString(R.plurals.portions_plurals, number, number);
            tilTobaccoCount.getEditText().setText(number == 0 ? "" : portions);
            orderHookah.setTobaccoCount(number);
            updatePrice();
        }
    };

    private NumberPickerDialog.OnNumberEnteredListener onCharcoalEnteredListener = new NumberPickerDialog.OnNumberEnteredListener() {
        @Override
        public void onNumberEntered(int number) {
            // Shares the portions plural resource with the tobacco count. As there, a count of 0
            // blanks the text but is still stored.
            String piece = getActivity().getResources().getQuantityString(R.plurals.portions_plurals, number, number);
            tilCharcoal.getEditText().setText(number == 0 ? "" : piece);
            orderHookah.setCharcoalCount(number);
            updatePrice();
        }
    };

    @Override
    public void showProgressDialog() {
        // The modal progress dialog is separate from the placeholder progress shown by
        // showProgress.
        UIUtils.showProgressDialog(progressDialog, false);
    }

    @Override
    public void hideProgressDialog() {
        UIUtils.hideProgressDialog(progressDialog);
    }

    @Override
    public void showErrorNotification(String error) {
        // Each call builds a new notification attached to the root layout.
        new ErrorNotification(getActivity(), rlRoot, error).show();
    }

    @Override
    public void showProgress() {
        placeHolderView.showProgress();
    }

    @Override
    public void hideProgress() {
        placeHolderView.hideProgress();
    }

    @Override
    public void showErrorPlaceholder(String error, int imageId) {
        placeHolderView.showError(error, imageId);
    }

    @Override
    public void showTypes(ArrayList<HookahType> types) {
        // Caching here lets onTypeClickListener skip the presenter on later taps.
        this.hookahTypes = types;

        TypeSelectDialog typeSelectDialog = TypeSelectDialog.newInstance(types);
        typeSelectDialog.setOnTypeSelectedListener(onTypeSelectedListener);
        typeSelectDialog.show(getFragmentManager(), TypeSelectDialog.class.getName());
    }

    @Override
    public void showHookahs(ArrayList<Hookah> hookahs) {
        // Cached until a different type is chosen.
        this.hookahs = hookahs;

        HookahsDialog hookahsDialog = HookahsDialog.newInstance(hookahs);
        hookahsDialog.setOnHookahSelectedListener(onHookahSelectedListener);
        hookahsDialog.show(getFragmentManager(), HookahsDialog.class.getName());
    }

    @Override
    public void showData(ArrayList<AdditionalService> additionalServices) {
        // Service type 1 is the oven, type 0 is the charcoal
        for (AdditionalService service : additionalServices) {
            if (service.getType() == 1) {
                tvOvenPrice.setText(String.valueOf(service.getPrice()));
                orderHookah.setOvenPrice(service.getPrice());
            } else if (service.getType() == 0) {
                orderHookah.setCharcoalPrice(service.getPrice());
            }
        }
        updatePrice();
    }

    /**
     * The oven flag is read back from the switch before pricing, so every caller, including the
     * count and selection listeners, shows a total that matches the visible switch. The sum itself
     * comes from OrderHookah.getPrice.
     */
    private void updatePrice() {
        orderHookah.setHasOven(ssOven.isSwitchSelected());
        tvTotalPrice.setText(String.valueOf(orderHookah.getPrice()));
    }

    /**
     * Receives the new or edited order and the position given to newInstance, exactly as passed
     * in, once checkout passes validation.
     */
    public interface OnSaveOrderListener {
        void onSaveOrder(OrderHookah orderHookah, Integer orderPosition);
    }
}
