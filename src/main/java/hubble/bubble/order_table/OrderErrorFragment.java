/*
 * Shows an error screen with a message and an optional try-again button, meant to sit on the
 * fragment back stack. newInstance puts the message and flag in the arguments. onCreateView finds
 * the views and sets their click handlers, and onViewCreated then fills them, so it relies on that
 * call order. Back and try again leave this screen only, while OK goes back two steps.
 */
package hubble.bubble.order_table;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.widgets.RippleEffectFrameLayout;

public class OrderErrorFragment extends Fragment {

    private TextView tvError;
    private RippleEffectFrameLayout reTryAgain;

    /**
     * Shared by the back button and the try-again button, so both just pop this screen.
     */
    private View.OnClickListener onBackClickListener = view -> getFragmentManager().popBackStack();

    /**
     * Two pops remove this screen and the back-stack entry beneath it, returning the user two
     * steps.
     */
    private View.OnClickListener onOkClickListener = view -> {
        getFragmentManager().popBackStack();
        getFragmentManager().popBackStack();
    };

    public static OrderErrorFragment newInstance(String error, boolean showTryBtn) {
        OrderErrorFragment fragment = new OrderErrorFragment();
        Bundle args = new Bundle();
        args.putString("error", error);
        // This key must match the one read in onViewCreated exactly, including its spelling.
        args.putBoolean("showTryBrn", showTryBtn);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_avalable_table, container, false);

        ImageButton imbBack = view.findViewById(R.id.fragment_timeout_error_imb_back);
        RippleEffectFrameLayout reOk = view.findViewById(R.id.fragment_no_table_re_ok);
        reTryAgain = view.findViewById(R.id.fragment_no_table_re_try_again);
        tvError = view.findViewById(R.id.fragment_no_table_tv_error);

        imbBack.setOnClickListener(onBackClickListener);
        reOk.setOnClickListener(onOkClickListener);
        reTryAgain.setOnClickListener(onBackClickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String error = getArguments().getString("error");
        boolean showTryBrn = getArguments().getBoolean("showTryBrn");
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        reTryAgain.setVisibility(showTryBrn ? View.VISIBLE : View.GONE);
        // A null or empty message keeps whatever text the layout already shows.
        if (!TextUtils.isEmpty(error)) {
            tvError.setText(error);
        }
    }
}
