/*
 * Lets the user pick one hookah from a list passed in through newInstance. The list travels in the
 * fragment arguments, so each time the dialog is created, onCreateDialog rebuilds it and a fresh
 * HookahsAdapter from the bundle. OK hands the adapter's chosen item to the listener set by
 * setOnHookahSelectedListener and closes the dialog; Cancel only closes it.
 */
package hubble.bubble.order_hookah.adding_hookah.hookahs_dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.Hookah;

import java.util.ArrayList;

public class HookahsDialog extends DialogFragment {

    /**
     * Filled from the arguments in onCreateDialog and read by the OK handler, which can only run
     * after that view exists.
     */
    private ArrayList<Hookah> hookahs;
    private OnHookahSelectedListener onHookahSelectedListener;
    private HookahsAdapter adapter;

    /**
     * Uses the adapter's position directly as an index. This needs a non-empty list. A dialog the
     * system recreates (rotation) has no listener, so OK only closes it then.
     */
    private View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onHookahSelectedListener != null)
                onHookahSelectedListener.
                        onHookahSelected(hookahs.get(adapter.getSelectedPosition()));
            dismiss();
        }
    };

    private View.OnClickListener onCancelClickListener = (View view) -> dismiss();

    /**
     * Stores the list under the "hookahs" key, which onCreateDialog reads back. Because the items
     * are Parcelable, the list stays in the arguments when the fragment is recreated.
     */
    public static HookahsDialog newInstance(ArrayList<Hookah> hookahs) {
        final HookahsDialog dialog = new HookahsDialog();

        final Bundle args = new Bundle();
        args.putParcelableArrayList("hookahs", hookahs);
        dialog.setArguments(args);

        return dialog;
    }

    public void setOnHookahSelectedListener(OnHookahSelectedListener onHookahSelectedListener) {
        this.onHookahSelectedListener = onHookahSelectedListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is passed because the view is placed into the AlertDialog built below.
        final View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_promotion_cities, null);
        final RecyclerView rvCities = (RecyclerView) view.findViewById(R.id.dialog_promotion_city_rv_cities);
        rvCities.setLayoutManager(new LinearLayoutManager(getActivity()));

        // getArguments is non-null only when the dialog was made through newInstance.
        hookahs = getArguments().getParcelableArrayList("hookahs");
        adapter = new HookahsAdapter(hookahs);
        rvCities.setAdapter(adapter);

        final TextView tvOk = (TextView) view.findViewById(R.id.dialog_promotion_city_tv_ok);
        final TextView tvCancel = (TextView) view.findViewById(R.id.dialog_promotion_city_tv_cancel);
        final TextView tvTitle = (TextView) view.findViewById(R.id.dialog_promotion_city_tv_title);
        // Replaces the layout's title text with the tobacco prompt.
        tvTitle.setText(getString(R.string.order_hookah_text_choose_tobacco));

        tvOk.setOnClickListener(onOkClickListener);
        tvCancel.setOnClickListener(onCancelClickListener);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    public interface OnHookahSelectedListener {
        void onHookahSelected(Hookah hookah);
    }
}
