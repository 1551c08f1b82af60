/*
 * UI helpers for progress dialogs, price and date display, date parsing, screen width, hiding the
 * keyboard and picking dates. Every date method here uses the two patterns below. Formatting takes
 * timestamps in seconds, while parsing returns milliseconds. The date dialogs are a DialogFragment
 * that hands the picked date, as "dd.MM.yyyy" text, to an OnDatePickedListener.
 */
package hubble.bubble.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import hubble.bubble.widgets.ProcessProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UIUtils {

    /**
     * Shared by the formatters, the parser and the date dialog; changing it also changes what
     * getTimeStampFromString accepts.
     */
    public static final String DATE_FORMAT = "dd.MM.yyyy";
    public static final String TIME_FORMAT = "HH:mm";

    public static void showProgressDialog(ProcessProgressDialog dialog, boolean cancelable) {
        // Cancelable is set on every call, even when the dialog is already showing.
        dialog.setCancelable(cancelable);
        if (!dialog.isShowing())
            dialog.show();
    }

    public static void hideProgressDialog(ProcessProgressDialog dialog) {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * A price for display in the locale of the resources: whole numbers without decimals
     * ("150"), others with two ("99.50").
     */
    public static String fmt(double price, Resources resources) {
        Locale locale = resources.getConfiguration().locale;
        // The cast drops the fraction, so equality means there is none: 150.0 prints "150", and
        // 99.5 fails the test and prints "99.50". The locale also chooses the decimal separator.
        if (price == (long) price)
            return String.format(locale, "%d", (long) price);
        return String.format(locale, "%.2f", price);
    }

    /**
     * Timestamp in seconds, shown as "dd.MM.yyyy".
     */
    public static String getDateFromTimestamp(long timestamp) {
        // Multiplying by 1000 turns seconds into milliseconds, e.g. 60 becomes 60000.
        return DateUtil.getDate(timestamp * 1000, DATE_FORMAT);
    }

    /**
     * Timestamp in seconds, shown as "HH:mm".
     */
    public static String getTimeFromTimestamp(long timestamp) {
        return DateUtil.getDate(timestamp * 1000, TIME_FORMAT);
    }

    /**
     * Timestamp in seconds, shown as "dd.MM.yyyy HH:mm".
     */
    public static String getDateWithTime(long timestamp) {
        return DateUtil.getDate(timestamp * 1000, DATE_FORMAT + " " + TIME_FORMAT);
    }

    /**
     * "dd.MM.yyyy" to epoch milliseconds (local midnight); 0 when it does not parse.
     */
    public static long getTimeStampFromString(String date) {
        return parse(date, DATE_FORMAT);
    }

    /**
     * "HH:mm" to milliseconds (that time on 1 January 1970, local time); 0 when it does not parse.
     */
    public static long getTimeStampTimeFromString(String time) {
        return parse(time, TIME_FORMAT);
    }

    private static long parse(String text, String pattern) {
        try {
            // A new formatter is made on each call, so threads never share a SimpleDateFormat
            // instance.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (Exception e) {
            // Every exception from parsing ends here as 0.
            return 0;
        }
    }

    /**
     * Screen width in pixels.
     */
    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the field passed in, not from whichever view has focus.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * A date from today on (for a booking), given back as "dd.MM.yyyy".
     */
    public static void showDateDialog(FragmentManager fragmentManager, OnDatePickedListener listener) {
        DatePickerFragment.newInstance(false, listener).show(fragmentManager, "date");
    }

    /**
     * A birth date up to today, opening 20 years back, given back as "dd.MM.yyyy".
     */
    public static void showDateBirthDialog(FragmentManager fragmentManager, OnDatePickedListener listener) {
        DatePickerFragment.newInstance(true, listener).show(fragmentManager, "birth_date");
    }

    public interface OnDatePickedListener {
        void onPositive(String date);

        void onNegative();
    }

    public static class DatePickerFragment extends DialogFragment {
        /**
         * The birth flag goes into the arguments bundle, so it survives the fragment being
         * recreated.
         */
        private static final String IS_BIRTH = "isBirth";
        /**
         * The listener is a plain field rather than a bundle entry, so a fragment recreated by the
         * system has it null; the null checks below cover that.
         */
        private OnDatePickedListener listener;

        static DatePickerFragment newInstance(boolean isBirth, OnDatePickedListener listener) {
            DatePickerFragment fragment = new DatePickerFragment();
            Bundle args = new Bundle();
            args.putBoolean(IS_BIRTH, isBirth);
            fragment.setArguments(args);
            fragment.listener = listener;
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            boolean isBirth = getArguments().getBoolean(IS_BIRTH);
            Calendar now = Calendar.getInstance();
            // The birth picker opens on today's month and day, 20 years earlier.
            int year = isBirth ? now.get(Calendar.YEAR) - 20 : now.get(Calendar.YEAR);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, y, month, day) -> {
                if (listener != null) {
                    Calendar picked = Calendar.getInstance();
                    // Calendar and DatePicker both count months from 0, so the month passes
                    // through unchanged; the time of day left in picked is dropped by the
                    // date-only pattern.
                    picked.set(y, month, day);
                    listener.onPositive(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(picked.getTime()));
                }
            }, year, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            // Birth dates are capped at now; booking dates start one second before now, so today
            // can still be chosen and earlier days cannot.
            if (isBirth)
                dialog.getDatePicker().setMaxDate(now.getTimeInMillis());
            else
                dialog.getDatePicker().setMinDate(now.getTimeInMillis() - 1000);
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Cancelling the dialog reports onNegative; choosing a date reports onPositive
            // instead.
            if (listener != null)
                listener.onNegative();
        }
    }
}
