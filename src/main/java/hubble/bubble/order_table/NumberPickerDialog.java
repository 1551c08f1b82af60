/*
 * Shows a dialog with a title, a number wheel limited to a minimum and maximum, and OK and Cancel
 * text buttons. newInstance stores the bounds and title in the fragment arguments, and
 * onCreateDialog reads them back, inflates the layout and wires the buttons. OK passes the wheel's
 * current value to the listener and then dismisses, while Cancel only dismisses. The listener
 * lives in a field rather than in the arguments, so it has to be set on each instance after
 * newInstance.
 */
package hubble.bubble.order_table;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import hubble.bubble.R;

public class NumberPickerDialog extends DialogFragment {

    private OnNumberEnteredListener onNumberEnteredListener;
    /**
     * Assigned only in onCreateDialog, so the OK handler can read it only once the dialog has been
     * built.
     */
    private NumberPicker numberPicker;

    private View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A dialog the system recreates (rotation) has no listener, so OK only closes it then.
            if (onNumberEnteredListener != null)
                onNumberEnteredListener.onNumberEntered(numberPicker.getValue());
            dismiss();
        }
    };

    private View.OnClickListener onCancelClickListener = v -> dismiss();

    /**
     * Values kept in the arguments Bundle survive the fragment being recreated, unlike the
     * listener field.
     */
    public static NumberPickerDialog newInstance(int minValue, int maxValue, String title) {
        NumberPickerDialog dialog = new NumberPickerDialog();
        Bundle args = new Bundle();
        args.putInt("minValue", minValue);
        args.putInt("maxValue", maxValue);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnNumberEnteredListener(OnNumberEnteredListener onNumberEnteredListener) {
        this.onNumberEnteredListener = onNumberEnteredListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing keys fall back to 0 and an empty title, so with both bounds at 0 the wheel
        // offers only 0.
        int minValue = getArguments().getInt("minValue", 0);
        int maxValue = getArguments().getInt("maxValue", 0);
        String title = getArguments().getString("title", "");

        // No parent is passed because the AlertDialog takes the view through setView below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_number_picker, null);
        numberPicker = view.findViewById(R.id.dialog_number_picker_np);
        TextView tvTitle = view.findViewById(R.id.dialog_number_picker_tv_title);
        TextView tvOk = view.findViewById(R.id.dialog_number_picker_tv_ok);
        TextView tvCancel = view.findViewById(R.id.dialog_number_picker_tv_cancel);
        tvTitle.setText(title);
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        // Scrolling past maxValue continues at minValue, e.g. with bounds 1 and 10, moving up from
        // 10 gives 1.
        numberPicker.setWrapSelectorWheel(true);
        tvOk.setOnClickListener(onOkClickListener);
        tvCancel.setOnClickListener(onCancelClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    public interface OnNumberEnteredListener {
        void onNumberEntered(int number);
    }
}
