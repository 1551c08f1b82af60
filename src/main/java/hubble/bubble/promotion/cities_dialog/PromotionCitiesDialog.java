/*
 * Shows a city picker in an alert dialog built from a custom layout. The city list travels in the
 * fragment arguments, and onCreateDialog reads it back, optionally puts the all-cities row at
 * index 0, and hands it to CitiesAdapter. OK passes the city at the adapter's selected index to
 * the listener and closes; Cancel only closes. The caller must set the listener, and the
 * all-cities flag if wanted, before the dialog is shown, since neither is stored in the arguments.
 */
package hubble.bubble.promotion.cities_dialog;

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
import hubble.bubble.models.City;

import java.util.ArrayList;

public class PromotionCitiesDialog extends DialogFragment {

    private ArrayList<City> cities;
    private CitiesAdapter adapter;
    /**
     * Read only in onCreateDialog, so it has to be set before the dialog is shown; it defaults to
     * false.
     */
    private boolean showAllCitiesItem;
    private OnCitySelectedListener onCitySelectedListener;

    private View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With the all-cities row on and still selected, index 0 holds null, so the listener
            // gets a null city.
            onCitySelectedListener.onCitySelected(cities.get(adapter.getSelectedPosition()));
            dismiss();
        }
    };

    private View.OnClickListener onCancelClickListener = view -> {
        dismiss();
    };

    /**
     * The list goes into the arguments under the key "cities", which onCreateDialog reads back, so
     * it outlives recreation, unlike the listener and the flag.
     */
    public static PromotionCitiesDialog newInstance(ArrayList<City> citiesList) {
        PromotionCitiesDialog dialog = new PromotionCitiesDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("cities", citiesList);
        dialog.setArguments(args);
        return dialog;
    }

    public void setShowAllCitiesItem(boolean showAllCitiesItem) {
        this.showAllCitiesItem = showAllCitiesItem;
    }

    public void setOnCitySelectedListener(OnCitySelectedListener onCitySelectedListener) {
        this.onCitySelectedListener = onCitySelectedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is not kept when the system recreates the dialog (on rotation, say), so a
        // recreated dialog closes instead of failing on OK.
        if (onCitySelectedListener == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent; the builder receives it as the dialog's content.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_promotion_cities, null);
        RecyclerView rvCities = (RecyclerView) view.findViewById(R.id.dialog_promotion_city_rv_cities);
        rvCities.setLayoutManager(new LinearLayoutManager(getActivity()));
        cities = getArguments().getParcelableArrayList("cities");
        // Index 0 becomes the all-cities row and every city shifts down by one. With the adapter's
        // default selection of 0, that row starts checked. The row goes into a copy, so the
        // caller's list stays as it was.
        if (showAllCitiesItem && cities != null) {
            cities = new ArrayList<>(cities);
            cities.add(0, null);
        }
        adapter = new CitiesAdapter(cities);
        rvCities.setAdapter(adapter);
        TextView tvOk = (TextView) view.findViewById(R.id.dialog_promotion_city_tv_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.dialog_promotion_city_tv_cancel);
        tvOk.setOnClickListener(onOkClickListener);
        tvCancel.setOnClickListener(onCancelClickListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    /**
     * Receives the chosen city once, when OK is pressed; Cancel calls nothing.
     */
    public interface OnCitySelectedListener {

        void onCitySelected(City city);

    }
}
