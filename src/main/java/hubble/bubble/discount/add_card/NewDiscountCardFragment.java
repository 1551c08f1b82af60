/*
 * Screen where the user types a discount card number and submits it. The fragment creates its
 * presenter in onCreate, binds it to a new model and itself in onViewCreated, and detaches it in
 * onDestroyView. A tap on the add button hides the keyboard and, if the field validates, passes
 * the text to the presenter. The presenter calls back with progress, an error or the updated user.
 * The user is handed to the listener before this fragment pops itself off the back stack.
 */
package hubble.bubble.discount.add_card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import hubble.bubble.R;
import hubble.bubble.models.User;
import hubble.bubble.utils.PhoneNumberFilter;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.utils.Utils;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.FontEditText;
import hubble.bubble.widgets.ProcessProgressDialog;
import hubble.bubble.widgets.RippleEffectFrameLayout;
import hubble.bubble.widgets.ValidateTextInputLayout;

public class NewDiscountCardFragment extends Fragment implements NewDiscountCardContract.View {

    private ProcessProgressDialog progressDialog;
    private NewDiscountCardContract.Presenter presenter;

    private RelativeLayout rlRoot;
    private ValidateTextInputLayout tilNumber;

    private OnCardAddedListener onCardAddedListener;

    public void setOnCardAddedListener(OnCardAddedListener onCardAddedListener) {
        this.onCardAddedListener = onCardAddedListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the presenter instance is made here; it cannot do work until onViewCreated supplies
        // its model, view and activity.
        presenter = new NewDiscountPresenterImpl();
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_add_discount_card, container, false);
        ImageButton imbBack = (ImageButton) view.findViewById(R.id.fragment_add_discount_card_imb_back);
        rlRoot = (RelativeLayout) view.findViewById(R.id.fragment_add_discount_card_rl_root);
        tilNumber = (ValidateTextInputLayout) view.findViewById(R.id.fragment_add_discount_card_til_number);
        RippleEffectFrameLayout reAdd = (RippleEffectFrameLayout) view.findViewById(R.id.fragment_add_discount_card_re_add);
        FontEditText etCard = (FontEditText) view.findViewById(R.id.fragment_add_discount_card_et_number);

        reAdd.setOnClickListener(onAddClickListener);
        imbBack.setOnClickListener(v -> getFragmentManager().popBackStack());

        etCard.addTextChangedListener(new CardNumberTextWatcher(getActivity()));
        // Input passes PhoneNumberFilter first and is then capped at 19 characters, a limit that
        // counts any dashes in the text; the presenter strips dashes before sending.
        etCard.setFilters(new InputFilter[]{new PhoneNumberFilter(), new InputFilter.LengthFilter(19)});

        return view;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProcessProgressDialog(getActivity());
        // The presenter is bound before the add button can be tapped, so addCard always finds a
        // model, view and activity.
        presenter.onCreate(new NewDiscountModelImpl(), this, getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribes a running request and clears the presenter's view, so a late response
        // cannot reach this fragment once its views are gone.
        presenter.onDestroy();
    }

    @Override
    public void showProgress() {
        // Each callback checks isAdded because results arrive asynchronously and the fragment may
        // already be detached.
        if (isAdded())
            UIUtils.showProgressDialog(progressDialog, false);
    }

    @Override
    public void hideProgress() {
        if (isAdded()) {
            UIUtils.hideProgressDialog(progressDialog);
        }
    }

    @Override
    public void showCards(User user) {
        if (isAdded()) {
            // Precondition: setOnCardAddedListener must have been called, as the listener is used
            // here without a null check.
            onCardAddedListener.onCardAdded(user);
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void showError(String error) {
        if (isAdded())
            new ErrorNotification(getActivity(), rlRoot, error).show();
    }

    private android.view.View.OnClickListener onAddClickListener = v -> {

        //hide keyboard
        UIUtils.hideKeyboard(getActivity(), tilNumber.getEditText());

        //check fields validation
        if (tilNumber.isValid()) {
            // Only text that passes the field's validation reaches the presenter; it may still
            // contain dashes.
            presenter.addCard(Utils.getText(tilNumber));
        }
    };

    /**
     * Implemented by whoever opens this screen, to receive the user returned once the card has
     * been added.
     */
    public interface OnCardAddedListener {
        void onCardAdded(User user);
    }
}
