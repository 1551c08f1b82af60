/*
 * Collects sign-up details and hands them to the hosting SignActivity's implementor for
 * registration. The birth date comes from a date picker and is stored as a UTC epoch-second value,
 * and the city comes from a dialog filled by an RxJava request to the API. After each pick,
 * listeners write both the visible text and a stored id or timestamp. Views are bound in
 * onActivityCreated, after onViewCreated has built the progress dialog that the city request uses.
 * Validation checks fields in a fixed order, and registration runs only when all of them pass.
 */
package hubble.bubble.login.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import hubble.bubble.R;
import hubble.bubble.api.ApiHelper;
import hubble.bubble.api.error.DefaultErrorHandler;
import hubble.bubble.login.SignActivity;
import hubble.bubble.models.City;
import hubble.bubble.models.User;
import hubble.bubble.promotion.cities_dialog.PromotionCitiesDialog;
import hubble.bubble.utils.PhoneNumberFilter;
import hubble.bubble.utils.PhoneNumberTextWatcher;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.utils.Utils;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.FontEditText;
import hubble.bubble.widgets.ProcessProgressDialog;
import hubble.bubble.widgets.RippleEffectFrameLayout;
import hubble.bubble.widgets.listable_dialog.FontEditTextSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignUpFragment extends Fragment {

    public static final String EMAIL_PATTERN = "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";
    View mView;
    FontEditText etPhone;
    FontEditTextSpinner etBirth;
    FontEditTextSpinner etAddress;
    RippleEffectFrameLayout reSignUp;
    TextInputLayout tilBirth;
    TextInputLayout tilAddress;
    TextInputLayout tilName;
    TextInputLayout tilLastName;
    TextInputLayout tilPhone;
    TextInputLayout tilEmail;
    RelativeLayout rlRoot;

    private Subscription citySubscription;
    private Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    private Matcher matcher;
    private ArrayList<City> cities;
    /**
     * Both stay 0 until the user picks a city or a date; createUser sends whatever value they
     * hold.
     */
    private int tmpCityId = 0;
    private int tmpDate = 0;
    private ProcessProgressDialog progressDialog;

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based, so 5 March 2000 arrives as monthOfYear 2 and is
            // shown as "5.3.2000".
            etBirth.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
            tmpDate = convertToTimeStamp(year, monthOfYear, dayOfMonth);
            // After a date is chosen, the form moves straight on to the address field.
            etAddress.applyClick();
        }
    };

    private PromotionCitiesDialog.OnCitySelectedListener onCitySelectedListener = new PromotionCitiesDialog.OnCitySelectedListener() {
        @Override
        public void onCitySelected(City city) {
            // A null selection is ignored, leaving any earlier city in place.
            if (city != null) {
                tmpCityId = city.getId();
                etAddress.setText(city.getName());
            }
        }
    };

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here, before onActivityCreated runs initUi, so it already exists when a city
        // request shows it.
        progressDialog = new ProcessProgressDialog(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling an in-flight city request keeps its callbacks from touching a destroyed view.
        if (citySubscription != null && !citySubscription.isUnsubscribed()) {
            citySubscription.unsubscribe();
        }
    }

    private void initUi() {
        rlRoot = (RelativeLayout) mView.findViewById(R.id.rl_root);
        etPhone = (FontEditText) mView.findViewById(R.id.et_phone);
        etBirth = (FontEditTextSpinner) mView.findViewById(R.id.et_birth);
        etAddress = (FontEditTextSpinner) mView.findViewById(R.id.et_address);
        reSignUp = (RippleEffectFrameLayout) mView.findViewById(R.id.re_sign_up);

        tilName = (TextInputLayout) mView.findViewById(R.id.til_name);
        tilLastName = (TextInputLayout) mView.findViewById(R.id.til_last_name);
        tilBirth = (TextInputLayout) mView.findViewById(R.id.til_birth);
        tilAddress = (TextInputLayout) mView.findViewById(R.id.til_address);
        tilPhone = (TextInputLayout) mView.findViewById(R.id.til_phone);
        tilEmail = (TextInputLayout) mView.findViewById(R.id.til_email);

        etBirth.setOnClickListener(view -> {
            showDatePicker();
            // Picking a date clears the birth field's error state.
            tilBirth.setErrorEnabled(false);
        });

        etPhone.addTextChangedListener(new PhoneNumberTextWatcher(getActivity(), true));
        etPhone.setFilters(new InputFilter[] {
                new PhoneNumberFilter(),
                new InputFilter.LengthFilter(17)
        });

        reSignUp.setOnRippleCompleteListener(rippleView -> {
            // Registration runs only after every field passes; the activity's imagePath is passed
            // along with the user.
            if (isSignUpDataValid()) {
                ((SignActivity) getActivity()).mImplementor.register(createUser(), ((SignActivity) getActivity()).imagePath, ((SignActivity) getActivity()));
            }
        });

        etAddress.setOnClickListener(view -> {
            // The cities field is never assigned in this class, so in practice each click goes
            // through requestCitiesList.
            if (cities == null) {
                requestCitiesList();
            } else {
                PromotionCitiesDialog dialog = PromotionCitiesDialog.newInstance(cities);
                dialog.setOnCitySelectedListener(onCitySelectedListener);
                dialog.show(getFragmentManager(), "cities");
            }
        });
    }

    /**
     * Text fields are read as typed, so the phone is sent in the formatted form the watcher
     * produced, while the city and birth date come from the stored id and timestamp.
     */
    private User createUser() {
        User me = new User();
        me.setName(tilName.getEditText().getText().toString());
        me.setLastName(tilLastName.getEditText().getText().toString());
        me.setPhone(etPhone.getText().toString());
        me.setEmail(tilEmail.getEditText().getText().toString());
        me.setCityId(tmpCityId);
        me.setBirthDate(tmpDate);
        return me;
    }

    private void requestCitiesList() {
        // When offline, only a notification is shown and no request is made.
        if (!Utils.isInternetAvailable(getActivity())) {
            new ErrorNotification(getActivity(), rlRoot, getString(R.string.error_no_internet_connection)).show();
        } else {
            // An earlier request still running is cancelled, so only the latest response opens a
            // dialog.
            if (citySubscription != null && !citySubscription.isUnsubscribed()) {
                citySubscription.unsubscribe();
            }

            Observable<ArrayList<City>> citiesObservable = new ApiHelper(getActivity()).getCities();
            // The request runs on a new thread and results return on the main thread; doOnRequest
            // shows the progress dialog as soon as the subscriber asks for data.
            citySubscription = citiesObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnRequest(o -> {
                        UIUtils.showProgressDialog(progressDialog, false);
                    })
                    .subscribe(cities -> {
                                // This local list shadows the cities field.
                                // The response can arrive after the fragment is detached, when
                                // getString and getFragmentManager can no longer be used.
                                if (isAdded()) {
                                    UIUtils.hideProgressDialog(progressDialog);
                                    // A null or empty list gets an error notification instead of
                                    // an empty dialog.
                                    if (cities != null && cities.size() != 0) {
                                        PromotionCitiesDialog dialog = PromotionCitiesDialog.newInstance(cities);
                                        dialog.setOnCitySelectedListener(onCitySelectedListener);
                                        dialog.show(getFragmentManager(), "cities");
                                    } else {
                                        String error = getString(R.string.error_no_any_city_found);
                                        new ErrorNotification(getActivity(), rlRoot, error).show();
                                    }
                                }
                            },
                            throwable -> {
                                // Failures are logged even when the fragment is detached; the
                                // message shown comes from DefaultErrorHandler.
                                Log.e("GetCities", "Unable to get promotions", throwable);
                                if (isAdded()) {
                                    String error = new DefaultErrorHandler(getActivity()).getErrorMessage(throwable);
                                    UIUtils.hideProgressDialog(progressDialog);
                                    new ErrorNotification(getActivity(), rlRoot, error).show();
                                }
                            });
        }
    }

    private void showDatePicker() {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        // The picker opens twenty years before today, on the same month and day.
        DatePickerDialog dpd = DatePickerDialog.newInstance(onDateSetListener, now.get(Calendar.YEAR) - 20, now.get(Calendar.MONTH), now.get(Calendar.DATE));
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        dpd.showYearPickerFirst(true);
        // The activity's framework fragment manager is used here, not the support one returned by
        // getFragmentManager().
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    private boolean isSignUpDataValid() {
        // The checks stop at the first failing field, in the order name, last name, birth date,
        // address, phone, email, so at most one error is set per attempt.
        boolean isValid = false;
        if (tilName.getEditText().getText().toString().isEmpty()) {
            tilName.getEditText().setError(getResources().getString(R.string.sign_error_invalid_name));
        } else if (tilLastName.getEditText().getText().toString().isEmpty()) {
            tilLastName.getEditText().setError(getResources().getString(R.string.sign_error_invalid_name));
        } else if (etBirth.getText().toString().isEmpty()) {
            etBirth.setError(getResources().getString(R.string.sign_error_invalid_birth_date));
        } else if (etAddress.getText().toString().isEmpty()) {
            etAddress.setError(getResources().getString(R.string.sign_error_invalid_address));
        } else if (tilPhone.getEditText().getText().toString().isEmpty()) {
            tilPhone.getEditText().setError(getResources().getString(R.string.sign_error_invalid_phone));
        } else if (tilEmail.getEditText().getText().toString().isEmpty() || !isValidateEmail(tilEmail.getEditText().getText().toString())) {
            tilEmail.getEditText().setError(getResources().getString(R.string.sign_error_invalid_email));
        } else {
            isValid = true;
        }
        return isValid;
    }

    public boolean isValidateEmail(String email) {
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    // Seconds since the epoch for midnight UTC of the given date
    public static int convertToTimeStamp(int year, int monthOfYear, int dayOfMonth) {
        // clear() zeroes the time-of-day fields, so the result is midnight UTC; for example (1970,
        // 0, 2) gives 86400000 ms, returned as 86400.
        GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gc.clear();
        gc.set(year, monthOfYear, dayOfMonth);
        return (int) (gc.getTimeInMillis() / 1000);
    }
}
