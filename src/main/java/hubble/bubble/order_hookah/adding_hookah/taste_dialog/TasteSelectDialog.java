/*
 * Lets the user choose one taste from a list supplied through newInstance. The list is kept in the
 * fragment arguments, and onCreateDialog reads it back and wraps it in a new TasteAdapter whenever
 * the dialog is built. Pressing OK passes the adapter's chosen taste to the listener given to
 * setOnTasteSelectedListener, then dismisses; Cancel only dismisses.
 */
package hubble.bubble.order_hookah.adding_hookah.taste_dialog;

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
import hubble.bubble.models.Taste;

import java.util.ArrayList;

public class TasteSelectDialog extends DialogFragment {

    /**
     * Loaded from the arguments in onCreateDialog; the OK handler reads it, and that handler can
     * only fire once the view is built.
     */
    private ArrayList<Taste> tastes;
    private OnTasteSelectedListener onTasteSelectedListener;
    private TasteAdapter adapter;

    /**
     * The selected position is used as an index directly. The list must be non-empty. A dialog the
     * system recreates (rotation) has no listener, so OK only closes it then.
     */
    private View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onTasteSelectedListener != null)
                onTasteSelectedListener.
                        onTasteSelected(tastes.get(adapter.getSelectedPosition()));
            dismiss();
        }
    };

    private View.OnClickListener onCancelClickListener = (View view) -> dismiss();

    /**
     * Puts the list under the "tastes" key that onCreateDialog reads. Since the items are
     * Parcelable, the list remains in the arguments after the fragment is recreated.
     */
    public static TasteSelectDialog newInstance(ArrayList<Taste> tastes) {
        final TasteSelectDialog dialog = new TasteSelectDialog();

        final Bundle args = new Bundle();
        args.putParcelableArrayList("tastes", tastes);
        dialog.setArguments(args);

        return dialog;
    }

    public void setOnTasteSelectedListener(OnTasteSelectedListener onTasteSelectedListener) {
        this.onTasteSelectedListener = onTasteSelectedListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is given because the view is handed to the AlertDialog builder below.
        final View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_promotion_cities, null);
        final RecyclerView rvCities = (RecyclerView) view.findViewById(R.id.dialog_promotion_city_rv_cities);
        rvCities.setLayoutManager(new LinearLayoutManager(getActivity()));

        // getArguments is only non-null when this fragment came from newInstance.
        tastes = getArguments().getParcelableArrayList("tastes");
        adapter = new TasteAdapter(tastes);
        rvCities.setAdapter(adapter);

        final TextView tvOk = (TextView) view.findViewById(R.id.dialog_promotion_city_tv_ok);
        final TextView tvCancel = (TextView) view.findViewById(R.id.dialog_promotion_city_tv_cancel);
        final TextView tvTitle = (TextView) view.findViewById(R.id.dialog_promotion_city_tv_title);
        // The shared layout's title is set to the taste prompt.
        tvTitle.setText(getString(R.string.order_hookah_text_choose_taste));

        tvOk.setOnClickListener(onOkClickListener);
        tvCancel.setOnClickListener(onCancelClickListener);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    public interface OnTasteSelectedListener {
        void onTasteSelected(Taste taste);
    }
}
