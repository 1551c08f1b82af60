/*
 * Lets the user edit their own profile and send it through an MVP presenter. onCreate creates the
 * presenter, and onCreateView binds the views and listeners. onViewCreated then hands the
 * presenter a fresh model, this view and the activity, and prefills the form from the stored
 * profile. Save validates the form and forwards the name, last name, avatar path, email and chosen
 * city to the presenter, which answers through the View callbacks at the bottom. The avatar comes
 * back from GalleryActivity through onActivityResult, and the city comes from the address spinner
 * through tmpCityId.
 */
package hubble.bubble.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import hubble.bubble.NavigationInterface;
import hubble.bubble.R;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.image_picker.GalleryActivity;
import hubble.bubble.login.fragments.SignUpFragment;
import hubble.bubble.models.City;
import hubble.bubble.models.User;
import hubble.bubble.promotion.cities_dialog.PromotionCitiesDialog;
import hubble.bubble.utils.Prefs;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.utils.Utils;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.FontEditText;
import hubble.bubble.widgets.ProcessProgressDialog;
import hubble.bubble.widgets.ValidateTextInputLayout;
import hubble.bubble.widgets.listable_dialog.FontEditTextSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EditProfileFragment extends Fragment implements EditProfileContract.View {

    /**
     * Request code that onActivityResult checks to recognise the gallery result.
     */
    public static final int REQUEST_PHOTO = 104;

    private ProcessProgressDialog progressDialog;

    private TextView tvName, tvHookahCount;
    private ImageView ivAvatar;
    private FontEditTextSpinner etBirth;
    private FontEditTextSpinner etAddress;
    private FontEditText etPhone;
    private ValidateTextInputLayout tilName;
    private ValidateTextInputLayout tilLastName;
    private ValidateTextInputLayout tilBirthDate;
    private ValidateTextInputLayout tilAddress;
    private ValidateTextInputLayout tilPhone;
    private ValidateTextInputLayout tilEmail;
    private RelativeLayout rlRoot;
    /**
     * Null until a photo is returned from the gallery; then passed to saveProfile as received.
     */
    private String imagePath;

    private NavigationInterface navigationInterface;
    private City selectedCity;
    private EditProfileContract.Presenter presenter;
    /**
     * -1 means no city was picked from the spinner on this screen; the save listener turns it into
     * null.
     */
    private int tmpCityId = -1;
    /**
     * Holds the timestamp from SignUpFragment.convertToTimeStamp; 0 until a date is chosen in the
     * picker.
     */
    private int tmpDate = 0;

    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (navigationInterface != null) {
                navigationInterface.openNavigationDrawer();
            }
        }
    };

    /**
     * Month is shown 1-based and without zero padding, so year 2000, monthOfYear 0 and day 5
     * display as "5.1.2000", while the raw zero-based month goes into the timestamp conversion.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
        // monthOfYear is zero-based
        etBirth.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
        tmpDate = SignUpFragment.convertToTimeStamp(year, monthOfYear, dayOfMonth);
    };

    private View.OnClickListener onSaveClickListener = view -> {
        // Only name, last name, address and email are validated; birth date and phone are not. If
        // any fails, nothing is sent to the presenter.
        boolean isValid = ValidateTextInputLayout.validateAll(tilName, tilLastName, tilAddress, tilEmail);
        if (isValid) {
            // For example, tmpCityId of -1 becomes null, so the city is left out, while 12 is sent
            // as 12.
            Integer cityId = tmpCityId == -1 ? null : tmpCityId;
            presenter.saveProfile(Utils.getNullableText(tilName),
                    Utils.getNullableText(tilLastName),
                    imagePath,
                    Utils.getNullableText(tilEmail),
                    cityId);
        }
    };

    private View.OnClickListener onChangeAvatarClickListener = view -> {
        // The picked image path comes back in onActivityResult under the "imagePath" extra.
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        startActivityForResult(intent, REQUEST_PHOTO);
    };

    private View.OnClickListener onDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UIUtils.showDateBirthDialog(getFragmentManager(), onDatePickedListener);
        }
    };

    private View.OnClickListener onAddressClickListener = view -> {
            presenter.getCities();
    };

    private UIUtils.OnDatePickedListener onDatePickedListener = new UIUtils.OnDatePickedListener() {
        @Override
        public void onPositive(String date) {
            tilBirthDate.getEditText().setText(date);
        }

        @Override
        public void onNegative() {

        }
    };
    /**
     * Called by the cities dialog opened from showCities; it stores the city and writes its name
     * into the address field.
     */
    private PromotionCitiesDialog.OnCitySelectedListener onCitySelectedListener
            = new PromotionCitiesDialog.OnCitySelectedListener() {
        @Override
        public void onCitySelected(City city) {
            selectedCity = city;
            tilAddress.getEditText().setText(city.getName());
        }
    };

    public static EditProfileFragment getInstance() {
        return new EditProfileFragment();
    }

    public void setNavigationInterface(NavigationInterface navigationInterface) {
        this.navigationInterface = navigationInterface;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists from here on, but it only gets its model, view and activity in
        // onViewCreated, so its methods must not be called before that.
        presenter = new EditProfilePresenterImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        ImageButton imbMenu = (ImageButton) view.findViewById(R.id.fragment_edit_profile_imb_menu);
        ImageButton imbSave = (ImageButton) view.findViewById(R.id.fragment_edit_profile_imb_save);
        ImageButton imbChangeAvatar = (ImageButton) view.findViewById(R.id.fragment_edit_profile_imb_change_avatar);
        tilName = (ValidateTextInputLayout) view.findViewById(R.id.fragment_edit_profile_til_name);
        tilLastName = (ValidateTextInputLayout) view.findViewById(R.id.fragment_edit_profile_til_last_name);
        tilBirthDate = (ValidateTextInputLayout) view.findViewById(R.id.fragment_edit_profile_til_birth_date);
        tilAddress = (ValidateTextInputLayout) view.findViewById(R.id.fragment_edit_profile_til_address);
        tilPhone = (ValidateTextInputLayout) view.findViewById(R.id.fragment_edit_profile_til_phone);
        tilEmail = (ValidateTextInputLayout) view.findViewById(R.id.fragment_edit_profile_til_email);
        ivAvatar = (ImageView) view.findViewById(R.id.fragment_edit_profile_iv_avatar);
        rlRoot = (RelativeLayout) view.findViewById(R.id.fragment_edit_profile_rl_root);
        tvName = (TextView) view.findViewById(R.id.fragment_edit_profile_tv_name);
        tvHookahCount = (TextView) view.findViewById(R.id.fragment_edit_profile_tv_hookah_count);
        etBirth = (FontEditTextSpinner) view.findViewById(R.id.et_birth);
        etAddress = (FontEditTextSpinner) view.findViewById(R.id.et_address);
        etPhone = (FontEditText) view.findViewById(R.id.et_phone);

        imbMenu.setOnClickListener(onMenuClickListener);
        imbSave.setOnClickListener(onSaveClickListener);
        imbChangeAvatar.setOnClickListener(onChangeAvatarClickListener);
        // The birth date field opens the library DatePickerDialog through showDatePicker.
        tilBirthDate.setOnClickListener(clickView -> showDatePicker());

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new model is built each time the view is created, so after view recreation the
        // presenter is bound again to this fragment.
        presenter.onCreate(new EditProfileModelImpl(), this, getActivity());
        progressDialog = new ProcessProgressDialog(getActivity());
        // The spinner is filled before the profile is written into the form fields.
        initListableDialog();

        // With no stored profile, every field is left empty.
        User profile = ProfileWrapper.getMyProfile(getActivity());
        if (profile != null) {
            tilName.getEditText().setText(profile.getName());
            tilLastName.getEditText().setText(profile.getLastName());
            tilBirthDate.getEditText().setText(UIUtils.getDateFromTimestamp(profile.getBirthDate()));
            // The profile stores only a city id; its name is looked up in the cached city list.
            tilAddress.getEditText().setText(getCityName(profile.getCityId()));
            tilPhone.getEditText().setText(Utils.convertPhoneForUser(profile.getPhone()));
            tilEmail.getEditText().setText(profile.getEmail());

            tvName.setText(profile.getName() + " " + profile.getLastName());
            tvHookahCount.setText(String.valueOf(profile.getHookasCount()));
            Glide.with(this)
                    .load(profile.getAvaPath())
                    .centerCrop()
                    .placeholder(R.drawable.ic_placeholder_edit_profile)
                    .error(R.drawable.ic_placeholder_edit_profile)
                    .into(ivAvatar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result leaves imagePath and the avatar preview unchanged.
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            imagePath = data.getStringExtra("imagePath");

            // An empty path is still stored in imagePath, but the preview is not reloaded.
            if (!TextUtils.isEmpty(imagePath)) {
                Glide.with(this).load(imagePath).centerCrop().into(ivAvatar);
            }
        }
    }

    /**
     * Linear search over the cached cities; returns "" when the list is null or no id matches, so
     * the address field shows blank.
     */
    private String getCityName(int cityId) {
        ArrayList<City> cities = Prefs.getCities(getActivity());

        if (cities != null) {
            for (City c : cities) {
                if (c.getId() == cityId) {
                    return c.getName();
                }
            }
        }
        return "";
    }

    /**
     * The picker opens on the current month and day twenty years back, with the year list shown
     * first, so a birth date needs fewer scrolls.
     */
    private void showDatePicker() {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                onDateSetListener,
                now.get(Calendar.YEAR) - 20,
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        dpd.showYearPickerFirst(true);
        // Shown through the activity's fragment manager, not this fragment's getFragmentManager().
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * The spinner lists the cached cities and preselects the stored selected city. Picking an item
     * records its id in tmpCityId for the save listener and marks that id as selected, and tapping
     * the field opens the list through applyClick.
     */
    private void initListableDialog() {
        etAddress.setItems(Prefs.getCities(getActivity()), true);
        etAddress.setSelected(ProfileWrapper.getSelectedCity(getActivity()));
        etAddress.setOnItemSelectedListener((item, selectedIndex) -> {
            tmpCityId = ((City) item).getId();
            etAddress.setSelected(tmpCityId);
        });
        etAddress.setOnClickListener(view -> etAddress.applyClick());
    }

    @Override
    public void showProgress() {
        // Each View callback checks isAdded() because the presenter may answer after the fragment
        // has been detached, when its activity and fragment manager can no longer be used.
        if (isAdded()) {
            UIUtils.showProgressDialog(progressDialog, false);
        }
    }

    @Override
    public void hideProgress() {
        if (isAdded()) {
            UIUtils.hideProgressDialog(progressDialog);
        }
    }

    @Override
    public void closeScreen() {
        if (isAdded()) {
            // Closing goes back to the previous back-stack entry.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void showError(String error) {
        if (isAdded()) {
            // The error is attached to rlRoot, the root layout of this screen.
            new ErrorNotification(getActivity(), rlRoot, error).show();
        }
    }

    @Override
    public void showCities(ArrayList<City> cities) {
        if (isAdded()) {
            // Selecting a city in this dialog triggers onCitySelectedListener above.
            PromotionCitiesDialog dialog = PromotionCitiesDialog.newInstance(cities);
            dialog.setOnCitySelectedListener(onCitySelectedListener);
            dialog.show(getFragmentManager(), "cities");
        }
    }
}
