/*
 * Collects a table booking for the Place passed in the arguments, checks the picked date and time
 * against that place's work times, and hands the built OrderTable to OrderTimerFragment. The date,
 * time and guest fields are filled only by dialog listeners. Picking a date clears the time, so a
 * time is always checked against a date that is already set. OrderTimerFragment gets
 * orderTableInterface and reports back through it: either an OrderErrorFragment is added, or a
 * LiqPay checkout starts once the phone-state permission is granted, with its result handled in
 * callBack.
 */
package hubble.bubble.order_table;

import android.Manifest;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.tbruyelle.rxpermissions.RxPermissions;

import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.chat.order_table.OrderResponse;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.OrderTable;
import hubble.bubble.models.Place;
import hubble.bubble.models.User;
import hubble.bubble.models.WorkTime;
import hubble.bubble.order_table.timer_fragment.OrderTimerFragment;
import hubble.bubble.utils.PhoneNumberFilter;
import hubble.bubble.utils.PhoneNumberTextWatcher;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.utils.Utils;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.RippleEffectFrameLayout;
import hubble.bubble.widgets.SettingsSwitch;
import hubble.bubble.widgets.ValidateTextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import ua.privatbank.paylibliqpay.ErrorCode;
import ua.privatbank.paylibliqpay.LiqPay;
import ua.privatbank.paylibliqpay.LiqPayCallBack;

public class OrderTableFragment extends Fragment implements SwitchableFragment {
    
    /**
     * Set from outside through setSwitchFragmentListener and used to push the timer and error
     * screens, so it must be set before the book button or any error path runs.
     */
    private SwitchFragmentListener switchFragmentListener;
    
    private RelativeLayout rlRoot;
    
    private ValidateTextInputLayout tilName;
    private ValidateTextInputLayout tilPhone;
    private ValidateTextInputLayout tilDate;
    private ValidateTextInputLayout tilGuests;
    private ValidateTextInputLayout tilTime;
    private ValidateTextInputLayout tilComment;
    private SettingsSwitch ssPlayStation;
    
    private Place place;
    /**
     * Day of month (1 to 31) of the picked date, or -1 before any pick; the time dialog compares
     * it with today's day of month to choose its starting hour.
     */
    private int selectedDate = -1;
    
    /**
     * Holds the permission-request subscriptions from openPaymentFragment so that clearing it in
     * onCreateView and onDestroyView unsubscribes them along with the view.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    public OrderTableFragment() {
        // Required empty public constructor
    }
    
    /**
     * Stores the place under the "place" key that onViewCreated reads back; without setArguments,
     * getArguments() returns null and that read would throw.
     */
    public static OrderTableFragment newInstance(Place place) {
        OrderTableFragment fragment = new OrderTableFragment();
        Bundle args = new Bundle();
        args.putParcelable("place", place);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener switchFragmentListener) {
        this.switchFragmentListener = switchFragmentListener;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_table, container, false);
        ImageButton imbBack = (ImageButton) view.findViewById(R.id.fragment_order_table_imb_back);
        RippleEffectFrameLayout rlBookTable = (RippleEffectFrameLayout) view.findViewById(R.id.fragment_order_timer_re_cancel_order);
        View vDate = view.findViewById(R.id.fragment_order_table_v_date);
        View vTime = view.findViewById(R.id.fragment_order_table_v_time);
        View vGuests = view.findViewById(R.id.fragment_order_table_v_guests);
        
        rlRoot = (RelativeLayout) view.findViewById(R.id.fragment_order_table_rl_root);
        
        tilName = (ValidateTextInputLayout) view.findViewById(R.id.fragment_order_table_til_name);
        tilPhone = (ValidateTextInputLayout) view.findViewById(R.id.fragment_order_table_til_phone);
        tilDate = (ValidateTextInputLayout) view.findViewById(R.id.fragment_order_table_til_date);
        tilGuests = (ValidateTextInputLayout) view.findViewById(R.id.fragment_order_table_til_guests);
        tilTime = (ValidateTextInputLayout) view.findViewById(R.id.fragment_order_table_til_time);
        tilComment = (ValidateTextInputLayout) view.findViewById(R.id.fragment_order_table_til_comment);
        ssPlayStation = (SettingsSwitch) view.findViewById(R.id.fragment_order_table_ss_playstation);
        
        imbBack.setOnClickListener(onBackClickListener);
        rlBookTable.setOnClickListener(onBookTableClickListener);
        vDate.setOnClickListener(onDateClickListener);
        vTime.setOnClickListener(onTimeClickListener);
        vGuests.setOnClickListener(onGuestsClickListener);
        // Unsubscribes anything left from an earlier view of this same instance before the new
        // view is used.
        compositeSubscription.clear();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null place leaves the screen by popping the back stack.
        place = getArguments().getParcelable("place");
        if (place == null)
            getFragmentManager().popBackStack();
        
        // The watcher and filters are attached before the profile prefill below, so the prefilled
        // phone also goes through the formatting and the 17-character cap.
        tilPhone.getEditText().addTextChangedListener(new PhoneNumberTextWatcher(getActivity(), false));
        tilPhone.getEditText().setFilters(new InputFilter[]{new PhoneNumberFilter(), new InputFilter.LengthFilter(17)});
        
        // Prefills name and phone from the stored profile; with no profile, both fields stay
        // empty.
        User profile = ProfileWrapper.getMyProfile(getActivity());
        if (profile != null) {
            tilPhone.getEditText().setText(Utils.convertPhoneForUser(profile.getPhone()));
            tilName.getEditText().setText(profile.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear, not unsubscribe: a closed composite would cancel at once what a recreated view
        // adds to it.
        compositeSubscription.clear();
    }

    /**
     * Handed to OrderTimerFragment, which calls back here with the server's order response or with
     * an error to show.
     */
    private OrderTableInterface orderTableInterface = new OrderTableInterface() {
        @Override
        public void showError(String error, boolean showTryBtn) {
            OrderErrorFragment orderErrorFragment = OrderErrorFragment.newInstance(error, showTryBtn);
            // The error screen is pushed as a new fragment keyed by its class name, leaving this
            // form under it on the stack.
            OrderTableFragment.this.switchFragmentListener.addFragment(orderErrorFragment, OrderErrorFragment.class.getName());
        }

        @Override
        public void openPaymentFragment(final OrderResponse orderResponse) {
            // The checkout runs only after READ_PHONE_STATE is granted; a refusal shows the
            // payment-cancelled error with its retry button enabled.
            Subscription subscription = new RxPermissions(getActivity())
                .request(Manifest.permission.READ_PHONE_STATE).subscribe(granted -> {
                    if (granted) {
                        // LiqPay.checkout is called from the background thread of an AsyncTask,
                        // and its outcome arrives later in callBack, which is read when the task
                        // runs.
                        AsyncTask<Void, View, Void> task = new AsyncTask<Void, View, Void>() {
                            @Override
                            protected Void doInBackground(Void... unused) {
                                LiqPay.checkout(getActivity().getApplicationContext(), orderResponse.getData(), orderResponse.getSignature(), callBack);
                                return null;
                            }
                        };
                        task.execute();
                    } else
                        showError(getString(R.string.error_payment_canceled), true);
                });
            // Added to the composite so that leaving the view unsubscribes a permission request
            // that is still pending.
            compositeSubscription.add(subscription);
        }
    };

    /**
     * Receives the checkout outcome. Every failure path ends in showError with the retry button
     * enabled.
     */
    private LiqPayCallBack callBack = new LiqPayCallBack() {
        @Override
        public void onResponseSuccess(final String response) {
            Log.e("onResponseSuccess", response);
            // The result can arrive after the fragment has been detached, and getString throws
            // when it is not attached, so nothing is shown in that case.
            if (isAdded()) {
                if (TextUtils.isEmpty(response))
                    orderTableInterface.showError(getString(R.string.error_payment_error), true);
                else {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The response must be a JSON object with a "status" field. A missing
                        // field or an unparsable body throws JSONException and shows the payment
                        // error. "error" and "failure" show it too. "success" and "sandbox" show
                        // nothing.
                        String status = obj.getString("status");
                        if ("error".equals(status) || "failure".equals(status))
                            orderTableInterface.showError(getString(R.string.error_payment_error), true);
                        else if ("success".equals(status)) {
                        }
                        else if ("sandbox".equals(status)) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        orderTableInterface.showError(getString(R.string.error_payment_error), true);
                    }
                }
            }
        }

        @Override
        public void onResponceError(final ErrorCode errorCode) {
            Log.e("onResponceError", errorCode.toString());
            if (isAdded()) {
                // The cancelled code first pops this form off the back stack, then adds the
                // cancelled-error screen; any other code only adds the generic payment error.
                if ("checkout_canseled".equals(errorCode.name())) {
                    getFragmentManager().popBackStack();
                    orderTableInterface.showError(getString(R.string.error_payment_canceled), true);
                }
                else {
                    orderTableInterface.showError(getString(R.string.error_payment_error), true);
                }
            }
        }
    };

    private View.OnClickListener onBackClickListener = view -> getFragmentManager().popBackStack();

    private View.OnClickListener onBookTableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Name, phone, date, guests and time are validated together; the comment field is left
            // out, so it may stay empty.
            boolean isValid = ValidateTextInputLayout.validateAll(tilName, tilPhone, tilDate, tilGuests, tilTime);
            if (isValid) {
                // Without a connection, a notification is shown over rlRoot and no order is built.
                if (!Utils.isInternetAvailable(getActivity()))
                    new ErrorNotification(getActivity(), rlRoot, getString(R.string.error_no_internet_connection)).show();
                else {
                    // The order is built only after validation passes, because createOrderForm
                    // parses the guest count and the date and time text.
                    OrderTable order = createOrderForm();
                    OrderTimerFragment fragment = OrderTimerFragment.newInstance(order);
                    fragment.setOrderTableInterface(orderTableInterface);
                    switchFragmentListener.addFragment(fragment, OrderTimerFragment.class.getName());
                }
            }
        }
    };
    
    private View.OnClickListener onDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UIUtils.showDateDialog(getFragmentManager(), onDatePickedListener);
        }
    };
    
    private View.OnClickListener onTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the day of month is compared, so a picked date whose day number matches today's
            // opens the dialog at the current hour, and any other date opens it at 00:00.
            Calendar calendar = Calendar.getInstance();
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            // Check if this is current date
            if (selectedDate == date) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), 12, true);
                timePickerDialog.show();
            } else {
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), onTimeSetListener, 0, 0, true);
                timePickerDialog.show();
            }
        }
    };
    
    private View.OnClickListener onGuestsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The chosen number is written back as text by onNumberEnteredListener.
            NumberPickerDialog dialog = NumberPickerDialog.newInstance(1, 8, getString(R.string.order_table_text_guests));
            dialog.setOnNumberEnteredListener(onNumberEnteredListener);
            dialog.show(getFragmentManager(), NumberPickerDialog.class.getName());
        }
    };

    private NumberPickerDialog.OnNumberEnteredListener onNumberEnteredListener = new NumberPickerDialog.OnNumberEnteredListener() {
        @Override
        public void onNumberEntered(int num) {
            // Stored as text and parsed back to an int by createOrderForm.
            tilGuests.getEditText().setText(String.valueOf(num));
        }
    };

    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minutes) {
            // Formats hour and minutes with the format_time string resource before writing the
            // time field.
            String timeFormat = getString(R.string.format_time);
            tilTime.getEditText().setText(String.format(timeFormat, hour, minutes));
            // The check runs only once a date is set, because validateTime needs both fields to
            // parse a full moment.
            if (!TextUtils.isEmpty(tilDate.getEditText().getText()))
                validateTime();
        }
    };
    
    private UIUtils.OnDatePickedListener onDatePickedListener = new UIUtils.OnDatePickedListener() {
        @Override
        public void onPositive(String date) {
            tilDate.getEditText().setText(date);
            // Clears any earlier time, since it was checked against the old date and must be
            // picked again.
            tilTime.getEditText().setText("");
            // Converts the picked date text to a timestamp to pull out its day of month for the
            // time dialog.
            long timestamp = UIUtils.getTimeStampFromString(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(timestamp));
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            selectedDate = calendar.get(Calendar.DAY_OF_MONTH);
        }

        @Override
        public void onNegative() {

        }
    };

    /**
     * Needs a valid place and validated fields: a null place or a non-numeric guest count throws
     * here.
     */
    private OrderTable createOrderForm() {
        OrderTable orderForm = new OrderTable();
        orderForm.setPlaceId(place.getId());
        orderForm.setName(Utils.getText(tilName));
        orderForm.setPhone(Utils.getText(tilPhone));
        orderForm.setGuests(Integer.valueOf(Utils.getText(tilGuests)));
        orderForm.setComment(Utils.getText(tilComment));
        orderForm.setNeedPlayStation(ssPlayStation.isSwitchSelected());
        // parseDate gives milliseconds, so dividing by 1000 stores seconds; for example
        // 1,500,000,000,000 ms becomes 1,500,000,000. A parse failure gives 0, which is stored as
        // 0.
        orderForm.setDate(parseDate() / 1000);
        return orderForm;
    }

    /**
     * Joins the date and time texts with a space and parses them as "dd.MM.yyyy HH:mm" in the
     * default locale, for example "05.03.2024" and "19:30" give "05.03.2024 19:30". Any exception,
     * including empty fields, leaves the result at 0.
     */
    private long parseDate() {
        long date = 0;
        try {
            DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
            Date parsedDate = format.parse(Utils.getText(tilDate) + " " + Utils.getText(tilTime));
            date = parsedDate.getTime();
        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Clears the time field and shows a notification when the picked moment breaks a rule. The
     * first rule checked is the two-hour lead for today, then opening time, then closing time.
     * Only the first rule broken is reported. If the place has no work times, nothing is checked.
     */
    private void validateTime() {
        try {
            Calendar enteredCalender = Calendar.getInstance();
            enteredCalender.setTime(new Date(parseDate()));
            enteredCalender.setFirstDayOfWeek(Calendar.MONDAY);
            int dayOfWeek = enteredCalender.get(Calendar.DAY_OF_WEEK);
            int day = enteredCalender.get(Calendar.DAY_OF_MONTH);
            int hour = enteredCalender.get(Calendar.HOUR_OF_DAY);
            int minutes = enteredCalender.get(Calendar.MINUTE);
            
            Calendar currentCalender = Calendar.getInstance();
            currentCalender.setFirstDayOfWeek(Calendar.MONDAY);
            int currentDay = currentCalender.get(Calendar.DAY_OF_MONTH);
            int currentHour = currentCalender.get(Calendar.HOUR_OF_DAY);
            
            if (place != null && place.getWorkTimes() != null && place.getWorkTimes().size() != 0) {
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday whatever setFirstDayOfWeek
                // says, while the list starts on Monday: Monday (2) gives 0, Sunday (1) gives 6.
                WorkTime workTime = place.getWorkTimes().get((dayOfWeek + 5) % 7);
                // The work-time strings are turned into timestamps, and only their hour and minute
                // fields are read through the calendars below.
                long startTime = UIUtils.getTimeStampTimeFromString(workTime.getStartTime());
                long endTime = UIUtils.getTimeStampTimeFromString(workTime.getEndTime());

                Calendar calendarStart = Calendar.getInstance();
                calendarStart.setTime(new Date(startTime));

                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTime(new Date(endTime));
                
                // 7,200,000 ms is two hours. On a matching day of month, a time in the past or
                // under two hours ahead is rejected: at 14:00 a pick of 15:30 is 5,400,000 ms
                // ahead and fails, while 16:00 passes.
                if (day == currentDay && (enteredCalender.getTimeInMillis() < currentCalender.getTimeInMillis() || 
                        enteredCalender.getTimeInMillis() - currentCalender.getTimeInMillis() < 7200000)) {
                    new ErrorNotification(getActivity(), rlRoot, getString(R.string.error_order_after_two_hour)).show();
                    tilTime.getEditText().setText("");
                    return;
                }
                
                // Rejects a time before opening. With a start of 10:30, a pick of 10:15 fails on
                // minutes, and 09:59 fails on hours.
                if (hour < calendarStart.get(Calendar.HOUR_OF_DAY) || (hour == calendarStart.get(Calendar.HOUR_OF_DAY) && minutes < calendarStart.get(Calendar.MINUTE))) {
                    new ErrorNotification(getActivity(), rlRoot, getString(R.string.error_order_time_early)).show();
                    tilTime.getEditText().setText("");
                    return;
                } else if (endTime > startTime && hour > calendarEnd.get(Calendar.HOUR_OF_DAY) - 1) {
                    new ErrorNotification(getActivity(), rlRoot, getString(R.string.error_order_time_late)).show();
                    tilTime.getEditText().setText("");
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Callback contract given to OrderTimerFragment: openPaymentFragment starts the checkout flow
     * with the order's data and signature, and showError adds an error screen, with showTryBtn
     * controlling its retry button.
     */
    public interface OrderTableInterface {
        void openPaymentFragment(OrderResponse response);
        void showError(String error, boolean showTryBtn);
    }
}
