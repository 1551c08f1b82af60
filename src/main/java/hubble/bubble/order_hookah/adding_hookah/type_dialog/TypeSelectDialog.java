/*
 * Shows hookah types, passed in through the argument bundle, as a single-choice list inside an
 * AlertDialog with OK and Cancel actions. newInstance stores the list under the "types" key, and
 * onCreateDialog reads it back, builds a TypeAdapter over it and wires the buttons. OK hands the
 * type at the adapter's selected position to the registered listener and then closes the dialog,
 * while Cancel only closes it. The listener lives in a plain field, not in the arguments, so it
 * has to be set on the instance after newInstance.
 */
package hubble.bubble.order_hookah.adding_hookah.type_dialog;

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
import hubble.bubble.models.HookahType;

import java.util.ArrayList;

public class TypeSelectDialog extends DialogFragment {

    public interface OnTypeSelectedListener {
        void onTypeSelected(HookahType type);
    }

    private OnTypeSelectedListener onTypeSelectedListener;
    private ArrayList<HookahType> types;
    private TypeAdapter adapter;

    public static TypeSelectDialog newInstance(ArrayList<HookahType> types) {
        TypeSelectDialog dialog = new TypeSelectDialog();
        Bundle args = new Bundle();
        // Keeping the list in the arguments lets onCreateDialog read it again when the system
        // recreates the fragment.
        args.putParcelableArrayList("types", types);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener onTypeSelectedListener) {
        this.onTypeSelectedListener = onTypeSelectedListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_promotion_cities, null);

        RecyclerView rvCities = view.findViewById(R.id.dialog_promotion_city_rv_cities);
        rvCities.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter wraps this same list object, so OK can look up the index from
        // getSelectedPosition in it directly.
        types = getArguments().getParcelableArrayList("types");
        adapter = new TypeAdapter(types);
        rvCities.setAdapter(adapter);

        TextView tvOk = view.findViewById(R.id.dialog_promotion_city_tv_ok);
        TextView tvCancel = view.findViewById(R.id.dialog_promotion_city_tv_cancel);
        TextView tvTitle = view.findViewById(R.id.dialog_promotion_city_tv_title);

        tvTitle.setText(getString(R.string.order_hookah_text_choose_type));

        tvOk.setOnClickListener(onOkClickListener);
        tvCancel.setOnClickListener(onCancelClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        return builder.create();
    }

    /**
     * Without a tap on any row, the first item is reported, since the adapter starts at position
     * 0. A dialog the system recreates (rotation) has no listener, so OK only closes it then.
     */
    private View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onTypeSelectedListener != null)
                onTypeSelectedListener.onTypeSelected(types.get(adapter.getSelectedPosition()));
            dismiss();
        }
    };

    /**
     * Cancel closes without calling the listener, which leaves the caller's current choice as it
     * was.
     */
    private View.OnClickListener onCancelClickListener = view -> dismiss();
}
